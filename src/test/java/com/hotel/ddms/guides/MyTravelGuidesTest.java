/*
 * Covers the guides reached from the Mine tab: the list and deleting from it, a guide's map page
 * with its stops, and the editor opened from that page. The guides are written straight to the
 * server with tourismStrategy/save, not made through the app. twoGuides saves "Noodle trip" and
 * then "East coast", and tests find rows by name with rowOf instead of relying on list order.
 * openEastCoast and editGuide chain to reach the editor, with the device placed in Hangzhou by
 * MakeTravelGuideTest.locate. Server state is read back through MakeTravelGuideTest.serverGuides.
 */
package com.hotel.ddms.guides;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.fragments.TravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideListFm;
import com.hotel.ddms.fragments.TravelGuideScanAllFm;
import com.hotel.ddms.fragments.TravelGuideSelectMobilePhotoOrFavoriteImageFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobScreens;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.activitys.MapLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My travel guides from the Mine tab: the list and deleting from it, a guide on its map with
 * its stops and editing it.
 */
public class MyTravelGuidesTest extends JobTest {
    /**
     * Replaced before every test by twoGuides, together with the three picture ids below.
     */
    private MainGroupActivity main;
    /**
     * Picture ids returned by seedPicture. They are sent as photoGalleryBlockId when saving, and
     * come back as blockId in the saved stops.
     */
    private String lake;
    private String bund;
    private String xian;

    @Before
    public void twoGuides() {
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
        lake = JobScreens.seedPicture("A morning on West Lake");
        bund = JobScreens.seedPicture("Night lights on the Bund");
        xian = JobScreens.seedPicture("Noodles in Xi'an");
        // The order matters: "East coast" is saved second, and the edit test expects the guide it
        // saves to become get(0).
        saveGuide("Noodle trip", xian);
        saveGuide("East coast", lake, bund);
    }

    /** A guide of stamp pictures in this order, saved as the app saves one. */
    private static void saveGuide(String name, String... pictures) {
        // Every arrival time is null here, so each stop is saved with an empty arrivalTime.
        saveGuide(name, pictures, new String[pictures.length]);
    }

    /**
     * pictures and arrivals are parallel arrays, and arrivals must be at least as long as
     * pictures. For example, saveGuide("East coast", lake, bund) sends two stops with sort "1" and
     * "2" and empty arrival times.
     */
    private static void saveGuide(String name, String[] pictures, String[] arrivals) {
        JsonArray stops = new JsonArray();
        for (int i = 0; i < pictures.length; i++) {
            JsonObject stop = new JsonObject();
            stop.addProperty("photoGalleryBlockId", pictures[i]);
            stop.addProperty("arrivalTime", arrivals[i] == null ? "" : arrivals[i]);
            stop.addProperty("sort", String.valueOf(i + 1));
            stops.add(stop);
        }
        // The stops travel as JSON text in photoGalleryBlockList, with an empty
        // tourismStrategyImageList. Any code other than 200 fails the test, with the whole reply
        // in the message.
        JsonObject reply = Host.server().call("tourismStrategy/save", "accessToken", JobScreens.token(),
                "tourismStrategyName", name, "photoGalleryBlockList", stops.toString(), "tourismStrategyImageList", "[]");
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
    }

    private static JsonArray serverGuides() {
        return MakeTravelGuideTest.serverGuides();
    }

    private RecyclerView openList() {
        // Two is the number of guides twoGuides leaves. Tests that add one more call openList(3).
        return openList(2);
    }

    private RecyclerView openList(int guides) {
        main.findViewById(R.id.travel_guide_rl).performClick();
        TravelGuideListFm list = JobScreens.waitFragment(main, TravelGuideListFm.class);
        RecyclerView rows = JobScreens.list(list.getView(), R.id.super_srv);
        // The wait is for an exact count, so a wrong expected number makes this wait never
        // succeed.
        Host.waitFor(() -> rows.getAdapter().getItemCount() == guides);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of a guide in the list. */
    private static View rowOf(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (name.equals(text(JobScreens.row(rows, i), R.id.travel_guide_name_tv))) {
                return JobScreens.row(rows, i);
            }
        }
        throw new AssertionError("no guide " + name);
    }

    /** The guide "East coast", opened from the list. */
    private TravelGuideFm openEastCoast() {
        rowOf(openList(), "East coast").findViewById(R.id.item_container).performClick();
        TravelGuideFm guide = JobScreens.waitFragment(main, TravelGuideFm.class);
        ViewPager stops = (ViewPager) guide.getView().findViewById(R.id.view_pager);
        // After the two pages exist, the 300 ms idle comes before callers read views from the
        // pager.
        Host.waitFor(() -> stops.getAdapter().getCount() == 2);
        Host.idleFor(300);
        return guide;
    }

