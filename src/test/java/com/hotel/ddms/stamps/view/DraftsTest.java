/*
 * Checks the drafts kept on the device without any account. Each test writes drafts straight into
 * StampCacheUtil with the draft helper, opens the main screen signed out on the tab that holds the
 * drafts row, and follows that row into MyDraftStampsActivity. It then checks the list against the
 * cache both ways: a tap copies a draft into the re-edit cache before starting StampEditActivity,
 * and a confirmed long press removes it from the cache and the on-screen count.
 * StampViews.closeAll runs before and after every test, so no draft screen left from another test
 * reacts to the cache writes.
 */
package com.hotel.ddms.stamps.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.MyDraftStampsActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.MyDraftStampsFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.stamps.compose.Editor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing drafts: the drafts the editor keeps on the device are listed from the Mine tab
 * (no account needed); a tap reopens one in the editor, a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    /**
     * Runs before the cache is written, so screens from another test cannot pick up these drafts.
     */
    @Before
    public void start() {
        // the drafts written below refresh the draft screens still registered
        StampViews.closeAll();
    }

    @After
    public void close() {
        StampViews.closeAll();
    }

    /** A draft as the editor keeps it: a local id and its groups, the cover first, "public" last. */
    private static StampModel draft(String localId, String title) {
        // Builds only the fields the list and the editor read. The cover group comes first and
        // carries the title; the public group comes last with isPublic set to 0.
        StampModel model = new StampModel();
        model.setLocalStampId(localId);
        List<StampGroupModel> groups = new ArrayList<>();
        StampGroupModel cover = new StampGroupModel();
        cover.setType(Editor.COVER);
        StampCoverModel coverModel = new StampCoverModel();
        coverModel.setTitle(title);
        coverModel.setTemplateId("1");
        cover.setStampCoverModel(coverModel);
        groups.add(cover);
        StampGroupModel isPublic = new StampGroupModel();
        isPublic.setType(Editor.PUBLIC);
        isPublic.setIsPublic(0);
        groups.add(isPublic);
        model.setStampGroupModelList(groups);
        return model;
    }

    /**
     * Opens the main screen with no account and selects tab 3 of the root TabHost, where the
     * drafts row and its counter live.
     */
    private static MainGroupActivity mineSignedOut() {
        MainGroupActivity main = StampViews.open(MainGroupActivity.class, null);
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        return main;
    }

    private static RecyclerView openDrafts(MainGroupActivity main) {
        // Clicking the row starts MyDraftStampsActivity; StampViews.next picks that start up from
        // the main activity and waits for the fragment.
        main.findViewById(R.id.my_stamp_drafts_rl).performClick();
        MyDraftStampsActivity screen = StampViews.next(main, MyDraftStampsActivity.class);
        MyDraftStampsFm fm = StampViews.waitFragment(screen, MyDraftStampsFm.class);
        // The title check proves that the drafts screen opened and not some other list screen.
        assertEquals(main.getString(R.string.stamp_drafts), ((TextView) fm.getView().findViewById(R.id.title_tv)).getText().toString());
        // Returns the recycler inside the fragment; rows are looked up from it by index or by
        // title.
        return StampViews.list(fm.getView(), R.id.show_draft_stamp_list_srv);
    }

    @Test
    public void aTappedDraftReopensInTheEditor() {
        StampCacheUtil.addStampCache(draft("draft-1", "Harbour at dusk"));
        // An empty title tests the no_title placeholder. It is added last, so it must also appear
        // first in the list.
        StampCacheUtil.addStampCache(draft("draft-2", ""));
        MainGroupActivity main = mineSignedOut();
        // The Mine tab's counter reads the draft cache directly, so both drafts count before any
        // list is opened.
        assertEquals("2", ((TextView) main.findViewById(R.id.drafts_stamps_num_tv)).getText().toString());

        RecyclerView list = openDrafts(main);
        assertEquals(2, list.getAdapter().getItemCount());
        // The newest draft first; one without a title says so.
        assertEquals(0, StampViews.rowTitled(list, main.getString(R.string.no_title)));
        // A draft kept private is marked so.
        assertEquals(View.VISIBLE, StampViews.row(list, 1).findViewById(R.id.personal_stamp_ll).getVisibility());

        // Row 1 is the older draft, draft-1, since newest comes first. Clicking its picture opens
        // the editor.
        StampViews.row(list, 1).findViewById(R.id.stamp_convert_sdv).performClick();
        Intent edit = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(StampEditActivity.class.getName(), edit.getComponent().getClassName());
        // editOrCreate false together with defaultActivityId "-1" are the extras a draft reopen
        // sends.
        assertFalse(edit.getBooleanExtra("editOrCreate", true));
        assertEquals("-1", edit.getStringExtra("defaultActivityId"));
        // The editor gets the whole draft through the re-edit cache, so the local id and the cover
        // title must both survive the copy.
        StampModel reEdit = StampCacheUtil.getStampReEditData();
        assertEquals("draft-1", reEdit.getLocalStampId());
        assertEquals("Harbour at dusk", reEdit.getStampGroupModelList().get(0).getStampCoverModel().getTitle());
    }

    @Test
    public void aLongPressDeletesTheDraftFromTheDevice() {
        StampCacheUtil.addStampCache(draft("draft-a", "Old town"));
        StampCacheUtil.addStampCache(draft("draft-b", "Night market"));
        MainGroupActivity main = mineSignedOut();
        RecyclerView list = openDrafts(main);

        // Finds the row by title rather than by position, so the test does not rely on the order
        // of the two drafts.
        StampViews.row(list, StampViews.rowTitled(list, "Old town")).findViewById(R.id.stamp_convert_sdv).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Gives the delete and the list refresh 100 ms to run on the main looper before the
        // checks.
        Host.idleFor(100);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, StampViews.rowTitled(list, "Night market"));
        // The delete must reach the device cache itself, not only the adapter: one draft is left,
        // and draft-a can no longer be found.
        assertEquals(1, StampCacheUtil.getStampCache().size());
        assertNull(StampCacheUtil.getStampCacheByLocalId("draft-a"));
        // The main screen's counter follows the deletion without being reopened.
        assertEquals("1", ((TextView) main.findViewById(R.id.drafts_stamps_num_tv)).getText().toString());
    }
}
