/*
 * Checks the pictures inside a favourite folder and the favourites search. Setup makes a single
 * folder "Seen" on the server and files two seeded pictures in it, Lake first and Bund second. The
 * folder grid therefore has two tiles (the create tile and "Seen"), and the folder itself shows
 * three rows: one day header and then both pictures, newest first. Tests open a picture full
 * screen, delete selected pictures, and hand a selection to the travel guide editor. They also
 * search by place and folder name, and check how pictures without an address or a place are
 * handled. serverPictures reads back what the server still holds.
 */
package com.hotel.ddms.favourites;

import com.hotel.ddms.host.Offline;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.FavoriteCheckBigImageFm;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageSearchFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.JobScreens;
import com.huaerlala.cu.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The pictures of a favourite folder and the favourites search: browse by day, view one
 * full screen with where it was taken, delete the selected ones, hand a selection on to a new
 * travel guide.
 */
public class FavouritePicturesTest extends JobTest {
    private static final String LAKE = "A morning on West Lake";
    private static final String BUND = "Night lights on the Bund";

    private MainGroupActivity main;
    private String lakePicture;
    private String bundPicture;
    private String folder;

    @Before
    public void folderWithTwoPictures() {
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Seen");
        // The account has only this one folder, so item 0 of the list is "Seen".
        folder = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("categoryId").getAsString();
        lakePicture = JobScreens.seedPicture(LAKE);
        bundPicture = JobScreens.seedPicture(BUND);
        // Lake is filed before Bund, so newest-first order puts Bund at row 1 and Lake at row 2,
        // below the header.
        Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", folder, "resourceId", lakePicture);
        Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", folder, "resourceId", bundPicture);
    }


    private FavoriteImageTypeFm openFolders() {
        // Two tiles: the create tile and "Seen".
        return openFolders(2);
    }

