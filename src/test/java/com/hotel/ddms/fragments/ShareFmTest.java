/*
 * Tests the share panel opened from an activity's page and from the mine tab's share row, using
 * ShareSDK's test account for WeChat Moments. Teardown clears that account so one test's setting
 * does not reach the next. The share helper is the common path: it keeps tapping one platform icon
 * until the panel has gone and a toast has appeared, then returns that toast. Each test therefore
 * only compares the outcome message.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The share panel: an activity's page from its share button, the account's own page
 * from the mine tab; the panel closes as the share starts and the outcome is toasted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFmTest {

    @After
    public void close() {
        ShareSDK.setTestAccount(WechatMoments.NAME, null, null, null, null);
        Screens.close();
    }

    /**
     * Taps a platform of the panel until the share starts: a tap before the share content has
     * come only asks for it again. Returns the toast that follows.
     */
    private static String share(MainGroupActivity main, ShareFm panel, int platform) {
        // Resetting toasts first means the toast returned can only have come from this share.
        ShadowToast.reset();
        RecyclerView icons = Screens.list(panel.getView(), R.id.share_srv);
        // The panel always lists five platforms; the tests below use index 0 and index 1.
        assertEquals(5, icons.getAdapter().getItemCount());
        Host.waitFor(() -> {
            if (panel.isAdded()) {
                Screens.row(icons, platform).findViewById(R.id.icon_iv).performClick();
                // Idles for 200 and then runs pending fragment transactions, so the check below
                // sees the panel's removal on the same pass.
                Host.idleFor(200);
                main.getSupportFragmentManager().executePendingTransactions();
            }
            // Stops only when the panel is gone and a toast exists; the panel leaves as the share
            // starts, and the toast reports the result.
            return !panel.isAdded() && ShadowToast.getTextOfLatestToast() != null;
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anActivityIsSharedToMoments() {
        // Gives Moments a test account, so sharing through platform 1 succeeds here.
        ShareSDK.setTestAccount(WechatMoments.NAME, "wx-2", "Wanderer", "f", null);
        MainGroupActivity main = Screens.main();
        // Reuses ActivityListFmTest's helper to open the activities list from the main screen.
        ActivityListFm activities = ActivityListFmTest.openActivities(main);
        Screens.row(Screens.waitRows(activities.getView(), R.id.show_stamps_srv, 2), 0)
                .findViewById(R.id.activity_name_tv).performClick();
        ActivityInfoShowWebFm page = Screens.waitFragment(main, ActivityInfoShowWebFm.class);
        page.getView().findViewById(R.id.show_rl).performClick();

        ShareFm panel = Screens.waitFragment(main, ShareFm.class);
        assertEquals(main.getString(R.string.share_success), share(main, panel, 1));
        assertFalse(panel.isAdded());
    }

    @Test
    public void myPageSharedToAnAppThatIsNotThereFails() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        MainGroupActivity main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        main.findViewById(R.id.share_stamp_rl).performClick();
        ShareFm panel = Screens.waitFragment(main, ShareFm.class);
        // Cancel removes the panel without sharing, and pending transactions are run so isAdded
        // reflects it.
        panel.getView().findViewById(R.id.share_cancel).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(panel.isAdded());

        main.findViewById(R.id.share_stamp_rl).performClick();
        ShareFm again = Screens.waitFragment(main, ShareFm.class);
        // Moments without its app: the platform reports an error.
        assertEquals(main.getString(R.string.share_error), share(main, again, 1));

        // Each share removes its panel, so a new ShareFm is opened and waited for each time.
        main.findViewById(R.id.share_stamp_rl).performClick();
        // WeChat is checked for first.
        assertEquals(main.getString(R.string.share_wechat_msg), share(main, Screens.waitFragment(main, ShareFm.class), 0));
    }
}
