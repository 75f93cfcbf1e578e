package com.hotel.ddms.host;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RouteSearch;
import com.qiniu.android.http.DnsPrefetcher;
import com.qiniu.android.storage.Configuration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadows for the outside services the app's libraries would reach over the network, which
 * this host has none of (robolectric.properties applies them to every test). AMap's search services answer from Amap's cloud:
 * the asynchronous calls the app makes only record what was asked, and a test hands the answer to
 * the app's listener (onRegeocodeSearched, onPoiSearched, onGetInputtips...) as the SDK would.
 * Qiniu's upload manager looks up Qiniu's own hosts in advance (DNS prefetch) even when its zone is
 * the replacement server: that lookup is left out, the uploads themselves still go to the server.
 */
public final class Offline {
    /** The reverse-geocoding and geocoding queries asked for, oldest first. */
    public static final List<RegeocodeQuery> REGEOCODE = new ArrayList<>();
    /** The listener each reverse-geocoding query of REGEOCODE answers to, in the same order. */
    public static final List<GeocodeSearch.OnGeocodeSearchListener> REGEOCODE_LISTENERS = new ArrayList<>();
    public static final List<GeocodeQuery> GEOCODE = new ArrayList<>();
    /** The POI searches started, oldest first (their query and bound stay readable). */
    public static final List<PoiSearch> POI = new ArrayList<>();
    /** The input-tip queries asked for, oldest first. */
    public static final List<InputtipsQuery> TIPS = new ArrayList<>();
    /** How many route searches were asked for. */
    public static int routes;

    private Offline() {
    }

    /** Forgets what earlier tests asked (the lists are static, Robolectric keeps them). */
    public static void clear() {
        REGEOCODE.clear();
        REGEOCODE_LISTENERS.clear();
        GEOCODE.clear();
        POI.clear();
        TIPS.clear();
        routes = 0;
    }

    @Implements(GeocodeSearch.class)
    public static class Geocode {
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            REGEOCODE.add(query);
            REGEOCODE_LISTENERS.add(listener);
        }

        @Implementation
        protected void getFromLocationNameAsyn(GeocodeQuery query) {
            GEOCODE.add(query);
        }
    }

    @Implements(PoiSearch.class)
    public static class Poi {
        @RealObject
        private PoiSearch real;

        @Implementation
        protected void searchPOIAsyn() {
            POI.add(real);
        }
    }

    @Implements(Inputtips.class)
    public static class Tips {
        @RealObject
        private Inputtips real;

        @Implementation
        protected void requestInputtipsAsyn() {
            TIPS.add(real.getQuery());
        }
    }

    @Implements(RouteSearch.class)
    public static class Route {
        @Implementation
        protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery query) {
            routes++;
        }

        @Implementation
        protected void calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery query) {
            routes++;
        }
    }

    @Implements(DnsPrefetcher.class)
    public static class QiniuDns {
        @Implementation
        protected void localFetch() {
        }

        @Implementation
        protected static boolean checkRePrefetchDns(String token, Configuration config) {
            return false;
        }

        @Implementation
        protected static void startPrefetchDns(String token, Configuration config) {
        }
    }
}
