/*
 * Tests of the map address picker that stand in for AMap by calling the activity's SDK callbacks
 * by hand, in the order the SDK would. A location fix comes first, then a reverse-geocode reply,
 * then a POI search reply. The queries the activity issues are read back from the Offline lists,
 * and the picker's result intent is read from the activity shadow. nearbyPlacesAround and tapPlace
 * are public and static, so other tests can drive the same steps.
 */
package com.hotel.moudle.map;

import com.hotel.ddms.host.Offline;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.hotel.moudle.map.fragments.MapAddressSelectGoogleFm;
import com.hotel.moudle.map.model.MapAddressModel;
import com.huaerlala.cu.utils.PreferencesUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking an address on the map and recording where the device is: the location fix
 * centres the map and is kept, the places around it (AMap's reverse geocoding, then its POI
 * search) are listed, typed words bring input tips, and the tapped place is handed back.
 */
public class MapAddressSelectTest extends JobTest {
    /**
     * The first POI returned by the search; it is public, unlike SECOND_PLACE.
     */
    public static final String FIRST_PLACE = "Lakeside Hotel";
    private static final String SECOND_PLACE = "Broken Bridge";

    /** The map picker as the company card opens it (the map demo and the card editor use 1008 / 1009). */
    private static MapAddressSelectActivity openPicker() {
        // The request code is echoed back as the result code, as the first test's 1008 check
        // shows.
        Intent intent = new Intent().putExtra("requestCode", 1008).putExtra("changeType", "company");
        intent.setClassName("com.hotel.ddms", MapAddressSelectActivity.class.getName());
        return JobScreens.open(MapAddressSelectActivity.class, intent);
    }

