/*
 * Checks the favourite folder grid, FavoriteImageTypeFm, reached by tapping favorite_image_rl on
 * the main screen. Each test signs in a fresh account, so the server starts with no folders. The
 * grid always keeps a create tile at index 0, so real folders start at index 1. serverFolders
 * reads folder names back from the server, giving a check that does not depend on what the grid
 * shows.
 */
package com.hotel.ddms.favourites;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.FavoriteTypeCreateFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.JobScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Favourite folders: the folder grid reached from the Mine tab, creating a folder from
 * its "+" tile and deleting one in select mode.
 */
public class FavouriteFoldersTest extends JobTest {
    private MainGroupActivity main;

    @Before
    public void signIn() {
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
    }


    /**
     * Waiting for more than zero items is enough here because the create tile is always present,
     * even with no folders.
     */
    private FavoriteImageTypeFm openFolders() {
        main.findViewById(R.id.favorite_image_rl).performClick();
        FavoriteImageTypeFm folders = JobScreens.waitFragment(main, FavoriteImageTypeFm.class);
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return folders;
    }

    private List<String> serverFolders() {
        JsonObject reply = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(),
                "pageNum", "1", "pageSize", "50");
        List<String> names = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("list")) {
            names.add(e.getAsJsonObject().get("categoryName").getAsString());
        }
        return names;
    }

    @Test
    public void createTileMakesAFolderThatTheGridThenShows() {
        FavoriteImageTypeFm folders = openFolders();
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        // A new account has no folder: the grid holds only the create tile.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.create_favorite),
                ((TextView) JobScreens.row(grid, 0).findViewById(R.id.favorite_type_default_image_tv)).getText().toString());

        // Tapping the create tile's image opens the folder-create screen instead of a folder.
        JobScreens.row(grid, 0).findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteTypeCreateFm create = JobScreens.waitFragment(main, FavoriteTypeCreateFm.class);
        ((EditText) create.getView().findViewById(R.id.favorite_name_et)).setText("Lakes");
        create.getView().findViewById(R.id.common_menu_tv).performClick();

        // Two tiles means the create tile plus the new "Lakes" folder at index 1.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(main.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertNull(JobScreens.fragment(main, FavoriteTypeCreateFm.class));
        assertEquals("Lakes", ((TextView) JobScreens.row(grid, 1).findViewById(R.id.favorite_type_name_tv)).getText().toString());
        // A new folder shows a picture count of "0" followed by the favorite_num suffix.
        assertEquals("0" + main.getString(R.string.favorite_num),
                ((TextView) JobScreens.row(grid, 1).findViewById(R.id.favorite_type_total_tv)).getText().toString());
        assertTrue(serverFolders().contains("Lakes"));
    }

    @Test
    public void aBlankFolderNameIsRefusedAndNothingIsSaved() {
        FavoriteImageTypeFm folders = openFolders();
        JobScreens.row(JobScreens.list(folders.getView(), R.id.super_srv), 0)
                .findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteTypeCreateFm create = JobScreens.waitFragment(main, FavoriteTypeCreateFm.class);
        ((EditText) create.getView().findViewById(R.id.favorite_name_et)).setText("   ");
        create.getView().findViewById(R.id.common_menu_tv).performClick();
        // Gives any request time to run, so that the empty server list below means nothing was
        // saved rather than not saved yet.
        Host.idleFor(500);

        assertEquals(main.getString(R.string.none_favorite_name), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isAdded());
        assertTrue(serverFolders().isEmpty());
    }

    @Test
    public void selectModeDeletesTheTappedFolderAfterConfirming() {
        // Two folders plus the create tile give three tiles, with "Old trips" at index 1 and
        // "Keep" at index 2.
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Old trips");
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "Keep");
        FavoriteImageTypeFm folders = openFolders();
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Entering select mode turns the menu label into cancel and shows a delete mark on each
        // folder tile.
        folders.getView().findViewById(R.id.common_select_menu_rl).performClick();
        assertEquals(main.getString(R.string.cancel),
                ((TextView) folders.getView().findViewById(R.id.common_menu_tv)).getText().toString());
        assertEquals(android.view.View.VISIBLE, JobScreens.row(grid, 1).findViewById(R.id.delete_favorite_type_iv).getVisibility());
        assertEquals("Old trips", ((TextView) JobScreens.row(grid, 1).findViewById(R.id.favorite_type_name_tv)).getText().toString());
        // In select mode, tapping a folder asks for confirmation instead of opening it; the
        // positive button deletes it.
        JobScreens.row(grid, 1).findViewById(R.id.favorite_type_image_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // After the delete, "Keep" moves up to index 1, and the server holds only that folder.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Keep", ((TextView) JobScreens.row(grid, 1).findViewById(R.id.favorite_type_name_tv)).getText().toString());
        List<String> left = serverFolders();
        assertEquals(1, left.size());
        assertEquals("Keep", left.get(0));
    }
}
