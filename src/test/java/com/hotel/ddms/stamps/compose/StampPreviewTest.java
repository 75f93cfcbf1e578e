/*
 * Runs the editor's preview against the test server. A signed-in traveller composes a stamp, and
 * the preview button uploads it and saves it; the activity started from that intent is then opened
 * to publish the stamp. photogallerys/details is read back to check what the server stored before
 * and after publishing. The last two tests cover the paths where the editor sends nothing: a
 * visitor who is sent to log in, and a stamp that lacks a title, a category, a picture file or the
 * network, or is blocked by a send already marked as running.
 */
package com.hotel.ddms.stamps.compose;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.fragments.NetWorkErrorFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview and its own "publish": the editor uploads the pictures, saves the
 * stamp on the server unpublished and opens it in the preview, which publishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StampPreviewTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The token that sign-in left in preferences under access_token.
     */
    private static String token() {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token");
    }

    /**
     * Fetches the stored stamp with the signed-in token; the tests read its data object.
     */
    private static JsonObject details(String id) {
        return Host.server().call("photogallerys/details", "accessToken", token(), "photoGalleryId", id);
    }

    /** Waits for the editor to open the preview, and returns the intent it opened it with. */
    private static Intent previewOpened(Editor editor) {
        // Uploading runs in the background, so the test waits until an activity has been started,
        // then takes it off the queue so later peeks see only newer starts.
        Host.waitFor(() -> shadowOf(editor.activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(StampPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    @Test
    public void thePreviewSavesTheStampUnpublishedWithItsUploadedPictures() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("p1.jpg"), Screens.picture("p2.png"));
        editor.titled("Two lake pictures").categorised();
        // One tap on the public row; the extras and the server record below both expect "0" after
        // it.
        editor.tap(editor.indexOf(Editor.PUBLIC), R.id.stamp_ispublic_rl);
        editor.activity.findViewById(R.id.preview_tv).performClick();

        Intent preview = previewOpened(editor);
        String id = preview.getStringExtra("stampId");
        assertEquals("0", preview.getStringExtra("stampIsPublic"));
        // The cover travels as JSON in the stampCover extra. Its real image URL must name a file
        // the server holds, which shows the cover was uploaded.
        StampCoverModel cover = new Gson().fromJson(preview.getStringExtra("stampCover"), StampCoverModel.class);
        assertNotNull(Host.server().getFile(cover.getRealImageUrl()));

        JsonObject saved = details(id).getAsJsonObject("data");
        // Status "0" means saved but not published; publishing happens only from the preview.
        assertEquals("0", saved.get("photoGalleryStatus").getAsString());
        assertEquals("Two lake pictures", saved.get("photoGalleryName").getAsString());
        assertEquals("0", saved.get("photoGalleryIsPublic").getAsString());
        assertEquals("1", saved.getAsJsonArray("photoGalleryCategoryList").get(0).getAsJsonObject().get("categoryId").getAsString());
        JsonArray blocks = saved.getAsJsonArray("photoGalleryBlockList");
        // Two pictures give two blocks, and each block's image path must name an uploaded file.
        assertEquals(2, blocks.size());
        for (int i = 0; i < 2; i++) {
            assertNotNull(Host.server().getFile(blocks.get(i).getAsJsonObject().get("blockImagePath").getAsString()));
        }
    }

    @Test
    public void theStampIsPublishedFromItsPreview() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("publish.jpg"));
        editor.titled("Published from the preview").categorised();
        editor.activity.findViewById(R.id.preview_tv).performClick();
        Intent intent = previewOpened(editor);
        String id = intent.getStringExtra("stampId");

        // The preview is opened with the very intent the editor built, so it carries the stamp id
        // and cover.
        StampPreviewActivity preview = screens.open(StampPreviewActivity.class, intent);
        // the preview page (the server's H5 page of the stamp) has loaded
        StampPreviewFm page = Screens.fragment(preview, "StampPreviewFm");
        WebView web = page.webView.getWebView();
        // Reporting full progress to the web chrome client stands in for the page finishing. After
        // the idle, the publish button is expected to be visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Host.idleFor(500);
        View publish = preview.findViewById(R.id.make_stamp_tv);
        assertEquals(View.VISIBLE, publish.getVisibility());
        publish.performClick();
        // Publishing is asynchronous: the success toast marks its end, and after that the server
        // record has status "1" and a publish time.
        Host.waitFor(() -> preview.getString(R.string.published_successed).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = details(id).getAsJsonObject("data");
        assertEquals("1", saved.get("photoGalleryStatus").getAsString());
        assertTrue(!saved.get("photoGalleryPublishTime").getAsString().isEmpty());
    }

    @Test
    public void aVisitorIsAskedToLogInFirst() {
        // No one is signed in here, so the preview button asks for LoginActivity with request code
        // 1022 instead of uploading.
        Editor editor = Editor.open(screens, Screens.picture("visitor.jpg"));
        editor.titled("Not yet").categorised();
        editor.activity.findViewById(R.id.preview_tv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1022, login.requestCode);
    }

    @Test
    public void anIncompleteStampIsNotSent() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        String gone = Screens.picture("gone.jpg");
        Editor editor = Editor.open(screens, Screens.picture("stays.jpg"), gone);
        View preview = editor.activity.findViewById(R.id.preview_tv);

        // no title: the title is pointed at, nothing is sent
        preview.performClick();
        // Idling gives any background send time to start; none starts, because the missing title
        // is caught first.
        Host.idleFor(500);
        assertNull(shadowOf(editor.activity).peekNextStartedActivity());
        // no category
        editor.titled("Incomplete");
        preview.performClick();
        assertEquals(editor.activity.getString(R.string.select_stamp_category), ShadowToast.getTextOfLatestToast());
        // a picture whose file is gone is taken out, and the person has to send again
        editor.categorised();
        // The second picture's file is deleted after it was added. On the next send the editor
        // takes that row out with a toast, which leaves five rows.
        assertTrue(new File(gone).delete());
        preview.performClick();
        assertEquals(editor.activity.getString(R.string.delete_invalid_file), ShadowToast.getTextOfLatestToast());
        assertEquals("04236", editor.types());
        // without a network the error screen says so
        ConnectivityManager network = (ConnectivityManager) editor.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = network.getActiveNetworkInfo();
        // With no active network the editor shows NetWorkErrorFm. The saved network info is put
        // back so that the next step gets past this check.
        shadowOf(network).setActiveNetworkInfo(null);
        preview.performClick();
        Screens.top(NetWorkErrorFm.class);
        shadowOf(network).setActiveNetworkInfo(active);
        // while another stamp is being sent, none is started
        PreferencesUtils.putString(editor.activity, "com.hotel.stamp.services.stampId", "123");
        preview.performClick();
        assertEquals(editor.activity.getString(R.string.stamp_sending), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor.activity).peekNextStartedActivity());
    }
}
