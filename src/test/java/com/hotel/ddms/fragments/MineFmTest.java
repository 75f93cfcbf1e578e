/*
 * Tests the mine tab, index 3 of the root TabHost, whose views sit under tab4_fm. Tests that need
 * an account sign in before building the main screen, then wait for the header to fill from the
 * server. Logged out, the gated rows start the login screen for a result, each row with its own
 * request code. Signed in, each row opens either a fragment, which is waited for and popped off
 * the back stack, or an activity, read from the shadow.
 */
package com.hotel.ddms.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.AppreciationActivity;
import com.hotel.ddms.activitys.CommentActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.MyCouponActivity;
import com.hotel.ddms.activitys.MyDraftStampsActivity;
import com.hotel.ddms.activitys.MySendStampsActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.activitys.WebRoomOrderActivity;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab: the profile header with its counts and role, and where each row of the menu
 * leads, behind the login gate where it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFmTest {

    @After
    public void close() {
        Screens.close();
    }

    /**
     * Builds a fresh main screen and switches to tab 3, so callers that need an account sign in
     * first.
     */
    private static MainGroupActivity mineTab() {
        MainGroupActivity main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        return main;
    }

    /**
     * Looks inside tab4_fm so that an id also used in another tab's layout reads this tab's view.
     */
    private static String text(MainGroupActivity main, int id) {
        return ((TextView) main.findViewById(R.id.tab4_fm).findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderShowsTheProfileCountsAndRole() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        // The expected count comes from the server's resource-number call for this token, so the
        // test does not depend on how many stamps the fixture account holds.
        String sent = Host.server().call("oauth2/users/userResourceNumber", "accessToken", Screens.token())
                .getAsJsonObject("data").get("photoGalleryNumber").getAsString();
        MainGroupActivity main = mineTab();
        // Waits for the nickname and the count together, since one can fill before the other.
        Host.waitFor(() -> "Wanderer".equals(text(main, R.id.nick_name_tv)) && sent.equals(text(main, R.id.sent_stamps_num_tv)));
        // A fresh install has no drafts.
        assertEquals("0", text(main, R.id.drafts_stamps_num_tv));
        assertEquals(View.GONE, main.findViewById(R.id.setting_stamp_synchronize_account_rl).getVisibility());
        // The profile is also stored under "cache_mine" for the next start.
        assertTrue(PreferencesUtils.getString(main, "cache_mine", "").contains("Wanderer"));
    }

    @Test
    public void aHotelAccountSeesTheOfficialAccountRow() {
        Screens.signIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        MainGroupActivity main = mineTab();
        Host.waitFor(() -> main.findViewById(R.id.setting_stamp_synchronize_account_rl).getVisibility() == View.VISIBLE);
        // The master flag's key starts with the token, so it is kept per session token.
        assertTrue(PreferencesUtils.getBoolean(main, Screens.token() + "access_is_master", false));
        main.findViewById(R.id.setting_stamp_synchronize_account_rl).performClick();
        Screens.waitFragment(main, WechatBindFm.class);
    }

    @Test
    public void aGatedRowAsksToLogInAndTheHeaderFillsAfter() {
        MainGroupActivity main = mineTab();
        main.findViewById(R.id.user_info_ll).performClick();
        // The user-info row starts the login for a result with code 1018, and the header fills
        // after it.
        assertEquals(1018, Screens.logInThroughGate(main, ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD));
        Host.waitFor(() -> "Wanderer".equals(text(main, R.id.nick_name_tv)));
    }

    @Test
    public void loggedOutEveryRowButSettingsAndDraftsAsksToLogIn() {
        MainGroupActivity main = mineTab();
        // Each pair is a row id and the request code its login is started with; each click queues
        // one started-for-result intent, read off in order.
        int[][] gates = {{R.id.stamp_name_card_rl, 1020}, {R.id.share_stamp_rl, 1019}, {R.id.my_send_stamp_rl, 1015},
                {R.id.appreciation_rl, 1034}, {R.id.comment_rl, 1035}, {R.id.coupon_rl, 1036},
                {R.id.favorite_image_rl, 1014}, {R.id.travel_guide_rl, 1013}, {R.id.order_rl, 1037}};
        for (int[] gate : gates) {
            main.findViewById(gate[0]).performClick();
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            // The row's resource name is the message, so a failure names the row.
            assertEquals(main.getResources().getResourceEntryName(gate[0]), gate[1], login.requestCode);
        }
        // Drafts and settings are not gated: drafts opens its activity directly, and the menu
        // button opens the settings fragment.
        main.findViewById(R.id.my_stamp_drafts_rl).performClick();
        assertEquals(MyDraftStampsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.common_menu).performClick();
        Screens.waitFragment(main, SettingFm.class);
    }

    @Test
    public void signedInEachRowOpensItsScreen() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        MainGroupActivity main = mineTab();
        // Each row is paired with the fragment or activity it must open.
        Object[][] rows = {{R.id.user_info_ll, PersonalInfoFm.class}, {R.id.stamp_name_card_rl, CardFm.class},
                {R.id.share_stamp_rl, ShareFm.class}, {R.id.favorite_image_rl, FavoriteImageTypeFm.class},
                {R.id.travel_guide_rl, TravelGuideListFm.class}, {R.id.my_send_stamp_rl, MySendStampsActivity.class},
                {R.id.appreciation_rl, AppreciationActivity.class}, {R.id.comment_rl, CommentActivity.class},
                {R.id.coupon_rl, MyCouponActivity.class}, {R.id.order_rl, WebRoomOrderActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Class<?> screen = (Class<?>) row[1];
            // Fragments are waited for and popped so that the next row is back on screen. Started
            // activities are only recorded by the shadow, so main stays on the mine tab.
            if (Fragment.class.isAssignableFrom(screen)) {
                @SuppressWarnings("unchecked")
                Class<? extends Fragment> fm = (Class<? extends Fragment>) screen;
                Screens.waitFragment(main, fm);
                main.getSupportFragmentManager().popBackStackImmediate();
            } else {
                assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
