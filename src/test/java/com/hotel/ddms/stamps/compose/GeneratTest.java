/*
 * Drives the link-to-stamp generator against the test server: sign in as the hotel account, reach
 * the generator from the main screen, then work its generate button, category grid and paste
 * control. Each test seeds the clipboard before openGenerator, since the first test shows the url
 * field already filled from it when the screen opens. Results are read from toasts, the queue of
 * started activities, the preview cache and the server's own record of the saved stamp. The
 * Screens rule resets the app's registries before each test and closes opened screens after it.
 */
package com.hotel.ddms.stamps.compose;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.GeneratActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.GeneratHelpFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A hotel account pastes a web link, picks categories and has the server make a
 * stamp of it, which opens in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Replaces the primary clip with plain text. An empty string still leaves a clip, only with
     * empty text.
     */
    private static void clipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The token that sign-in stored in preferences. It prefixes the per-account rights keys and
     * authenticates the direct server call below.
     */
    private static String token() {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token");
    }

    /** The generator as a hotel account reaches it: main screen, "+", "generate". */
    private GeneratActivity openGenerator() {
        Host.signIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        MainGroupActivity main = screens.open(MainGroupActivity.class, null);
        // the mine tab learns the account's rights from the server
        Host.waitFor(() -> PreferencesUtils.getBoolean(main, token() + "access_is_master", false));
        main.findViewById(R.id.add_stamp_ll).performClick();
        // Idling lets the "+" menu appear before its generate view is looked up. The wait above,
        // for a true master flag, lets the next line expect that view to be visible.
        Host.idleFor(10);
        View generate = main.findViewById(R.id.generat_stamp_iv);
        assertEquals(View.VISIBLE, generate.getVisibility());
        generate.performClick();
        // openNext consumes the started intent and fails unless it names GeneratActivity, so the
        // generator runs with the intent the main screen built.
        GeneratActivity generator = screens.openNext(main, GeneratActivity.class);
        RecyclerView grid = ((SuperRecyclerView) generator.findViewById(R.id.category_srv)).getRecyclerView();
        // Four categories must be loaded before any test ticks positions 0 to 3.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        return generator;
    }

    private static void tickCategory(GeneratActivity generator, int position) {
        RecyclerView grid = ((SuperRecyclerView) generator.findViewById(R.id.category_srv)).getRecyclerView();
        Screens.row(grid, position).findViewById(R.id.generat_item_container).performClick();
    }

    @Test
    public void aLinkBecomesAStampThatOpensInThePreview() {
        clipboard("https://lake-hotel.example/summer-menu");
        GeneratActivity generator = openGenerator();
        EditText url = (EditText) generator.findViewById(R.id.url_et);
        // the copied link is already in the field
        assertEquals("https://lake-hotel.example/summer-menu", url.getText().toString());
        // Positions 0 and 2 are ticked. The server record below lists them, in this order, as
        // category ids "1" and "3".
        tickCategory(generator, 0);
        tickCategory(generator, 2);
        generator.findViewById(R.id.generat_bt).performClick();

        // The generator finishes once it has made the stamp. Only then are its started screens and
        // the preview cache read.
        Host.waitFor(generator::isFinishing);
        // started drains every intent the generator started, and the first must be the preview.
        assertEquals(StampPreviewActivity.class.getName(), Screens.started(generator).get(0));
        StampModel made = StampCacheUtil.getStampPreviewData();
        // The stamp is named after the link without its scheme.
        assertEquals("lake-hotel.example/summer-menu", made.getPhotoGalleryName());
        // the link is used up: the clipboard no longer offers it
        ClipboardManager clipboard = (ClipboardManager) generator.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Asks the server directly with the same token, so the checks cover what was stored and
        // not only what the app shows: status "0" and the two ticked categories.
        JsonObject saved = Host.server().call("photogallerys/details", "accessToken", token(),
                "photoGalleryId", made.getPhotoGalleryId()).getAsJsonObject("data");
        assertEquals("0", saved.get("photoGalleryStatus").getAsString());
        assertEquals(2, saved.getAsJsonArray("photoGalleryCategoryList").size());
        assertEquals("1", saved.getAsJsonArray("photoGalleryCategoryList").get(0).getAsJsonObject().get("categoryId").getAsString());
        assertEquals("3", saved.getAsJsonArray("photoGalleryCategoryList").get(1).getAsJsonObject().get("categoryId").getAsString());
    }

    @Test
    public void theGeneratorRefusesWhatItCannotUse() {
        // An empty clip leaves the url field blank for the first click.
        clipboard("");
        GeneratActivity generator = openGenerator();
        EditText url = (EditText) generator.findViewById(R.id.url_et);
        View generate = generator.findViewById(R.id.generat_bt);

        // The checks come in a fixed order, one toast per click: an empty field, then text that is
        // no link, then a link with no category ticked.
        generate.performClick();
        assertEquals(generator.getString(R.string.url_empty), ShadowToast.getTextOfLatestToast());
        url.setText("lake hotel menu");
        generate.performClick();
        assertEquals(generator.getString(R.string.url_failed), ShadowToast.getTextOfLatestToast());
        url.setText("https://lake-hotel.example/rooms");
        generate.performClick();
        assertEquals(generator.getString(R.string.category_empty), ShadowToast.getTextOfLatestToast());

        // three categories at most
        for (int i = 0; i < 4; i++) {
            tickCategory(generator, i);
        }
        // The fourth tick is refused with a toast, leaving rows 0 to 2 ticked and row 3 unticked.
        // The generator has not finished, so nothing was made.
        assertEquals(generator.getString(R.string.generat_stamp_category_max_3), ShadowToast.getTextOfLatestToast());
        RecyclerView grid = ((SuperRecyclerView) generator.findViewById(R.id.category_srv)).getRecyclerView();
        assertTrue(((CheckBox) Screens.row(grid, 2).findViewById(R.id.generat_category_cb)).isChecked());
        assertFalse(((CheckBox) Screens.row(grid, 3).findViewById(R.id.generat_category_cb)).isChecked());
        assertFalse(generator.isFinishing());
    }

    @Test
    public void pasteTakesOnlyALinkFromTheClipboard() {
        // Starting from an empty clip keeps the field blank, so the first paste finds nothing.
        clipboard("");
        GeneratActivity generator = openGenerator();
        EditText url = (EditText) generator.findViewById(R.id.url_et);
        View paste = generator.findViewById(R.id.paste_bt);

        paste.performClick();
        assertEquals(generator.getString(R.string.clipboard_null), ShadowToast.getTextOfLatestToast());
        clipboard("see you at the lake");
        paste.performClick();
        // Text that is not a link is refused and leaves the field as it was.
        assertEquals(generator.getString(R.string.clipboard_url_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", url.getText().toString());
        clipboard("http://lake-hotel.example/spa");
        paste.performClick();
        assertEquals("http://lake-hotel.example/spa", url.getText().toString());
        // Clear empties the field, whether it was typed or pasted.
        generator.findViewById(R.id.clear_bt).performClick();
        assertEquals("", url.getText().toString());

        generator.findViewById(R.id.copy_link_help_tv).performClick();
        // The help link must bring GeneratHelpFm to the top of the fragment registry, or top
        // fails.
        Screens.top(GeneratHelpFm.class);
    }
}
