/*
 * Drives the editor's publish button through to the server. Each test signs in through the Screens
 * rule, builds a stamp with Editor, clicks publish, and then runs the upload service by hand with
 * runUpload, because Robolectric only records a service start and does not run it. The outcome is
 * read in three places: the main screen's banner and toasts, the pending-id preference together
 * with the draft cache, and the server's own list through mine. The order of calls matters, since
 * runUpload fails its assertion unless publish has already recorded a StampService start.
 */
package com.hotel.ddms.stamps.compose;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.services.StampService;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Publish" hands the stamp to the background upload, whose progress and
 * outcome show in a banner on the main screen; an upload cut off is taken up again when the app
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StampPublishTest {
    /**
     * Preference key holding the local id of the draft that waits for upload. It is read back
     * through pref, which gives "" once the key is cleared.
     */
    private static final String PENDING = "com.hotel.stamp.services.stampId";

    /**
     * Rule shared by every test here; it opens screens, signs in and closes screens between steps.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Reads a string preference of the running application, defaulting to "", so a cleared key and
     * a missing key look the same to the assertions.
     */
    private static String pref(String key) {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Runs the upload service the app started last, as the system would. */
    private static void runUpload() {
        // Each call to getNextStartedService consumes one recorded start. The loop therefore skips
        // any other services started earlier and stops at the first StampService start, failing as
        // soon as the record runs out.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the upload was not started", start);
        } while (!StampService.class.getName().equals(start.getComponent().getClassName()));
        // Builds the IntentService from the captured start intent and drives it through create and
        // a single start command with flags 0 and start id 1, so each call runs exactly one
        // upload.
        Robolectric.buildIntentService(StampService.class, start).create().startCommand(0, 1);
    }

    /** Waits for the banner to say the stamp is out. */
    private static void published(MainGroupActivity main) {
        // The tip text view inside the banner; both its visibility and its text must match before
        // the wait ends.
        TextView tip = (TextView) main.findViewById(R.id.stamp_send_tip_tv);
        Host.waitFor(() -> tip.getVisibility() == View.VISIBLE
                && main.getString(R.string.stamp_send_success).equals(tip.getText().toString()));
    }

    /** The signed-in user's published stamp with that title, as the server lists it. */
    private static JsonObject mine(String title) {
        // Asks for page 1 with a page size of 100. A stamp that falls beyond the first 100 entries
        // would come back as not found.
        JsonObject list = Host.server().call("photogallerys/list", "accessToken", pref("access_token"),
                "pageNum", "1", "pageSize", "100");
        // Linear search by the exact title; the first match wins, so duplicate titles on the
        // account would hide later ones.
        for (JsonElement e : list.getAsJsonArray("list")) {
            if (title.equals(e.getAsJsonObject().get("photoGalleryName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // A null result is what the tests use to show that a stamp has not reached the server yet.
        return null;
    }

    @Test
    public void aStampIsPublishedInTheBackgroundWithItsProgressOnTheMainScreen() {
        MainGroupActivity main = screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("out1.jpg"), Screens.picture("out2.jpg"));
        editor.titled("Sent in the background").categorised();
        editor.activity.findViewById(R.id.make_stamp_tv).performClick();
        // the editor closes at once; the draft waits for the upload under its local id
        assertTrue(editor.activity.isFinishing());
        // The publish click stores the draft's local id under PENDING; this id is the only handle
        // for finding the draft later.
        String local = pref(PENDING);
        assertNotNull(StampCacheUtil.getStampCacheByLocalId(local));

        // Runs the upload only after the editor has closed, as a real background start would.
        runUpload();
        View banner = main.findViewById(R.id.stamp_upload_ll);
        Host.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        published(main);
        // Once the success text shows, the banner's progress bar must read its full value of 100.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.stamp_send_pb)).getProgress());

        JsonObject stamp = mine("Sent in the background");
        assertNotNull(stamp);
        // Two pictures went in, so the server must list two blocks. The second block's image path
        // must also resolve to a stored file.
        JsonArray blocks = stamp.getAsJsonArray("photoGalleryBlockList");
        assertEquals(2, blocks.size());
        assertNotNull(Host.server().getFile(blocks.get(1).getAsJsonObject().get("blockImagePath").getAsString()));
        // the draft and the pending upload are gone
        assertEquals("", pref(PENDING));
        assertNull(StampCacheUtil.getStampCacheByLocalId(local));

        // the banner opens the stamp with its share panel
        banner.performClick();
        // Clicking the banner starts the preview screen from the main activity; the stamp data
        // travels through the preview cache, not through the intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StampPreviewActivity.class.getName(), open.getComponent().getClassName());
        StampModel shown = StampCacheUtil.getStampPreviewData();
        assertEquals(stamp.get("photoGalleryId").getAsString(), shown.getPhotoGalleryId());
        // Opening from the banner marks the preview to pop its share panel at once.
        assertTrue(shown.isAutoShowShare());
        // and goes away by itself
        Host.idleFor(5000);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aPictureLostBeforeItsUploadIsLeftOutAndSaid() {
        MainGroupActivity main = screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        String lost = Screens.picture("lost.jpg");
        Editor editor = Editor.open(screens, Screens.picture("kept.jpg"), lost);
        editor.titled("One picture made it").categorised();
        editor.activity.findViewById(R.id.make_stamp_tv).performClick();
        // The file is deleted after publish has handed off and before the service runs, so it goes
        // missing only at upload time.
        assertTrue(new File(lost).delete());

        runUpload();
        // The missing picture raises a toast, but the upload still goes on to finish; the server
        // then keeps one block, not two.
        Host.waitFor(() -> main.getString(R.string.stamp_send_upload_image_section_error).equals(ShadowToast.getTextOfLatestToast()));
        published(main);
        assertEquals(1, mine("One picture made it").getAsJsonArray("photoGalleryBlockList").size());
    }

    @Test
    public void anUploadCutOffIsTakenUpAgainWhenTheAppStarts() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("again.jpg"));
        editor.titled("Taken up again").categorised();
        editor.activity.findViewById(R.id.make_stamp_tv).performClick();
        // the app is closed before the upload ran
        assertEquals(StampService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedService().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screens.closeAll();
        // Nothing has run yet, so the server must not know the stamp.
        assertNull(mine("Taken up again"));

        // Opening the main screen with no extras must be enough to start the upload again from the
        // pending preference.
        MainGroupActivity main = screens.open(MainGroupActivity.class, null);
        runUpload();
        published(main);
        assertNotNull(mine("Taken up again"));
        // After the resumed upload succeeds, the pending key is cleared just as it is in the
        // normal path.
        assertEquals("", pref(PENDING));
    }

    @Test
    public void theDraftRecordsEachUploadedPictureSoAResendSkipsIt() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("once.jpg"));
        editor.titled("Uploaded once").categorised();
        editor.activity.findViewById(R.id.make_stamp_tv).performClick();
        // Captured before the screens close, since the preference is the only record of which
        // draft this is.
        String local = pref(PENDING);
        // no main screen hears the outcome, so the draft stays on the device
        screens.closeAll();
        runUpload();
        // With no main screen open, the server listing is the only sign that the upload has
        // finished.
        Host.waitFor(() -> mine("Uploaded once") != null);
        StampModel draft = StampCacheUtil.getStampCacheByLocalId(local);
        // The cover's uploaded address is written back into the cached draft, which is what lets a
        // later resend leave that picture out.
        assertNotNull(draft.getStampGroupModelList().get(0).getStampCoverModel().getRealImageUrl());
    }

    @Test
    public void aPictureThatIsNoImageIsLeftOutAndSaid() throws Exception {
        MainGroupActivity main = screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        String broken = Screens.picture("broken.jpg");
        Editor editor = Editor.open(screens, Screens.picture("whole.jpg"), broken);
        editor.titled("One picture was no image").categorised();
        editor.activity.findViewById(R.id.make_stamp_tv).performClick();
        // Overwrites the picture with plain text after publish, so the file still exists but can
        // no longer be decoded as an image.
        Files.write(new File(broken).toPath(), "not an image".getBytes("UTF-8"));

        runUpload();
        Host.waitFor(() -> main.getString(R.string.stamp_send_upload_image_section_error).equals(ShadowToast.getTextOfLatestToast()));
        published(main);
        // As with a deleted file, the upload finishes with the broken picture left out, and one
        // block remains.
        assertEquals(1, mine("One picture was no image").getAsJsonArray("photoGalleryBlockList").size());
    }
}
