/*
 * Tests StampEditActivity while it builds a new stamp. Each test opens the editor through
 * Editor.open with one or more picture files from Screens. It then reads the rows back as data(),
 * as row views, and as types(), a string of one digit per row: for two pictures, "042236" is cover
 * 0, categories 4, pictures 2 and 2, cards 3 and public 6. Row positions change as pictures are
 * added or taken out, so each tap names a position that matches the types string at that moment.
 * Drafts are checked through StampCacheUtil, and several tests reach the local server through
 * Host. The camera test registers its own media-store provider so it can learn where the photo is
 * meant to go.
 */
package com.hotel.ddms.stamps.compose;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.StampEditFm;
import com.hotel.ddms.models.StampPicModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import apiserver.ApiServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing a new stamp in the editor: the cover takes the server's first template,
 * pictures are added from the album or the camera and taken out again, and every change is kept
 * as a local draft.
 */
@RunWith(RobolectricTestRunner.class)
public class StampEditTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Scans every cached draft and matches on the title of its first group's cover, so each draft
     * is expected to start with a cover group. It returns null when nothing matches, which the
     * callers assert against.
     */
    private static StampModel draftTitled(String title) {
        List<StampModel> drafts = StampCacheUtil.getStampCache();
        for (StampModel d : drafts) {
            if (title.equals(d.getStampGroupModelList().get(0).getStampCoverModel().getTitle())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aNewStampIsComposedAndKeptAsADraft() {
        String first = Screens.picture("first.jpg");
        String second = Screens.picture("second.png");
        // Opening with two pictures gives one picture row per file, after the cover and categories
        // rows.
        Editor editor = Editor.open(screens, first, second);
        // cover (first template, first picture), categories, the pictures, cards, public
        assertEquals("042236", editor.types());
        // The cover takes template "1", the first template the server lists.
        assertEquals("1", editor.data().get(0).getStampCoverModel().getTemplateId());
        assertEquals(first, editor.data().get(0).getStampCoverModel().getSdCardPath());
        assertEquals(second, editor.data().get(3).getStampPicModel().getSdCardPath());

        ((EditText) editor.row(0).findViewById(R.id.title_et)).setText("Lake walk in May");
        // Saving a draft shows save_done, and the draft can then be found by the title just typed.
        editor.activity.findViewById(R.id.save_draft_tv).performClick();
        assertEquals(editor.activity.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());
        StampModel draft = draftTitled("Lake walk in May");
        assertNotNull(draft);
        // Six groups, one for each row of "042236".
        assertEquals(6, draft.getStampGroupModelList().size());

        // leaving keeps what was written, and says so
        ((EditText) editor.row(0).findViewById(R.id.title_et)).setText("Lake walk in early May");
        // Back saves automatically, shows save_auto_stamp, and finishes the activity.
        editor.activity.findViewById(R.id.common_back).performClick();
        assertEquals(editor.activity.getString(R.string.save_auto_stamp), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.activity.isFinishing());
        assertNotNull(draftTitled("Lake walk in early May"));
    }

    @Test
    public void theTitleStopsAt84Characters() {
        Editor editor = Editor.open(screens, Screens.picture("title.jpg"));
        EditText title = (EditText) editor.row(0).findViewById(R.id.title_et);
        StringBuilder text = new StringBuilder();
        // "lake " is five characters, so 18 of them give 90 characters, six more than the field
        // keeps.
        while (text.length() < 90) {
            text.append("lake ");
        }
        title.setText(text);
        // The field cuts the text to 84 characters and shows title_too_long.
        assertEquals(84, title.getText().length());
        assertEquals(editor.activity.getString(R.string.title_too_long), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesFromTheAlbumGoInBelowTheRowAndCanBeTakenOut() {
        String first = Screens.picture("one.jpg");
        Editor editor = Editor.open(screens, first, Screens.picture("two.jpg"));
        // "album" under the first picture (row 2)
        editor.tap(2, R.id.add_from_album_ll);
        ShadowActivity.IntentForResult pick = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The album now allows 98 picks with two pictures already in the stamp, against 100 from
        // the chooser.
        assertEquals(98, pick.intent.getIntExtra("max_select_count", 0));
        String added = Screens.picture("three.jpg");
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Screens.picked(added));
        // The new picture takes row 3, straight under the tapped row 2, turning "042236" into
        // "0422236".
        assertEquals("0422236", editor.types());
        assertEquals(added, editor.data().get(3).getStampPicModel().getSdCardPath());

        // out again, down to the last picture, which stays
        editor.tap(4, R.id.delete_this_iv);
        editor.tap(3, R.id.delete_this_iv);
        assertEquals("04236", editor.types());
        // Taking out the only picture left is refused with least_one_pic, and the picture stays in
        // row 2.
        editor.tap(2, R.id.delete_this_iv);
        assertEquals(editor.activity.getString(R.string.least_one_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(first, editor.data().get(2).getStampPicModel().getSdCardPath());
        // the draft follows
        assertEquals(5, StampCacheUtil.getStampCache().get(0).getStampGroupModelList().size());
    }

    @Test
    public void webPPicturesPickedInTurnEachKeepTheirOwnJpegCopy() {
        Editor editor = Editor.open(screens, Screens.picture("base.jpg"));
        editor.tap(2, R.id.add_from_album_ll);
        ShadowActivity.IntentForResult pick = shadowOf(editor.activity).getNextStartedActivityForResult();
        // Screens.picture is given a colour here, so the picture's content can be told apart after
        // conversion.
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Screens.picked(Screens.picture("red.webp", Color.RED)));
        String red = editor.data().get(3).getStampPicModel().getSdCardPath();
        editor.tap(2, R.id.add_from_album_ll);
        pick = shadowOf(editor.activity).getNextStartedActivityForResult();
        // The second pick is inserted under row 2 as well, pushing the red copy down to row 4.
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Screens.picked(Screens.picture("green.webp", Color.GREEN)));

        // Each WebP file gets its own JPEG copy, so the green copy has a path different from the
        // red one.
        assertNotEquals(red, editor.data().get(3).getStampPicModel().getSdCardPath());
        assertEquals(red, editor.data().get(4).getStampPicModel().getSdCardPath());
        int pixel = BitmapFactory.decodeFile(red).getPixel(10, 10);
        // The bounds leave room for JPEG compression shifting the colour a little; the hex value
        // is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    /**
     * The phone's media store as it treats an app built for the support library 28 era: it takes
     * the file path (_data) of a new picture, which Robolectric's own media provider refuses as
     * Android 10 does for newer apps.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Holds the values of the latest insert, where the editor's chosen file path (_data) can
         * be read back.
         */
        ContentValues last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            last = values;
            // Answers each insert with the given URI plus "1".
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The editor only inserts here, so the remaining operations return null or zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoFromTheCameraGoesInBelowTheRow() {
        LegacyMediaStore media = new LegacyMediaStore();
        // Registered under the media store's authority so the editor's insert reaches this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        Editor editor = Editor.open(screens, Screens.picture("camera1.jpg"));
        // no camera app on the phone
        editor.tap(1, R.id.add_from_camera_ll);
        assertEquals(editor.activity.getString(R.string.msg_no_camera), ShadowToast.getTextOfLatestToast());

        // A ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a camera app for
        // the second tap.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.tap(1, R.id.add_from_camera_ll);
        ShadowActivity.IntentForResult shot = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes its photo where the editor asked
        String output = media.last.getAsString(MediaStore.Images.Media.DATA);
        // Renaming a prepared picture to the asked-for path takes the place of the camera writing
        // it; renameTo returns false if the move fails.
        assertTrue(new File(Screens.picture("shot.jpg")).renameTo(new File(output)));
        // The result carries no data intent, so the editor must take the photo from the path it
        // stored before starting the camera.
        shadowOf(editor.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("042236", editor.types());
        // The photo goes in straight under the categories row that was tapped, ahead of
        // camera1.jpg.
        assertEquals(output, editor.data().get(2).getStampPicModel().getSdCardPath());
    }

    @Test
    public void theCoverPictureIsChangedFromTheAlbum() {
        Editor editor = Editor.open(screens, Screens.picture("cover1.jpg"));
        editor.tap(0, R.id.show_cover_sdv);
        ShadowActivity.IntentForResult pick = shadowOf(editor.activity).getNextStartedActivityForResult();
        // The cover picker allows one picture only.
        assertEquals(1, pick.intent.getIntExtra("max_select_count", 0));
        String cover = Screens.picture("cover2.png");
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Screens.picked(cover));
        assertEquals(cover, editor.data().get(0).getStampCoverModel().getSdCardPath());
        // Changing the cover replaces its path without adding a row.
        assertEquals("04236", editor.types());
    }

    @Test
    public void aPhotoShowsWhenAndWhereItWasTaken() {
        // Screens.photo writes the given latitude, longitude and time into the picture's EXIF
        // data.
        Editor editor = Editor.open(screens, Screens.photo("paris.jpg", 48.8584, 2.2945, "2019:05:04 10:30:00"));
        StampGroupModel photo = editor.data().get(2);
        // picX holds the latitude and picY the longitude, both stored as strings.
        assertEquals(48.8584, Double.parseDouble(photo.getStampPicModel().getPicX()), 0.0001);
        assertEquals(2.2945, Double.parseDouble(photo.getStampPicModel().getPicY()), 0.0001);
        // the place is looked up once, through the map proxy outside AMap's coverage
        Host.waitFor(() -> "Eiffel Tower, Paris, France".equals(photo.getStampPicModel().getAddress()));
        TextView time = (TextView) editor.row(2).findViewById(R.id.show_take_time_tv);
        // The EXIF form "2019:05:04 10:30:00" is shown with dashes in the date.
        assertEquals("2019-05-04 10:30:00", time.getText().toString());
        assertEquals("Eiffel Tower, Paris, France",
                ((TextView) editor.row(2).findViewById(R.id.show_take_address_tv)).getText().toString());
    }

    @Test
    public void picturesFromTheFavouritesGoInBelowTheRow() {
        screens.signedIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        // The token the sign-in stored in preferences is used for the server calls below.
        String token = PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token");
        // a favourite folder holding a picture of a published stamp
        String name = "Picks " + System.nanoTime() % 1000000;
        Host.server().call("favourite/category/save", "accessToken", token, "categoryName", name);
        String folder = null;
        // The folder list is asked for up to 1000 entries, so the new folder is found by name. If
        // no entry matches, folder stays null.
        for (JsonElement f : Host.server().call("favourite/category/list", "accessToken", token,
                "pageNum", "1", "pageSize", "1000").getAsJsonArray("list")) {
            if (name.equals(f.getAsJsonObject().get("categoryName").getAsString())) {
                folder = f.getAsJsonObject().get("categoryId").getAsString();
            }
        }
        JsonObject seed = Host.server().call("home/photogallerys/searchPhotoGallery", "keyWord", "A morning on West Lake",
                "pageNum", "1").getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject block = null;
        for (JsonElement b : seed.getAsJsonArray("photoGalleryBlockList")) {
            // Keeps the first block of type "1" in the seeded stamp and ignores later ones.
            if (block == null && "1".equals(b.getAsJsonObject().get("blockType").getAsString())) {
                block = b.getAsJsonObject();
            }
        }
        // Saves that block into the new folder, so the folder holds one picture of a published
        // stamp.
        Host.server().call("favourite/save", "accessToken", token, "id", folder, "resourceId", block.get("blockId").getAsString());

        Editor editor = Editor.open(screens, Screens.picture("fav.jpg"));
        editor.tap(2, R.id.add_favorites_image_ll);
        FavoriteImageTypeFm folders = Screens.top(FavoriteImageTypeFm.class);
        RecyclerView tiles = ((SuperRecyclerView) folders.getView().findViewById(R.id.super_srv)).getRecyclerView();
        // The folder tiles load from the server after the fragment opens, so the test waits until
        // the list has items.
        Host.waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = Screens.row(tiles, i);
            // Opens the tile whose name is the folder created above.
            if (name.equals(((TextView) tile.findViewById(R.id.favorite_type_name_tv)).getText().toString())) {
                tile.findViewById(R.id.favorite_type_image_rl).performClick();
                break;
            }
        }
        FavoriteImageFm pictures = Screens.top(FavoriteImageFm.class);
        RecyclerView grid = ((SuperRecyclerView) pictures.getView().findViewById(R.id.super_srv)).getRecyclerView();
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View pick = Screens.row(grid, i).findViewById(R.id.favorite_image_select_rl);
            // Clicks the first picture that has a select control; entries without one are skipped.
            if (pick != null) {
                pick.performClick();
                break;
            }
        }
        // Confirms the choice, which should return to the editor fragment.
        pictures.getView().findViewById(R.id.make_travel_guide_tv).performClick();
        Screens.top(StampEditFm.class);

        assertEquals("042236", editor.types());
        StampPicModel picked = editor.data().get(3).getStampPicModel();
        // The picture keeps the block's server path as its real path and the block's address.
        assertEquals(block.get("blockImagePath").getAsString(), picked.getRealPath());
        assertEquals(block.get("blockImageAddress").getAsString(), picked.getAddress());
    }

    @Test
    public void thePublicSwitchStillTogglesAfterAPictureIsTakenOut() {
        Editor editor = Editor.open(screens, Screens.picture("left.jpg"), Screens.picture("right.jpg"));
        // The switch's shown state is read first, so the test does not depend on the default.
        boolean shownPublic = ((Switch) editor.rowOf(Editor.PUBLIC).findViewById(R.id.stamp_ispublic_s)).isChecked();
        editor.tap(3, R.id.delete_this_iv);
        assertEquals("04236", editor.types());
        // The public row moves up one position once a picture is gone, so its index is looked up
        // again.
        editor.tap(editor.indexOf(Editor.PUBLIC), R.id.stamp_ispublic_rl);
        // isPublic is 1 when the switch is checked, so a switch first shown checked must now hold
        // 0.
        assertEquals(shownPublic ? 0 : 1, editor.data().get(editor.indexOf(Editor.PUBLIC)).getIsPublic());
        assertEquals(!shownPublic, ((Switch) editor.rowOf(Editor.PUBLIC).findViewById(R.id.stamp_ispublic_s)).isChecked());
    }
}
