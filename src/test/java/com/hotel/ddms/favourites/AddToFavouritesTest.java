/*
 * Checks that favouriting a picture from the stamp preview page opens the folder chooser and files
 * the picture on the test server. Setup signs in a fresh account, seeds one picture titled LAKE
 * and finds its row in the feed on the main screen. It then starts StampPreviewActivity from the
 * intent that the click recorded. Each test calls the page's JavaScript bridge directly to open
 * FavoriteImageAddToFavoriteFm, then works its folder list and buttons. Results are checked in the
 * views and by asking Host.server() directly. Folders are made on the server before the chooser
 * opens, so the chooser's first load already lists them.
 */
package com.hotel.ddms.favourites;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.fragments.FavoriteImageAddToFavoriteFm;
import com.hotel.ddms.fragments.FavoriteTypeCreateFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.JobScreens;
import com.infrastructure.views.HWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keeping a picture of a stamp in a favourite folder: the stamp page's favourite button (its
 * script calls favouriteParams) opens the folder chooser, where a folder is picked or made.
 */
public class AddToFavouritesTest extends JobTest {
    /**
     * The same title is used to seed the picture and to find its row in the feed.
     */
    private static final String LAKE = "A morning on West Lake";

    private MainGroupActivity main;
    private StampPreviewActivity page;
    /**
     * Id returned by seedPicture; it is passed to the bridge as the image id and is expected back
     * in the addFavourite URL.
     */
    private String picture;

