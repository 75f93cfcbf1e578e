/*
 * Opens the map module's demo screen and follows each of its buttons. For each one the started
 * intent is checked and the target activity is built from it. For the pickers, the result is
 * passed back to the demo with receiveResult so the demo's result handling runs. The place screen
 * is checked for its label, camera and marker, and for the geo intent its jump button starts. The
 * company picker reuses MapAddressSelectTest's helpers to list and tap a place.
 */
package com.hotel.moudle.map;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.activitys.MainActivity;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.hotel.moudle.map.activitys.StampMapAddressSelectActivity;
import com.hotel.moudle.map.model.MapAddressModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map module's own screens: a place on the map and handing it to a map app, and the
 * module's demo screen that opens the three map screens and shows what they return.
 */
public class MapScreensTest extends JobTest {
    private MainActivity demo;

    @Before
    public void openTheDemo() {
        Host.server();
        // A fresh demo for each test; JobTest closes it afterwards.
        demo = JobScreens.open(MainActivity.class, null);
    }

    @Test
    public void aPlaceIsShownWithItsNameAndItsMapAppButtonHandsOnWorldCoordinates() {
        demo.findViewById(R.id.open_map_location_bt).performClick();
        Intent open = shadowOf(demo).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), open.getComponent().getClassName());
        MapLocationActivity place = JobScreens.open(MapLocationActivity.class, open);
        // The idle gives the map time to move its camera and add its marker before they are read.
        Host.idleFor(1000);

        assertEquals("大雁塔", ((TextView) place.findViewById(R.id.address_tv)).getText().toString());
        AMap map = ((MapView) place.findViewById(R.id.map)).getMap();
        LatLng centre = map.getCameraPosition().target;
        assertEquals(34.22, centre.latitude, 1e-3);
        // The camera is centred on the place, within 0.001 degree.
        assertEquals(108.96, centre.longitude, 1e-3);
        assertEquals(1, map.getMapScreenMarkers().size());

        place.findViewById(R.id.location_jump_iv).performClick();
        Intent app = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        Uri geo = app.getData();
        assertEquals("geo", geo.getScheme());
        // The geo URI has the form geo:lat,lng?query; the part before "?" is split at the comma
        // into latitude and longitude.
        String[] point = geo.getSchemeSpecificPart().split("\\?")[0].split(",");
        // Amap's Chinese (GCJ-02) point is moved a few hundred metres to the world's (WGS-84).
        double lat = Double.parseDouble(point[0]);
        double lng = Double.parseDouble(point[1]);
        // The converted point must move by more than 0.0001 degree, yet stay within 0.01 degree
        // (about a kilometre of latitude) of the shown one.
        assertTrue(lat + "," + lng, Math.abs(lat - 34.22) > 1e-4 && Math.abs(lat - 34.22) < 0.01);
        assertTrue(lat + "," + lng, Math.abs(lng - 108.96) > 1e-4 && Math.abs(lng - 108.96) < 0.01);
        // The place name is carried in the URI, percent-encoded.
        assertTrue(geo.toString(), geo.toString().contains(Uri.encode("大雁塔")));
    }

    @Test
    public void theDemoShowsTheAddressPickedForTheCompany() {
        demo.findViewById(R.id.open_map_address_select_bt).performClick();
        Intent pick = shadowOf(demo).getNextStartedActivityForResult().intent;
        assertEquals(MapAddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The demo asks with the same request code and change type that the picker's own tests
        // use, 1008 and "company".
        assertEquals(1008, pick.getIntExtra("requestCode", 0));
        assertEquals("company", pick.getStringExtra("changeType"));

        MapAddressSelectActivity map = JobScreens.open(MapAddressSelectActivity.class, pick);
        MapAddressSelectTest.nearbyPlacesAround(map, 30.2460, 120.1500);
        Intent picked = MapAddressSelectTest.tapPlace(map, 0);
        // The picker's result code and intent are handed to the demo as if the picker had returned
        // to it.
        shadowOf(demo).receiveResult(pick, shadowOf(map).getResultCode(), picked);
        // The demo toasts the type name followed by the picked address; row 0 is FIRST_PLACE.
        assertEquals("MapAddressModel" + MapAddressSelectTest.FIRST_PLACE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDemoAsksForAStampPlaceAndKeepsOnlyAnAnswerForAPicture() {
        demo.findViewById(R.id.open_stamp_map_address_select_activity_bt).performClick();
        Intent pick = shadowOf(demo).getNextStartedActivityForResult().intent;
        assertEquals(StampMapAddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The stamp picker gets its start point as strings and the picture index as an int, 0
        // here.
        assertEquals("34.22", pick.getStringExtra("POSITION_X"));
        assertEquals("108.96", pick.getStringExtra("POSITION_Y"));
        assertEquals(0, pick.getIntExtra("POSITION", -1));

        MapAddressModel bell = new MapAddressModel();
        bell.setAddress("Bell Tower");
        bell.setLatLonPoint(new LatLonPoint(34.2610, 108.9420));
        // An answer that names no picture is dropped.
        shadowOf(demo).receiveResult(pick, 1009, new Intent().putExtra("mapAddressModel", bell));
        // No toast has been shown yet in this test, so null means the answer without "position"
        // raised none.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(demo).receiveResult(pick, 1009, new Intent().putExtra("mapAddressModel", bell).putExtra("position", 0));
        // With position 0, the demo shows the index before the type name and address.
        assertEquals("position = 0 MapAddressModelBell Tower", ShadowToast.getTextOfLatestToast());
    }
}
