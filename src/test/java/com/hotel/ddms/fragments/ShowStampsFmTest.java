/*
 * Publishes eleven stamps through a fresh account, all sharing one random mark, then opens all
 * stamps from the find feed's header row. The test checks newest-first order across two pages: the
 * first page holds ten rows, and showing its last row loads the next page. Eleven stamps is one
 * more than a page, so the oldest ends up at row 10 on the second page. The mark keeps stamps from
 * other runs out of the title comparison.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;

/**
 * All stamps, from the "all stamps" row of the find tab: every public stamp, newest first,
 * a page of ten at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStampsFmTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void allStampsArePagedNewestFirst() throws Exception {
        String author = Screens.newAccount();
        String token = Screens.serverToken(author);
        String mark = UUID.randomUUID().toString().substring(0, 6);
        // Walk 1 is published first and Walk 11 last, so newest-first order puts Walk 11 at row 0.
        for (int i = 1; i <= 11; i++) {
            Screens.publish(token, "Walk " + i + " " + mark, "2", "");
            // one after the other, not in the same millisecond
            Thread.sleep(2);
        }

        MainGroupActivity main = Screens.main();
        RecyclerView feed = Screens.waitRows(main.findViewById(R.id.tab1_fm), R.id.show_stamp_list_srv, 2);
        Screens.row(feed, 0).findViewById(R.id.all_stamps_ll).performClick();
        ShowStampsFm all = Screens.waitFragment(main, ShowStampsFm.class);
        assertEquals(main.getString(R.string.all_stamps), ((TextView) all.getView().findViewById(R.id.title_tv)).getText().toString());

        // Shown down to its end, the first page asks for the next one.
        RecyclerView list = Screens.waitRows(all.getView(), R.id.show_stamps_srv, 10);
        // Fetching row 9 brings the end of the first page into view, which starts the request for
        // the next page.
        Screens.row(list, 9);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 10);
        assertEquals("Walk 11 " + mark, ((TextView) Screens.row(list, 0).findViewById(R.id.stamp_title_tv)).getText().toString());
        // Row 10 is the first row of the second page; it holds Walk 1 only if nothing else was
        // published after the eleven stamps.
        assertEquals("Walk 1 " + mark, ((TextView) Screens.row(list, 10).findViewById(R.id.stamp_title_tv)).getText().toString());
    }
}