    @Before
    public void openTheStampPage() {
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
        picture = JobScreens.seedPicture(LAKE);
        // The find tab lists the stamp; its cover opens the stamp page.
        RecyclerView feed = JobScreens.list(main.getWindow().getDecorView(), R.id.show_stamp_list_srv);
        // The scan below starts at index 1, so row 0 is never checked, and the feed needs at least
        // two rows before scanning.
        Host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++) {
            TextView title = (TextView) JobScreens.row(feed, i).findViewById(R.id.stamp_title_tv);
            if (title != null && LAKE.equals(title.getText().toString())) {
                JobScreens.row(feed, i).findViewById(R.id.stamp_convert_sdv).performClick();
                // Stops at the first row whose title matches; if none matches nothing is clicked
                // and the intent check below fails.
                break;
            }
        }
        // Under Robolectric the click only records the intent; JobScreens.open is what actually
        // builds the preview activity from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StampPreviewActivity.class.getName(), next.getComponent().getClassName());
        page = JobScreens.open(StampPreviewActivity.class, next);
    }


    /**
     * Waits for the preview fragment on every call, so it still works after other fragments are
     * pushed on the page, and unwraps the plain WebView from HWebView.
     */
    private WebView web() {
        StampPreviewFm fm = JobScreens.waitFragment(page, StampPreviewFm.class);
        return ((HWebView) fm.getView().findViewById(R.id.h_webview)).getWebView();
    }

    /** What the stamp page's script does when the heart under a picture is tapped. */
    private void tapHeart(String imageId, String isFavourited) throws Exception {
        // Looks up the object the page registered under "androidTourWay"; this name must match the
        // one the page uses, or the lookup finds nothing.
        Object bridge = shadowOf(web()).getJavascriptInterface("androidTourWay");
        Method m = bridge.getClass().getMethod("favouriteParams", String.class, String.class);
        // Reflection with setAccessible lets the test call favouriteParams even when the bridge
        // class is not public, just as the page's script would.
        m.setAccessible(true);
        m.invoke(bridge, imageId, isFavourited);
    }

    /**
     * Counts only the first page of the folder's pictures, which is enough for the one or two
     * pictures these tests store.
     */
    private int picturesIn(String folderId) {
        JsonObject reply = Host.server().call("favourite/list", "accessToken", JobScreens.token(), "id", folderId,
                "pageNum", "1");
        return reply.getAsJsonArray("list").size();
    }

    @Test
    public void thePictureIsKeptInTheChosenFolder() throws Exception {
        // Two folders in creation order; the server list's item 1 ("Food") is expected at row 1 of
        // the chooser as well.
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Lakes");
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Food");
        String food = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list").get(1).getAsJsonObject().get("categoryId").getAsString();

        // Passing "false" as the favourited flag is the case that opens the chooser.
        tapHeart(picture, "false");
        FavoriteImageAddToFavoriteFm chooser = JobScreens.waitFragment(page, FavoriteImageAddToFavoriteFm.class);
        RecyclerView folders = JobScreens.list(chooser.getView(), R.id.super_srv);
        Host.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        assertEquals("Food", ((TextView) JobScreens.row(folders, 1).findViewById(R.id.favorite_type_name_tv)).getText().toString());

        // Saving with no folder ticked does nothing.
        chooser.getView().findViewById(R.id.submit_rl).performClick();
        // After 300 ms with nothing ticked, the chooser must still be attached, showing that the
        // submit click was ignored.
        Host.idleFor(300);
        assertTrue(chooser.isAdded());

        // Ticking row 1 ("Food") and submitting closes the chooser; the server then holds exactly
        // one picture in that folder.
        JobScreens.row(folders, 1).findViewById(R.id.item_container).performClick();
        chooser.getView().findViewById(R.id.submit_rl).performClick();
        Host.waitFor(() -> JobScreens.fragment(page, FavoriteImageAddToFavoriteFm.class) == null);
        assertEquals(page.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, picturesIn(food));
        // The page is told, so its heart turns red.
        assertEquals("javascript:addFavourite(" + JobScreens.token() + "," + picture + ")", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void aFolderMadeFromTheChooserIsListedThereAtOnce() throws Exception {
        // A fresh account has no folders, so the chooser's list starts empty.
        tapHeart(picture, "false");
        FavoriteImageAddToFavoriteFm chooser = JobScreens.waitFragment(page, FavoriteImageAddToFavoriteFm.class);
        RecyclerView folders = JobScreens.list(chooser.getView(), R.id.super_srv);
        // Lets the empty list finish loading before the create screen is opened, so the later
        // count of 1 comes from the reload.
        Host.idleFor(500);

        chooser.getView().findViewById(R.id.image_add_to_favorite_tv).performClick();
        FavoriteTypeCreateFm create = JobScreens.waitFragment(page, FavoriteTypeCreateFm.class);
        ((EditText) create.getView().findViewById(R.id.favorite_name_et)).setText("Mornings");
        create.getView().findViewById(R.id.common_menu_tv).performClick();

        // The same RecyclerView from the chooser is watched, so the new folder must appear in
        // place while the create screen closes.
        Host.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 1);
        assertNull(JobScreens.fragment(page, FavoriteTypeCreateFm.class));
        assertEquals("Mornings", ((TextView) JobScreens.row(folders, 0).findViewById(R.id.favorite_type_name_tv)).getText().toString());
    }

    @Test
    public void aFolderTickedAfterTheListIsReloadedIsTheOnlyOneThePictureGoesTo() throws Exception {
        // "Lakes" is made first and "Food" second; made keeps that order for the per-folder checks
        // at the end.
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Lakes");
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Food");
        JsonArray made = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list");
        tapHeart(picture, "false");
        FavoriteImageAddToFavoriteFm chooser = JobScreens.waitFragment(page, FavoriteImageAddToFavoriteFm.class);
        RecyclerView folders = JobScreens.list(chooser.getView(), R.id.super_srv);
        Host.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        // Ticks "Food" before the list is reloaded.
        JobScreens.row(folders, 1).findViewById(R.id.item_container).performClick();

        chooser.getView().findViewById(R.id.image_add_to_favorite_tv).performClick();
        FavoriteTypeCreateFm create = JobScreens.waitFragment(page, FavoriteTypeCreateFm.class);
        ((EditText) create.getView().findViewById(R.id.favorite_name_et)).setText("Mornings");
        create.getView().findViewById(R.id.common_menu_tv).performClick();
        // Three rows once "Mornings" is added; row 0 is still "Lakes".
        Host.waitFor(() -> folders.getAdapter().getItemCount() == 3);
        assertEquals("Lakes", ((TextView) JobScreens.row(folders, 0).findViewById(R.id.favorite_type_name_tv)).getText().toString());
        // Only "Lakes" is ticked after the reload, so the earlier tick on "Food" must not carry
        // over.
        JobScreens.row(folders, 0).findViewById(R.id.item_container).performClick();
        chooser.getView().findViewById(R.id.submit_rl).performClick();

        Host.waitFor(() -> JobScreens.fragment(page, FavoriteImageAddToFavoriteFm.class) == null);
        // Worked result: Lakes (made item 0) gets 1 picture and Food (made item 1) gets 0.
        assertEquals(1, picturesIn(made.get(0).getAsJsonObject().get("categoryId").getAsString()));
        assertEquals(0, picturesIn(made.get(1).getAsJsonObject().get("categoryId").getAsString()));
    }
}
