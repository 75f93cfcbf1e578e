package com.hotel.ddms.host;

import com.amap.api.maps2d.MapsInitializer;
import com.hotel.ddms.BaseApplication;

/**
 * Robolectric runs this in place of BaseApplication (robolectric.properties). It only switches
 * the libraries into the modes they have for a JVM host, then runs the app's own onCreate.
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // AMap's 2D map: no key check and no tiles over the network.
        MapsInitializer.setNetworkEnable(false);
        super.onCreate();
    }
}
