/*
 * Checks the map picker that the editor opens to correct a picture's place. AMap's regeocode and
 * POI searches are caught in Offline and answered by hand. The test opens the editor with a
 * geotagged photo, starts the picker from row 2, answers with an address and two places, picks one
 * and passes the picker's result back to the editor. It then reopens the picker to find that
 * choice in its history.
 */
package com.hotel.ddms.stamps.compose;

import com.hotel.ddms.host.Offline;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hotel.ddms.R;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampPicModel;
import com.hotel.moudle.map.activitys.StampMapAddressSelectActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture's place is corrected on the map: the picker opens at the picture's
 * point, lists the places around it (AMap's search, answered here as its cloud would) and hands
 * the chosen one back to the picture; the choice is kept in the picker's history.
 */
@RunWith(RobolectricTestRunner.class)
public class StampLocationTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Unwraps the RecyclerView inside one of the picker's SuperRecyclerViews.
     */
    private static RecyclerView list(StampMapAddressSelectActivity map, int id) {
        return ((SuperRecyclerView) map.findViewById(id)).getRecyclerView();
    }

    /** Taps "change address" on a picture row and opens the map picker the editor asked for. */
    private StampMapAddressSelectActivity openPicker(Editor editor, int row, ShadowActivity.IntentForResult[] asked) {
        // The request goes out through asked[0], so the caller can later pass the picker's result
        // back with the same intent; the editor must have used request code 1010.
        editor.tap(row, R.id.change_address_ll);
        asked[0] = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(1010, asked[0].requestCode);
        return screens.open(StampMapAddressSelectActivity.class, asked[0].intent);
    }

    @Test
    public void aPicturesPlaceIsCorrectedOnTheMap() {
        Editor editor = Editor.open(screens, Screens.photo("lake.jpg", 30.2460, 120.1500, "2019:04:01 08:00:00"));
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Offline's lists are emptied so that their last entries are the searches this picker
        // makes.
        Offline.REGEOCODE.clear();
        Offline.POI.clear();
        StampMapAddressSelectActivity map = openPicker(editor, 2, asked);
        // POSITION carries the row index of the picture; the picker returns it under the
        // lower-case key position.
        assertEquals(2, asked[0].intent.getIntExtra("POSITION", -1));

        // the picker asks about the picture's point, then for the places around it
        assertEquals(30.2460, Offline.REGEOCODE.get(Offline.REGEOCODE.size() - 1).getPoint().getLatitude(), 1e-4);
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("Xihu, Hangzhou, Zhejiang");
        address.setCityCode("0571");
        // This answers the picker's last regeocode search. By the next line the picker has made a
        // POI search, which is answered with one page holding two places.
        map.onRegeocodeSearched(new RegeocodeResult(Offline.REGEOCODE.get(Offline.REGEOCODE.size() - 1), address), 1000);
        PoiSearch search = Offline.POI.get(Offline.POI.size() - 1);
        PoiItem hotel = new PoiItem("B1", new LatLonPoint(30.2461, 120.1502), "Lakeside Hotel", "1 Lakeside Road");
        PoiItem bridge = new PoiItem("B2", new LatLonPoint(30.2590, 120.1510), "Broken Bridge", "Bai Causeway");
        // The trailing space in the city name is the only space in the address built below; street
        // and name are joined without a separator.
        bridge.setCityName("Hangzhou ");
        map.onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(),
                Collections.<String>emptyList(), Collections.<SuggestionCity>emptyList(), 100, 1,
                new ArrayList<>(Arrays.asList(hotel, bridge))), 1000);
        // Idling lets the list adapter take in the answer before its items are counted.
        Host.idleFor(200);
        RecyclerView places = list(map, R.id.poi_srv);
        assertEquals(2, places.getAdapter().getItemCount());
        // Row 1 is the bridge. Picking it finishes the picker, and its result code and intent are
        // then delivered to the editor as an activity result.
        Screens.row(places, 1).findViewById(R.id.poi_container).performClick();
        assertTrue(map.isFinishing());
        shadowOf(editor.activity).receiveResult(asked[0].intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        StampPicModel picture = editor.data().get(2).getStampPicModel();
        // city, street and name make the picture's address
        assertEquals("Hangzhou Bai CausewayBroken Bridge", picture.getAddress());
        // The picture takes the bridge's point: its latitude into picX and its longitude into
        // picY.
        assertEquals(30.2590, Double.parseDouble(picture.getPicX()), 1e-9);
        assertEquals(120.1510, Double.parseDouble(picture.getPicY()), 1e-9);
        assertEquals("Hangzhou Bai CausewayBroken Bridge",
                ((TextView) editor.row(2).findViewById(R.id.show_take_address_tv)).getText().toString());

        // the next time, the place is offered from the history
        map = openPicker(editor, 2, asked);
        RecyclerView history = list(map, R.id.history_search_srv);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount());
        View first = Screens.row(history, 0);
        assertEquals("Broken Bridge", ((TextView) first.findViewById(R.id.history_address_tv)).getText().toString());
        // Clicking the history entry sets a result at once, carrying the row index 2 under
        // position.
        first.performClick();
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(2, back.getIntExtra("position", -1));
    }
}