    @Test
    public void theListShowsEachGuideAndALongPressDeletesOneAfterConfirming() {
        RecyclerView rows = openList();
        // The count label is the total string, the stop count and the location string joined with
        // no spaces.
        assertEquals(main.getString(R.string.total) + "2" + main.getString(R.string.location),
                text(rowOf(rows, "East coast"), R.id.travel_guide_address_num_tv));
        assertEquals(main.getString(R.string.total) + "1" + main.getString(R.string.location),
                text(rowOf(rows, "Noodle trip"), R.id.travel_guide_address_num_tv));

        // A long press, not a click, raises the delete confirmation.
        rowOf(rows, "Noodle trip").findViewById(R.id.item_container).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_select_travel_guide), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // The list drops the row on screen, and the server list also shrinks to the remaining
        // guide.
        Host.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("East coast", text(JobScreens.row(rows, 0), R.id.travel_guide_name_tv));
        JsonArray left = serverGuides();
        assertEquals(1, left.size());
        assertEquals("East coast", left.get(0).getAsJsonObject().get("tourismStrategyName").getAsString());
    }

    @Test
    public void aGuideShowsItsStopsInOrderAndEachOneOpensOnAMap() {
        TravelGuideFm guide = openEastCoast();
        assertEquals("East coast", ((TextView) guide.getView().findViewById(R.id.title_tv)).getText().toString());
        ViewPager stops = (ViewPager) guide.getView().findViewById(R.id.view_pager);
        View first = stops.getChildAt(0);
        // Pages are labelled position/count, counting from 1.
        assertEquals("1/2", text(first, R.id.pager_num_tv));
        assertTrue(text(first, R.id.picture_address_tv).endsWith("West Lake, Xihu, Hangzhou, Zhejiang"));

        first.findViewById(R.id.click_one_key_gps_tv).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        // MapLocationActivity receives the latitude as positionX and the longitude as positionY,
        // plus the address text.
        assertEquals(30.246, map.getDoubleExtra("positionX", 0), 1e-6);
        assertEquals(120.15, map.getDoubleExtra("positionY", 0), 1e-6);
        assertEquals("West Lake, Xihu, Hangzhou, Zhejiang", map.getStringExtra("address"));

        // "Scan all" lists every stop with its own map button.
        guide.getView().findViewById(R.id.scan_all_pic_rl).performClick();
        TravelGuideScanAllFm all = JobScreens.waitFragment(main, TravelGuideScanAllFm.class);
        RecyclerView rows = JobScreens.list(all.getView(), R.id.super_srv);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("The Bund, Huangpu, Shanghai", text(JobScreens.row(rows, 1), R.id.picture_address_tv));
        JobScreens.row(rows, 1).findViewById(R.id.click_one_key_gps_tv).performClick();
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(31.24, second.getDoubleExtra("positionX", 0), 1e-6);
    }

    @Test
    public void aStopFarFromEveryKnownPlaceKeepsItsPageWhileItsAddressIsUnknown() {
        JsonObject stop = new JsonObject();
        // The path of an existing stop image is reused, so the new stop points at a file the
        // server already holds.
        stop.addProperty("blockImagePath", serverGuides().get(0).getAsJsonObject()
                .getAsJsonArray("photoGalleryBlockStrategyDtoList").get(0).getAsJsonObject().get("blockImagePath").getAsString());
        // At -45 latitude and -120 longitude, the test expects no named place to be near.
        stop.addProperty("blockImageLat", "-45.0");
        stop.addProperty("blockImageLng", "-120.0");
        stop.addProperty("blockImageAddress", "");
        stop.addProperty("sort", "1");
        JsonArray pictures = new JsonArray();
        pictures.add(stop);
        // This guide is sent through tourismStrategyImageList, with its own coordinates and an
        // empty address, instead of through picture ids.
        Host.server().call("tourismStrategy/save", "accessToken", JobScreens.token(), "tourismStrategyName", "Open sea",
                "photoGalleryBlockList", "[]", "tourismStrategyImageList", pictures.toString());

        rowOf(openList(3), "Open sea").findViewById(R.id.item_container).performClick();
        TravelGuideFm guide = JobScreens.waitFragment(main, TravelGuideFm.class);
        ViewPager stops = (ViewPager) guide.getView().findViewById(R.id.view_pager);
        // The wait also requires a child view, because the next line reads the page view directly.
        Host.waitFor(() -> stops.getAdapter().getCount() == 1 && stops.getChildCount() == 1);
        View page = stops.getChildAt(0);
        long until = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > until);
        // The same page object a second later shows that the pager did not rebuild the page while
        // its address stayed unknown.
        assertSame(page, stops.getChildAt(0));
        assertTrue(text(page, R.id.picture_address_tv).endsWith(main.getString(R.string.address_loading)));
    }

    @Test
    public void editingAGuideSavesItsNewTitleAndStopsAndTheGuideReloads() {
        TravelGuideFm guide = openEastCoast();
        // The map page's menu opens the editor on this guide, with its title already filled in and
        // the button reading save.
        guide.getView().findViewById(R.id.common_menu_tv).performClick();
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        EditText title = (EditText) editor.getView().findViewById(R.id.travel_title_et);
        assertEquals("East coast", title.getText().toString());
        assertEquals(main.getString(R.string.save), ((TextView) editor.getView().findViewById(R.id.make_guide_tv)).getText().toString());
        MakeTravelGuideTest.locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 2);

        // An edited guide keeps its order; the first stop is dropped.
        JobScreens.row(route, 0).findViewById(R.id.picture_delete_rl).performClick();
        assertEquals(1, route.getAdapter().getItemCount());
        title.setText("Shanghai only");
        editor.getView().findViewById(R.id.make_guide_tv).performClick();

        // Saving closes the editor, and the map page already open reloads and shows the new title.
        Host.waitFor(() -> JobScreens.fragment(main, TravelGuideEditFm.class) == null);
        Host.waitFor(() -> "Shanghai only".equals(((TextView) guide.getView().findViewById(R.id.title_tv)).getText().toString()));
        // The edited guide is now the newest.
        JsonObject saved = serverGuides().get(0).getAsJsonObject();
        assertEquals("Shanghai only", saved.get("tourismStrategyName").getAsString());
        JsonArray left = saved.getAsJsonArray("photoGalleryBlockStrategyDtoList");
        assertEquals(1, left.size());
        assertEquals(bund, left.get(0).getAsJsonObject().get("blockId").getAsString());
        // Still two guides, so editing changed the existing guide instead of adding a new one. The
        // scan-all screen is not open afterwards.
        assertEquals(2, serverGuides().size());
        assertNull(JobScreens.fragment(main, TravelGuideScanAllFm.class));
    }

    /** Opens the editor of a guide from its map and gives it the device's place. */
    private RecyclerView editGuide(TravelGuideFm guide) {
        guide.getView().findViewById(R.id.common_menu_tv).performClick();
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        MakeTravelGuideTest.locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        // At least two rows are awaited because every guide passed here has two stops before any
        // editing.
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() >= 2);
        return route;
    }

    private static String place(RecyclerView route, int position) {
        // The text is trimmed before callers check its ending.
        return text(JobScreens.row(route, position), R.id.picture_address_tv).trim();
    }

    @Test
    public void aStopAddedFromTheFavouritesGoesInAfterTheTappedOne() {
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "West");
        String folder = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("categoryId").getAsString();
        // Only the Xi'an picture goes into this folder, so picking from it adds a stop not already
        // in the guide.
        Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", folder, "resourceId", xian);
        RecyclerView route = editGuide(openEastCoast());

        // The add button on row 0 sets where the new stop goes: right after that row.
        JobScreens.row(route, 0).findViewById(R.id.picture_add_rl).performClick();
        JobScreens.waitFragment(main, TravelGuideSelectMobilePhotoOrFavoriteImageFm.class)
                .getView().findViewById(R.id.favorite_rl).performClick();
        FavoriteImageTypeFm folders = JobScreens.waitFragment(main, FavoriteImageTypeFm.class);
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        JobScreens.row(grid, 0).findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteImageFm pictures = JobScreens.waitFragment(main, FavoriteImageFm.class);
        RecyclerView grid2 = JobScreens.list(pictures.getView(), R.id.super_srv);
        Host.waitFor(() -> grid2.getAdapter().getItemCount() == 2);
        // Picking to add to an existing guide labels the bottom button submit instead of
        // make_tourism_strategy.
        assertEquals(main.getString(R.string.submit), text(pictures.getView(), R.id.make_travel_guide_tv));
        JobScreens.row(grid2, 1).findViewById(R.id.favorite_image_select_rl).performClick();
        pictures.getView().findViewById(R.id.make_travel_guide_tv).performClick();

        // Back in the editor, with the pickers closed.
        Host.waitFor(() -> JobScreens.fragment(main, FavoriteImageFm.class) == null);
        assertNull(JobScreens.fragment(main, FavoriteImageTypeFm.class));
        assertNull(JobScreens.fragment(main, TravelGuideSelectMobilePhotoOrFavoriteImageFm.class));
        // Three rows, with the Xi'an stop at index 1, between the tapped West Lake row and the
        // Bund.
        assertEquals(3, route.getAdapter().getItemCount());
        assertTrue(place(route, 0).endsWith("West Lake, Xihu, Hangzhou, Zhejiang"));
        assertTrue(place(route, 1).endsWith("Big Wild Goose Pagoda, Yanta, Xi'an, Shaanxi"));
        assertTrue(place(route, 2).endsWith("The Bund, Huangpu, Shanghai"));
    }

    @Test
    public void theRouteIsReorderedByArrivalTimeOrByDistanceOnlyAfterConfirming() {
        // Planned: the Bund on the 1st, West Lake on the 2nd, though listed the other way round.
        saveGuide("Planned", new String[]{lake, bund}, new String[]{"2023-05-02 10:00:00", "2023-05-01 10:00:00"});
        RecyclerView rows = openList(3);
        rowOf(rows, "Planned").findViewById(R.id.item_container).performClick();
        TravelGuideFm guide = JobScreens.waitFragment(main, TravelGuideFm.class);
        Host.waitFor(() -> ((ViewPager) guide.getView().findViewById(R.id.view_pager)).getAdapter().getCount() == 2);
        RecyclerView route = editGuide(guide);
        TravelGuideEditFm editor = JobScreens.fragment(main, TravelGuideEditFm.class);
        // The editor shows each arrival time without its seconds.
        assertEquals("2023-05-02 10:00", text(JobScreens.row(route, 0), R.id.add_arrived_time_tv));

        editor.getView().findViewById(R.id.better_time_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(place(route, 0).endsWith("West Lake, Xihu, Hangzhou, Zhejiang"));
        editor.getView().findViewById(R.id.better_time_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idleFor(200);
        // Confirming sorts by arrival time, earliest first, so the Bund moves to row 0.
        assertTrue(place(route, 0).endsWith("The Bund, Huangpu, Shanghai"));

        // Standing in Hangzhou, the shortest route starts at West Lake.
        editor.getView().findViewById(R.id.better_lines_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idleFor(200);
        // Ordering by distance from the Hangzhou fix puts West Lake first again. Its arrival time
        // moves with it, as row 0 shows the lake's time.
        assertTrue(place(route, 0).endsWith("West Lake, Xihu, Hangzhou, Zhejiang"));
        assertEquals("2023-05-02 10:00", text(JobScreens.row(route, 0), R.id.add_arrived_time_tv));
    }

    @Test
    public void anArrivalTimePickedForAStopIsSavedWithTheGuide() {
        RecyclerView route = editGuide(openEastCoast());
        TravelGuideEditFm editor = JobScreens.fragment(main, TravelGuideEditFm.class);
        // Row 1 has no arrival time yet, so it shows the add_arrive_time prompt.
        assertEquals(main.getString(R.string.add_arrive_time), text(JobScreens.row(route, 1), R.id.add_arrived_time_tv));

        // The date picker, then the time picker, each confirmed as offered (today, now).
        JobScreens.row(route, 1).findViewById(R.id.add_arrived_time_tv).performClick();
        // Both pickers are tagged with the row position, "1", and the date picker is confirmed
        // before the time picker.
        confirmPicker("1");
        confirmPicker("1");
        String picked = text(JobScreens.row(route, 1), R.id.add_arrived_time_tv);
        assertTrue(picked, picked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The picker offers the current date, so the saved text starts with today in yyyy-MM-dd
        // form.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), picked.substring(0, 10));

        editor.getView().findViewById(R.id.make_guide_tv).performClick();
        Host.waitFor(() -> JobScreens.fragment(main, TravelGuideEditFm.class) == null);
        JsonArray stops = serverGuides().get(0).getAsJsonObject().getAsJsonArray("photoGalleryBlockStrategyDtoList");
        // The stop that was never given a time is saved with an empty string, and only row 1
        // carries the picked text.
        assertEquals("", stops.get(0).getAsJsonObject().get("arrivalTime").getAsString());
        assertEquals(picked, stops.get(1).getAsJsonObject().get("arrivalTime").getAsString());
    }

    /** Presses OK on the date or time picker shown for a row (its tag is the row). */
    private void confirmPicker(String row) {
        // The pickers are framework DialogFragments, so they are looked up through the activity's
        // android.app FragmentManager, not the support one.
        android.app.FragmentManager pickers = main.getFragmentManager();
        // Pending transactions are run first so that the dialog is attached and can be found by
        // its tag.
        pickers.executePendingTransactions();
        android.app.DialogFragment picker = (android.app.DialogFragment) pickers.findFragmentByTag(row);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Running the transactions again, then idling, lets the next picker open, or the row's
        // text update, before the caller goes on.
        pickers.executePendingTransactions();
        Host.idleFor(300);
    }
}
