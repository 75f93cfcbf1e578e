/*
 * Tests the splash screen's location handling, its server ad and its countdown, each on a splash
 * opened through Screens. Location fixes are handed straight to the splash's listener method, and
 * the result is read back from the app's preferences. The ad test follows the intent the splash
 * starts into a real MainGroupActivity and checks the web page it shows. The after-hook destroys
 * every screen, so no countdown runs on into another test.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ActivityInfoShowWebFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.host.ShadowStatService;
import com.infrastructure.views.HWebView;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash beyond StartTest's countdown: the first good location fix is kept in the
 * preferences, and a tap on the server's ad opens the main screen on the ad's activity page.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void close() {
        // Destroys the splash and anything it opened, so a running countdown cannot start a screen
        // during a later test.
        Screens.close();
    }

    /**
     * Builds the fix the location SDK would report; only the error code, coordinates and address
     * parts vary, and the address is the province, the city and a fixed street joined together.
     */
    private static AMapLocation fix(int errorCode, double lat, double lng, String city) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCountry("中国");
        location.setProvince("浙江省");
        location.setCity(city);
        location.setAddress("浙江省" + city + "西湖区北山街");
        return location;
    }

    @Test
    public void theFirstGoodFixIsSavedAndLaterFixesAreIgnored() {
        SplashActivity splash = Screens.open(SplashActivity.class, null);

        // The location client reports to the splash, as the SDK does; a failed fix keeps nothing.
        splash.onLocationChanged(fix(12, 1, 2, "无"));
        // A fix with a non-zero error code writes nothing, so the key still reads as its empty
        // default.
        assertEquals("", PreferencesUtils.getString(splash, "home_lat", ""));

        splash.onLocationChanged(fix(0, 30.259, 120.13, "杭州市"));
        // Coordinates are stored as strings in their usual Java double form, so 30.259 reads back
        // as "30.259".
        assertEquals("30.259", PreferencesUtils.getString(splash, "home_lat", ""));
        assertEquals("120.13", PreferencesUtils.getString(splash, "home_lng", ""));
        assertEquals("浙江省杭州市西湖区北山街", PreferencesUtils.getString(splash, "home_address", ""));
        assertEquals("中国", PreferencesUtils.getString(splash, "home_country", ""));
        assertEquals("浙江省", PreferencesUtils.getString(splash, "home_province", ""));
        assertEquals("杭州市", PreferencesUtils.getString(splash, "home_city", ""));

        // One fix is enough: location has stopped.
        splash.onLocationChanged(fix(0, 31.23, 121.47, "上海市"));
        // The third fix has different coordinates, but the stored latitude is still the first good
        // one.
        assertEquals("30.259", PreferencesUtils.getString(splash, "home_lat", ""));
    }

    @Test
    public void tappingTheAdOpensTheMainScreenOnItsActivityPage() {
        // Clears calls recorded by earlier tests, so index 0 is the first statistics call made by
        // this splash.
        ShadowStatService.calls.clear();
        SplashActivity splash = Screens.open(SplashActivity.class, null);
        // The statistics start with the splash.
        assertEquals("start", ShadowStatService.calls.get(0));
        // The click listener is set only once the ad has loaded from the server, so clicking
        // earlier would do nothing.
        Host.waitFor(() -> splash.findViewById(R.id.splash_sdv).hasOnClickListeners());
        splash.findViewById(R.id.splash_sdv).performClick();

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
        // Opens the main screen with the exact intent the splash started, so whatever the ad put
        // in it reaches MainGroupActivity.
        MainGroupActivity main = Screens.open(MainGroupActivity.class, next);
        ActivityInfoShowWebFm page = Screens.waitFragment(main, ActivityInfoShowWebFm.class);
        assertEquals("Summer by the lake", ((TextView) page.getView().findViewById(R.id.title_tv)).getText().toString());
        String url = ((HWebView) page.getView().findViewById(R.id.webView)).getWebView().getUrl();
        // The page URL is the server's base URL followed by the activity path for activity id 1,
        // the ad's activity.
        assertEquals(Host.server().url() + "views/activity?activityId=1", url);
        // The countdown was stopped: the splash opens nothing more.
        Host.idleFor(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashDuringItsCountdownOpensNothingLater() {
        SplashActivity splash = Screens.open(SplashActivity.class, null);
        // The skip button shows once the countdown has begun, so closing after this leaves the
        // splash in the middle of it.
        Host.waitFor(() -> splash.findViewById(R.id.skip_ll).getVisibility() == View.VISIBLE);
        Screens.close();
        assertTrue(splash.isDestroyed());
        // Eight seconds covers the whole countdown twice over; a destroyed splash must not start
        // the main screen.
        Host.idleFor(8000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