    /**
     * The device's fix reaches the map's location source, then AMap's reverse geocoding and its
     * POI search around the point answer, as the SDK calls back after its cloud replied.
     */
    public static void nearbyPlacesAround(MapAddressSelectActivity map, double lat, double lng) {
        // Empties the recorded queries so the size checks below count only what this fix triggers.
        Offline.REGEOCODE.clear();
        Offline.POI.clear();
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Error code 0 marks the fix as successful; the city set here is what ends up stored as
        // home_city.
        here.setErrorCode(0);
        here.setAddress("West Lake, Xihu, Hangzhou");
        here.setCountry("China");
        here.setProvince("Zhejiang");
        here.setCity("Hangzhou");
        map.onLocationChanged(here);
        // One fix must produce exactly one reverse-geocode request; its recorded query is passed
        // back inside the reply.
        assertEquals(1, Offline.REGEOCODE.size());
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("Xihu, Hangzhou, Zhejiang");
        address.setCityCode("0571");
        // 1000 is the result code used for every reply in these tests that is meant to succeed.
        map.onRegeocodeSearched(new RegeocodeResult(Offline.REGEOCODE.get(0), address), 1000);

        // The reverse-geocode reply must start exactly one POI search, whose query and bound are
        // reused to build its answer.
        assertEquals(1, Offline.POI.size());
        PoiSearch search = Offline.POI.get(0);
        PoiItem hotel = new PoiItem("B1", new LatLonPoint(30.2461, 120.1502), FIRST_PLACE, "1 Lakeside Road");
        hotel.setCityCode("0571");
        PoiItem bridge = new PoiItem("B2", new LatLonPoint(30.2590, 120.1510), SECOND_PLACE, "Bai Causeway");
        // The reply lists the hotel first and the bridge second, which sets the row positions that
        // tapPlace and the assertions use.
        map.onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(),
                Collections.<String>emptyList(), Collections.<SuggestionCity>emptyList(), 100, 1,
                new ArrayList<>(Arrays.asList(hotel, bridge))), 1000);
        // Gives the list time to show the new places before the caller reads it.
        Host.idleFor(200);
    }

    /** Taps a listed place; returns what the picker hands back. */
    public static Intent tapPlace(MapAddressSelectActivity map, int position) {
        RecyclerView places = JobScreens.list(map.getWindow().getDecorView(), R.id.poi_srv);
        // Tapping a row's container, not the row itself, selects the place, and the picker must
        // finish straight away.
        JobScreens.row(places, position).findViewById(R.id.poi_container).performClick();
        assertTrue(map.isFinishing());
        return shadowOf(map).getResultIntent();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) JobScreens.row(list, position).findViewById(R.id.title_show_tv)).getText().toString();
    }

    @Test
    public void theFixIsKeptAndThePlacesAroundItAreListedAndOneIsHandedBack() {
        Host.server();
        MapAddressSelectActivity map = openPicker();
        // The fix at 30.2460, 120.1500 lies just south-west of both POIs.
        nearbyPlacesAround(map, 30.2460, 120.1500);
        // The reverse geocoding and the POI search ask about the fix, the POIs within 2 km.
        assertEquals(30.2460, Offline.REGEOCODE.get(0).getPoint().getLatitude(), 1e-9);
        PoiSearch search = Offline.POI.get(0);
        assertEquals(120.1500, search.getBound().getCenter().getLongitude(), 1e-9);
        assertEquals(2000, search.getBound().getRange());
        assertEquals("0571", search.getQuery().getCity());
        // The fix is the device's place for the rest of the app.
        assertEquals("30.246", PreferencesUtils.getString(map, "home_lat"));
        assertEquals("120.15", PreferencesUtils.getString(map, "home_lng"));
        assertEquals("Hangzhou", PreferencesUtils.getString(map, "home_city"));

        RecyclerView places = JobScreens.list(map.getWindow().getDecorView(), R.id.poi_srv);
        assertEquals(2, places.getAdapter().getItemCount());
        // Row 1 is the second PoiItem, the bridge at 30.2590.
        assertEquals(SECOND_PLACE, title(places, 1));
        Intent back = tapPlace(map, 1);
        assertEquals(1008, shadowOf(map).getResultCode());
        MapAddressModel chosen = back.getParcelableExtra("mapAddressModel");
        assertEquals(SECOND_PLACE, chosen.getAddress());
        assertEquals(30.2590, chosen.getLatLonPoint().getLatitude(), 1e-9);
    }

    @Test
    public void aFixWhereAMapHasNoDataOpensTheWorldMapPageThatStaysThroughAPause() {
        Host.server();
        MapAddressSelectActivity map = openPicker();
        AMapLocation paris = new AMapLocation("gps");
        // A fix far outside the area used by the other tests, given with no address fields, unlike
        // nearbyPlacesAround.
        paris.setLatitude(48.8584);
        paris.setLongitude(2.2945);
        paris.setErrorCode(0);
        map.onLocationChanged(paris);
        // Waits for the picker to switch to the Google map fragment for this fix.
        JobScreens.waitFragment(map, MapAddressSelectGoogleFm.class);
        // the screen goes off while the page is shown
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        assertFalse(map.isFinishing());
    }

    @Test
    public void typedWordsBringInputTipsAndATipIsHandedBack() {
        Host.server();
        MapAddressSelectActivity map = openPicker();
        nearbyPlacesAround(map, 30.2460, 120.1500);
        // Empties the recorded tip queries so the last entry belongs to the text typed here.
        Offline.TIPS.clear();
        EditText search = (EditText) map.findViewById(R.id.search_et);
        search.setText("Leifeng");
        // Each text change issues a tips query carrying the current words.
        assertEquals("Leifeng", Offline.TIPS.get(Offline.TIPS.size() - 1).getKeyword());

        Tip pagoda = new Tip();
        pagoda.setName("Leifeng Pagoda");
        pagoda.setAddress("15 Nanshan Road");
        pagoda.setPostion(new LatLonPoint(30.2310, 120.1490));
        Tip noPoint = new Tip();
        noPoint.setName("Leifeng bus stops");
        // Of the two tips, only the pagoda has a point.
        map.onGetInputtips(Arrays.asList(pagoda, noPoint), 1000);
        RecyclerView tips = JobScreens.list(map.getWindow().getDecorView(), R.id.poi_tip_srv);
        assertEquals(View.VISIBLE, map.findViewById(R.id.poi_tip_srv).getVisibility());
        // A tip without a point cannot be handed back, so it is not listed.
        assertEquals(1, tips.getAdapter().getItemCount());
        assertEquals("Leifeng Pagoda", title(tips, 0));

        JobScreens.row(tips, 0).findViewById(R.id.poi_container).performClick();
        MapAddressModel chosen = shadowOf(map).getResultIntent().getParcelableExtra("mapAddressModel");
        assertEquals("Leifeng Pagoda", chosen.getAddress());
        assertEquals(120.1490, chosen.getLatLonPoint().getLongitude(), 1e-9);
    }

    @Test
    public void clearingTheWordsHidesTheTipsAndNoNetworkIsSaid() {
        Host.server();
        MapAddressSelectActivity map = openPicker();
        nearbyPlacesAround(map, 30.2460, 120.1500);
        EditText search = (EditText) map.findViewById(R.id.search_et);
        search.setText("Lei");
        Tip pagoda = new Tip();
        pagoda.setName("Leifeng Pagoda");
        pagoda.setPostion(new LatLonPoint(30.2310, 120.1490));
        map.onGetInputtips(Collections.singletonList(pagoda), 1000);
        // Emptying the field hides the tips and leaves the two nearby places from the fix listed.
        search.setText("");
        assertEquals(View.GONE, map.findViewById(R.id.poi_tip_srv).getVisibility());
        assertEquals(2, JobScreens.list(map.getWindow().getDecorView(), R.id.poi_srv).getAdapter().getItemCount());

        // AMap's code 27: the search had no network.
        map.onPoiSearched(null, 27);
        assertEquals(map.getString(R.string.no_http), ShadowToast.getTextOfLatestToast());
        // A failed search hides the list of places as well as showing the no-network toast.
        assertEquals(View.GONE, map.findViewById(R.id.poi_srv).getVisibility());
    }
}
