/*
 * Tests the find tab. Row 0 of its feed is a header with a banner slider, a six-tile category grid
 * and an all-stamps button, and the later rows are stamps. Setup waits for at least two feed rows
 * and then for the grid to fill, since the grid arrives after the feed. The tests check the pinned
 * hotel stamp, what StampCacheUtil keeps for the next start, and which screen each tap opens.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.views.HWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab: the feed of categories, banner and recommended stamps, and where each of
 * them leads.
 */
@RunWith(RobolectricTestRunner.class)
public class FindingsFmTest {
    private MainGroupActivity main;
    /**
     * Row 0 is the header, and stamp rows start at 1.
     */
    private RecyclerView feed;

    @Before
    public void openFeed() {
        main = Screens.main();
        View tab = main.findViewById(R.id.tab1_fm);
        feed = Screens.waitRows(tab, R.id.show_stamp_list_srv, 2);
        // The categories fill the header's grid.
        Host.waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 6);
    }

    @After
    public void close() {
        Screens.close();
    }

    /**
     * Read fresh each call from the header row.
     */
    private RecyclerView grid() {
        return Screens.list(Screens.row(feed, 0), R.id.tag_type_rv);
    }

    /**
     * Matches a tile by its visible name, not its position, and throws with the name if none
     * matches.
     */
    private void tapCategory(String name) {
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = Screens.row(grid, i);
            if (name.equals(((TextView) tile.findViewById(R.id.activity_type_name_tv)).getText().toString())) {
                tile.findViewById(R.id.activity_type_item_ll).performClick();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    @Test
    public void theFeedShowsCategoriesAndRecommendedStampsAndKeepsThem() {
        // The first stamp row, just below the header.
        View first = Screens.row(feed, 1);
        // The hotel's stamp is pinned on top of the daily selection.
        assertEquals("Welcome to the Lakeside Hotel", ((TextView) first.findViewById(R.id.stamp_title_tv)).getText().toString());
        assertEquals("Lakeside Hotel", ((TextView) first.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.top_flag_iv).getVisibility());
        assertEquals("Hotels", ((TextView) first.findViewById(R.id.category_name_tv1)).getText().toString());
        assertEquals("Food", ((TextView) Screens.row(grid(), 0).findViewById(R.id.activity_type_name_tv)).getText().toString());

        // Kept for the next start.
        assertEquals(6, StampCacheUtil.getTagTypeCache().size());
        // Every feed row but the header is a cached stamp, so the cache holds the count minus one.
        assertEquals(feed.getAdapter().getItemCount() - 1, StampCacheUtil.getCategoryStampCache().size());
        assertEquals(2, StampCacheUtil.getBannerCache().size());
    }

    @Test
    public void tappingAStampOpensItsPage() {
        // Tapping the cover starts StampPreviewActivity. The stamp to show is read back from
        // StampCacheUtil, so that is where the check looks.
        Screens.row(feed, 1).findViewById(R.id.stamp_convert_sdv).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StampPreviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Welcome to the Lakeside Hotel", StampCacheUtil.getStampPreviewData().getPhotoGalleryName());
        assertEquals("1", StampCacheUtil.getStampPreviewData().getPhotoGalleryStatus());
    }

    @Test
    public void tappingTheBannerOpensThatActivity() {
        SliderLayout slider = (SliderLayout) Screens.row(feed, 0).findViewById(R.id.find_slider_sl);
        // Waits until the slider has a current slide before tapping it.
        Host.waitFor(() -> slider.getCurrentSlider() != null);
        slider.getCurrentSlider().getView().performClick();

        ActivityInfoShowWebFm page = Screens.waitFragment(main, ActivityInfoShowWebFm.class);
        String title = ((TextView) page.getView().findViewById(R.id.title_tv)).getText().toString();
        // Either activity is accepted, since which slide is current is not fixed.
        assertTrue(title, title.equals("Summer by the lake") || title.equals("Spring hotel stories"));
        String url = ((HWebView) page.getView().findViewById(R.id.webView)).getWebView().getUrl();
        assertTrue(url, url.startsWith(Host.server().url() + "views/activity?activityId="));
    }

    @Test
    public void eachKindOfCategoryOpensItsOwnList() {
        tapCategory("Food");
        ShowStampByTypeWithAddressFm food = Screens.waitFragment(main, ShowStampByTypeWithAddressFm.class);
        assertEquals("Food", ((TextView) food.getView().findViewById(R.id.title_tv)).getText().toString());
        // popBackStackImmediate returns to the feed so that the next tile is on screen.
        main.getSupportFragmentManager().popBackStackImmediate();

        tapCategory("All stamps");
        Screens.waitFragment(main, ShowStampsFm.class);
        main.getSupportFragmentManager().popBackStackImmediate();

        // Two activities: the activity category lists them.
        Host.waitFor(() -> PreferencesUtils.getString(main, "classification", "").length() > 0);
        // The wait above holds off until a non-empty "classification" preference exists, treating
        // the empty default as not yet stored; only then is the activity tile tapped.
        tapCategory("Activities");
        Screens.waitFragment(main, ActivityListFm.class);
        main.getSupportFragmentManager().popBackStackImmediate();

        // The header's all-stamps button leads to the same list as the "All stamps" tile.
        Screens.row(feed, 0).findViewById(R.id.all_stamps_ll).performClick();
        Screens.waitFragment(main, ShowStampsFm.class);
    }
}
