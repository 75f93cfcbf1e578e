/*
 * Runs the app's start path end to end: it builds the splash with Robolectric directly, lets its
 * countdown run, then builds the main screen from the intent the splash started. The timing
 * assertions pin the countdown's end to between 2 and 3.5 seconds after the skip button appears.
 * The test then waits for the find tab's list to fill from the server.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hotel.ddms.R;
import com.hotel.ddms.host.Host;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the splash asks the server for its image, counts down and opens the main
 * screen, whose find tab fills from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashCountsDownToTheMainScreenWhoseFindTabLoads() {
        // Makes sure the shared server is running before the splash asks it for its image.
        Host.server();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The server's splash may be skipped: the skip button shows with the countdown.
        Host.waitFor(() -> splash.findViewById(R.id.skip_ll).getVisibility() == View.VISIBLE);
        // After 2 seconds the splash must still be open, so the countdown is longer than that.
        Host.idleFor(2000);
        assertTrue(!splash.isFinishing());
        // 1.5 seconds more must end it, so the countdown finishes within 3.5 seconds of the skip
        // button showing.
        Host.idleFor(1500);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());

        final MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class, next).setup().get();
        final RecyclerView list = ((SuperRecyclerView) main.findViewById(R.id.show_stamp_list_srv)).getRecyclerView();
        // More than one item is needed, so an adapter that holds only a single row, for example a
        // header, does not pass.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals(0, main.tabIndex);
    }
}