    /** The folder grid, with the "new folder" tile and the given number of tiles in all. */
    private FavoriteImageTypeFm openFolders(int tiles) {
        main.findViewById(R.id.favorite_image_rl).performClick();
        FavoriteImageTypeFm folders = JobScreens.waitFragment(main, FavoriteImageTypeFm.class);
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        // Waits for an exact tile count, so a test that makes one more folder must pass 3.
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == tiles);
        return folders;
    }

    /** Opens the folder "Seen" from the folder grid and waits for its pictures. */
    private RecyclerView openFolder() {
        FavoriteImageTypeFm folders = openFolders();
        // Row 0 is the create tile, so row 1 is "Seen".
        JobScreens.row(JobScreens.list(folders.getView(), R.id.super_srv), 1)
                .findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteImageFm folder = JobScreens.waitFragment(main, FavoriteImageFm.class);
        RecyclerView grid = JobScreens.list(folder.getView(), R.id.super_srv);
        // Three rows: one day header and the two pictures.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        return grid;
    }

    private List<String> serverPictures() {
        // The keyword "a" appears in both seeded pictures' addresses as shown in these tests, so
        // the reply is expected to list every picture still kept.
        JsonObject reply = Host.server().call("favourite/search/all", "accessToken", JobScreens.token(), "keyword", "a");
        List<String> ids = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("favouriteImageList")) {
            // blockId is the same id that seedPicture returned, so the ids compare directly with
            // lakePicture.
            ids.add(e.getAsJsonObject().get("blockId").getAsString());
        }
        return ids;
    }

    @Test
    public void aFolderShowsItsPicturesUnderTheDayTheyWereKeptAndOneOpensFullScreen() {
        RecyclerView grid = openFolder();
        FavoriteImageFm folder = JobScreens.fragment(main, FavoriteImageFm.class);
        assertEquals("Seen", ((TextView) folder.getView().findViewById(R.id.title_tv)).getText().toString());
        // One day header (the day the server kept them), then the newest picture first.
        String kept = Host.server().call("favourite/list", "accessToken", JobScreens.token(), "id", this.folder,
                "pageNum", "1").getAsJsonArray("list").get(0).getAsJsonObject().get("createTime").getAsString();
        // The header text is the server's createTime of the newest picture passed through
        // DateUtils.dateFormat; both were filed together, so there is a single header.
        assertEquals(DateUtils.dateFormat(kept),
                ((TextView) JobScreens.row(grid, 0)).getText().toString());
        assertEquals(View.VISIBLE, folder.getView().findViewById(R.id.submit_rl).getVisibility());

        // Row 2 is the Lake picture; its full-screen caption starts with take_pic_on followed by
        // its address.
        JobScreens.row(grid, 2).findViewById(R.id.item_container).performClick();
        FavoriteCheckBigImageFm big = JobScreens.waitFragment(main, FavoriteCheckBigImageFm.class);
        String shown = ((TextView) big.getView().findViewById(R.id.show_take_time_and_address_tv)).getText().toString();
        assertTrue(shown, shown.startsWith(main.getString(R.string.take_pic_on) + "West Lake, Xihu, Hangzhou, Zhejiang"));
        // "1/1" shows that the viewer holds only the tapped picture, not the whole folder.
        assertEquals("1/1", ((TextView) big.getView().findViewById(R.id.page_index_show)).getText().toString());
        assertTrue(Offline.REGEOCODE.isEmpty());
    }

    @Test
    public void selectedPicturesAreDeletedFromTheFolderAfterConfirming() {
        RecyclerView grid = openFolder();
        FavoriteImageFm folder = JobScreens.fragment(main, FavoriteImageFm.class);
        // Newest first: the Bund picture is at 1.
        JobScreens.row(grid, 1).findViewById(R.id.favorite_image_select_rl).performClick();
        // Delete asks for confirmation first; after it, the grid drops to 2 rows (header plus
        // Lake), and the server keeps only lakePicture.
        folder.getView().findViewById(R.id.delete_favorite_image_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Host.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        List<String> left = serverPictures();
        assertEquals(1, left.size());
        assertEquals(lakePicture, left.get(0));
    }

    @Test
    public void makingATravelGuideNeedsASelectionThenOpensTheEditorWithIt() {
        RecyclerView grid = openFolder();
        FavoriteImageFm folder = JobScreens.fragment(main, FavoriteImageFm.class);
        // With nothing selected, the travel guide button shows least_select_one_pic and opens no
        // editor.
        folder.getView().findViewById(R.id.make_travel_guide_tv).performClick();
        assertEquals(main.getString(R.string.least_select_one_pic), ShadowToast.getTextOfLatestToast());
        assertNull(JobScreens.fragment(main, TravelGuideEditFm.class));

        // "Select all" marks both pictures, not the day header.
        folder.getView().findViewById(R.id.common_menu).performClick();
        // After select all, the same menu shows select_all_no, which undoes the selection.
        assertEquals(main.getString(R.string.select_all_no),
                ((TextView) folder.getView().findViewById(R.id.common_menu_tv)).getText().toString());
        folder.getView().findViewById(R.id.make_travel_guide_tv).performClick();
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        assertNotNull(editor);
        // The editor opens in its make state with the two selected pictures.
        assertEquals(main.getString(R.string.make),
                ((TextView) editor.getView().findViewById(R.id.make_guide_tv)).getText().toString());
    }

    @Test
    public void searchFindsPicturesByPlaceAndFoldersByNameAndDeletesTheSelectedOnes() {
        FavoriteImageTypeFm folders = openFolders();
        // The menu on the folder grid opens the favourites search.
        folders.getView().findViewById(R.id.common_menu).performClick();
        FavoriteImageSearchFm search = JobScreens.waitFragment(main, FavoriteImageSearchFm.class);
        EditText word = (EditText) search.getView().findViewById(R.id.search_et);
        RecyclerView results = JobScreens.list(search.getView(), R.id.super_srv);

        word.setText("bund");
        // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Row 0 holds the matching folders (none), then one row a picture.
        Host.waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals("The Bund, Huangpu, Shanghai",
                ((TextView) JobScreens.row(results, 1).findViewById(R.id.favorite_image_address_tv)).getText().toString());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.submit_rl).getVisibility());

        // Unlike deletion in a folder, deletion here runs with no confirmation dialog; results
        // drop to 1 (the folder row) and the server keeps one picture.
        JobScreens.row(results, 1).findViewById(R.id.favorite_image_select_rl).performClick();
        search.getView().findViewById(R.id.delete_favorite_image_tv).performClick();
        Host.waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverPictures().size());

        // "see" finds the folder "Seen", and "bund" found "The Bund", so matching ignores case.
        word.setText("see");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matching folders sit in a nested list inside result row 0, and each one shows its name
        // in the address view.
        RecyclerView found = JobScreens.list(JobScreens.row(results, 0), R.id.show_stamp_list_srv);
        Host.waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals("Seen", ((TextView) JobScreens.row(found, 0).findViewById(R.id.favorite_image_address_tv)).getText().toString());
        // Tapping a found folder opens it, titled with the folder's name.
        JobScreens.row(found, 0).findViewById(R.id.favorite_image_select_rl).performClick();
        FavoriteImageFm folder = JobScreens.waitFragment(main, FavoriteImageFm.class);
        assertEquals("Seen", ((TextView) folder.getView().findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aPictureWithNoAddressIsNamedByTheMapServiceAndOneWithNoPlaceMakesNoGuide() {
        // A stamp of this account: a picture taken in Paris with no address, one with no place.
        JsonObject stamp = Host.server().call("photogallerys/save", "accessToken", JobScreens.token(),
                "photoGalleryStatus", "1", "photoGalleryName", "Paris walk", "photoGalleryTemplateId", "1",
                "photoGalleryCoverImagePath", "seed/logo.png", "photoGalleryCategory", "2",
                "photoGalleryBlockList", "[{\"blockType\":\"1\",\"blockImagePath\":\"seed/logo.png\","
                        + "\"blockImageLat\":\"48.8584\",\"blockImageLng\":\"2.2945\"},"
                        + "{\"blockType\":\"1\",\"blockImagePath\":\"seed/splash.png\"}]");
        // The reply gives each new block its blockId, which is used below to file both pictures in
        // the "Paris" folder.
        JsonArray blocks = stamp.getAsJsonObject("data").getAsJsonArray("photoGalleryBlockList");
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Paris");
        // "Seen" came first, so "Paris" is item 1 of the list and tile 2 of the grid.
        String paris = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list").get(1).getAsJsonObject().get("categoryId").getAsString();
        for (JsonElement b : blocks) {
            Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", paris,
                    "resourceId", b.getAsJsonObject().get("blockId").getAsString());
        }

        FavoriteImageTypeFm folders = openFolders(3);
        JobScreens.row(JobScreens.list(folders.getView(), R.id.super_srv), 2)
                .findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteImageFm folder = JobScreens.waitFragment(main, FavoriteImageFm.class);
        RecyclerView grid = JobScreens.list(folder.getView(), R.id.super_srv);
        // One header plus two pictures; row 2 is the Paris picture, which has coordinates but no
        // address.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Newest first: the picture with no place, then the Paris one.
        JobScreens.row(grid, 2).findViewById(R.id.item_container).performClick();
        FavoriteCheckBigImageFm big = JobScreens.waitFragment(main, FavoriteCheckBigImageFm.class);
        TextView where = (TextView) big.getView().findViewById(R.id.show_take_time_and_address_tv);
        // The address arrives later from the map service, so the test waits for the caption
        // instead of reading it at once.
        Host.waitFor(() -> where.getText().toString().startsWith(main.getString(R.string.take_pic_on) + "Eiffel Tower, Paris, France "));
        assertTrue(Offline.REGEOCODE.isEmpty());
        // Pops the full-screen view so that the folder grid is in front again.
        main.getSupportFragmentManager().popBackStackImmediate();

        // Selecting only the picture with no place makes the guide button refuse with
        // please_select_image_have_address and open no editor.
        JobScreens.row(grid, 1).findViewById(R.id.favorite_image_select_rl).performClick();
        folder.getView().findViewById(R.id.make_travel_guide_tv).performClick();
        assertEquals(main.getString(R.string.please_select_image_have_address), ShadowToast.getTextOfLatestToast());
        assertNull(JobScreens.fragment(main, TravelGuideEditFm.class));
    }
}
