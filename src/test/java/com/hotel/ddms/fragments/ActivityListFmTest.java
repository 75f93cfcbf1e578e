/*
 * Checks the activity list reached from the find tab's category grid: its title, that exactly two
 * activities load with the end flag only on the second, and that a tap opens an activity's web
 * page at the server's activity address. openActivities is shared with ActivityInfoShowWebFmTest
 * and takes a main screen that is already built. The test here builds its own, and Screens.close
 * tears it down afterwards.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;
import com.infrastructure.views.HWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The activities, from the activity category of the find tab: running ones first, then the
 * ended ones under their flag; a tap opens the activity's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityListFmTest {

    @After
    public void close() {
        Screens.close();
    }

    /** Opens the activity list from the find tab's category grid, as a person does. */
    static ActivityListFm openActivities(MainGroupActivity main) {
        // Waits for the feed to have at least two rows, then polls until the header's grid holds
        // all six categories, since the grid fills after the feed. Tile 4 must be the activity
        // category; the name check fails early if the grid order changes, instead of opening the
        // wrong list.
        RecyclerView feed = Screens.waitRows(main.findViewById(R.id.tab1_fm), R.id.show_stamp_list_srv, 2);
        Host.waitFor(() -> {
            RecyclerView grid = Screens.list(Screens.row(feed, 0), R.id.tag_type_rv);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6;
        });
        // The grid is looked up again after the wait, because the lambda's local does not outlive
        // it.
        RecyclerView grid = Screens.list(Screens.row(feed, 0), R.id.tag_type_rv);
        View tile = Screens.row(grid, 4);
        assertEquals("Activities", ((TextView) tile.findViewById(R.id.activity_type_name_tv)).getText().toString());
        tile.findViewById(R.id.activity_type_item_ll).performClick();
        return Screens.waitFragment(main, ActivityListFm.class);
    }

    @Test
    public void runningActivitiesComeFirstAndATapOpensOne() {
        MainGroupActivity main = Screens.main();
        ActivityListFm activities = openActivities(main);
        assertEquals(main.getString(R.string.activity), ((TextView) activities.getView().findViewById(R.id.title_tv)).getText().toString());
        RecyclerView list = Screens.waitRows(activities.getView(), R.id.show_stamps_srv, 2);
        // Exactly two activities: index 0 is running, so its end flag is GONE, and index 1 has
        // ended.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.activity_end_flag_ll).getVisibility());
        assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.activity_end_flag_ll).getVisibility());

        // Tapping the image of the ended row still opens its page, so ended activities stay
        // viewable.
        Screens.row(list, 1).findViewById(R.id.show_image_sdv).performClick();
        ActivityInfoShowWebFm page = Screens.waitFragment(main, ActivityInfoShowWebFm.class);
        assertEquals("Spring hotel stories", ((TextView) page.getView().findViewById(R.id.title_tv)).getText().toString());
        // The page address is the test server's base URL plus the activity path with id 2, the id
        // of the second row.
        assertEquals(Host.server().url() + "views/activity?activityId=2",
                ((HWebView) page.getView().findViewById(R.id.webView)).getWebView().getUrl());
    }
}
