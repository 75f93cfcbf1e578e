/*
 * Checks the list of stamps the account has published. Each test starts with StampViews.mine on a
 * fresh account and publishes stamps through StampViews.publish. It then opens
 * MySendStampsActivity from the main screen's row with openMyStamps, waits for the fragment's
 * recycler to fill, and compares it against the server's own list from serverTitles. Because the
 * list loads from the server, counts are awaited with Host.waitFor rather than read at once. The
 * signed-out case instead expects a login screen to be started for a result.
 */
package com.hotel.ddms.stamps.view;

import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.MySendStampsActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.MySendStampsFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing my published stamps: the Mine tab's "sent stamps" row lists the account's stamps
 * page by page; a tap opens one, a long press deletes it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStampsTest {

    /**
     * Closes every screen so the next test's account starts from a fresh main screen.
     */
    @After
    public void close() {
        StampViews.closeAll();
    }

    /**
     * Clicks the sent-stamps row, waits for MySendStampsActivity to start from the main activity,
     * and then waits for its fragment. Callers get the fragment so they can reach its view and
     * onRefresh.
     */
    private static MySendStampsFm openMyStamps(MainGroupActivity main) {
        main.findViewById(R.id.my_send_stamp_rl).performClick();
        MySendStampsActivity screen = StampViews.next(main, MySendStampsActivity.class);
        return StampViews.waitFragment(screen, MySendStampsFm.class);
    }

    /**
     * Reads the server's view of the account's stamps, page 1 of up to 80. It is used to prove
     * that a delete, or a cancelled delete, really reached the server.
     */
    private static List<String> serverTitles() {
        List<String> out = new ArrayList<>();
        // The same token is passed as both the access token and the userId.
        JsonObject reply = Host.server().call("photogallerys/list", "accessToken", StampViews.token(),
                "userId", StampViews.token(), "pageNum", "1", "pageSize", "80");
        for (JsonElement e : reply.getAsJsonArray("list")) {
            out.add(e.getAsJsonObject().get("photoGalleryName").getAsString());
        }
        return out;
    }

    @Test
    public void myStampsAreListedAndOneOpensItsPage() {
        // A new account per test keeps the counts exact, since no earlier stamps share the list.
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        String first = StampViews.title("Tea house");
        String second = StampViews.title("Bridge");
        StampViews.publish(first, "");
        StampViews.publish(second, "");

        MySendStampsFm fm = openMyStamps(main);
        assertEquals(main.getString(R.string.my_send_stamps), ((TextView) fm.getView().findViewById(R.id.title_tv)).getText().toString());
        RecyclerView list = StampViews.list(fm.getView(), R.id.show_stamp_list_srv);
        // Waits for the fragment's first page to come in before reading any rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Newest first, as the server gives them.
        assertEquals(0, StampViews.rowTitled(list, second));
        assertEquals(1, StampViews.rowTitled(list, first));

        // Row 1 holds the first stamp published, because the newest comes first.
        StampViews.row(list, 1).findViewById(R.id.stamp_convert_sdv).performClick();
        assertEquals(StampPreviewActivity.class.getName(),
                shadowOf(fm.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The page reads the stamp from the preview cache, marked published.
        assertEquals(first, StampCacheUtil.getStampPreviewData().getPhotoGalleryName());
        // The preview data is built from the list entry, and its status is set to "1".
        assertEquals("1", StampCacheUtil.getStampPreviewData().getPhotoGalleryStatus());
    }

    @Test
    public void aLongPressDeletesTheStampOnTheServerAndTheCountsFollow() {
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        String kept = StampViews.title("Kept");
        String gone = StampViews.title("Gone");
        StampViews.publish(kept, "");
        StampViews.publish(gone, "");

        MySendStampsFm fm = openMyStamps(main);
        RecyclerView list = StampViews.list(fm.getView(), R.id.show_stamp_list_srv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The long press is aimed by title, so the test does not depend on which of the two rows
        // is older.
        StampViews.row(list, StampViews.rowTitled(list, gone)).findViewById(R.id.stamp_convert_sdv).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checks the confirmation text before confirming, to be sure the delete dialog is the one
        // showing.
        assertEquals(main.getString(R.string.delete_select_stamp), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // The row disappears only once the server call returns, hence the wait.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, StampViews.rowTitled(list, kept));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        List<String> onServer = serverTitles();
        assertEquals(1, onServer.size());
        assertEquals(kept, onServer.get(0));
        // The Mine tab's count of sent stamps is asked for again.
        TextView sent = (TextView) main.findViewById(R.id.sent_stamps_num_tv);
        // The count shown on the main screen is fetched again after the delete, so it is awaited
        // too.
        Host.waitFor(() -> "1".equals(sent.getText().toString()));
    }

    @Test
    public void cancellingTheConfirmationKeepsTheStamp() {
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        String title = StampViews.title("Pagoda");
        StampViews.publish(title, "");
        MySendStampsFm fm = openMyStamps(main);
        RecyclerView list = StampViews.list(fm.getView(), R.id.show_stamp_list_srv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Long-pressing the only row opens the same confirmation dialog; this time the negative
        // button is pressed.
        StampViews.row(list, 0).findViewById(R.id.stamp_convert_sdv).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Gives 500 ms for any wrongly sent delete to land before both the list and the server are
        // checked.
        Host.idleFor(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, serverTitles().size());
    }

    @Test
    public void moreThanAPageIsLoadedPageByPage() {
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        String oldest = StampViews.title("Oldest");
        StampViews.publish(oldest, "");
        // Ten more stamps after the oldest make eleven, one more than fits on a page.
        for (int i = 0; i < 10; i++) {
            StampViews.publish(StampViews.title("Walk " + i), "");
        }
        MySendStampsFm fm = openMyStamps(main);
        RecyclerView list = StampViews.list(fm.getView(), R.id.show_stamp_list_srv);
        // Ten a page: the list asks for the next as it nears its end.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(10, StampViews.rowTitled(list, oldest));
    }

    @Test
    public void pullingTheListDownShowsAStampPublishedMeanwhile() {
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        StampViews.publish(StampViews.title("First light"), "");
        MySendStampsFm fm = openMyStamps(main);
        RecyclerView list = StampViews.list(fm.getView(), R.id.show_stamp_list_srv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);

        String later = StampViews.title("Later");
        // Published after the list loaded, so only a refresh can bring it in.
        StampViews.publish(later, "");
        // What the list's pull-down gesture calls.
        fm.onRefresh();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // After the refresh the new stamp sits at the top, because the list is reloaded newest
        // first.
        assertEquals(0, StampViews.rowTitled(list, later));
    }

    @Test
    public void signedOutTheRowAsksToSignInFirst() {
        // Closes screens first so the main screen opens with no signed-in state left from earlier
        // tests.
        StampViews.closeAll();
        MainGroupActivity main = StampViews.open(MainGroupActivity.class, null);
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        main.findViewById(R.id.my_send_stamp_rl).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 1015, which the main screen
        // uses to pick the flow up after sign-in.
        assertEquals(1015, login.requestCode);
    }
}
