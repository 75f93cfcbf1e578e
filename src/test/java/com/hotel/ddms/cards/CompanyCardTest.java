/*
 * Tests the hotel account's company card from the Mine tab: how it shows, its call, map and
 * website buttons, and editing it with a new logo, website check and map address. Each test signs
 * in as the hotel account before it starts, changes the card through the UI or the server, and
 * checks the result both on the server and on the cards screen. The after-hook writes the hotel's
 * usual card back to the server, so other test classes that read that card see the same values
 * whatever ran here. Album, crop and map screens are answered by handing result intents straight
 * to the main activity.
 */
package com.hotel.ddms.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.CardCompanySettingFm;
import com.hotel.ddms.fragments.CardFm;
import com.hotel.ddms.fragments.WebPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobScreens;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.MapAddressSelectTest;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.infrastructure.views.HWebView;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import apiserver.ApiServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business cards of a hotel ("master") account from the Mine tab: the company card with its
 * call, navigation and website buttons, and editing it, logo included.
 */
public class CompanyCardTest extends JobTest {
    /**
     * The signed-in main screen; it is rebuilt before every test.
     */
    private MainGroupActivity main;

    @Before
    public void signInAsTheHotel() {
        main = JobScreens.signInToMain(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
    }

    /** Puts the hotel's company card back as the seed has it, for the tests of other screens. */
    @After
    public void restoreTheSeedCard() {
        // Recreates the card with a single phone number and the usual logo, overwriting every
        // field a test here may have changed.
        Host.server().call("users/namecards/create", "accessToken", JobScreens.token(),
                "companyName", "Lakeside Hotel", "companyPhones", "057188886666",
                "companyAddress", "West Lake, Xihu, Hangzhou, Zhejiang", "companyAddressLat", "30.2460",
                "companyAddressLng", "120.1500", "companyLogo", "seed/logo.png",
                "companyHomePageUrl", "http://127.0.0.1/");
    }

    /** The company card as the server holds it now. */
    private static JsonObject companyCard() {
        // Read straight from the server with the app's token, independent of what any screen
        // shows.
        return Host.server().call("users/namecards/details", "accessToken", JobScreens.token())
                .getAsJsonObject("data").getAsJsonObject("companyNameCardDto");
    }

    private CardFm openCards() {
        // Opens the cards screen from the Mine tab's name-card row.
        main.findViewById(R.id.stamp_name_card_rl).performClick();
        CardFm cards = JobScreens.waitFragment(main, CardFm.class);
        // The company card row shows only after its data arrives, so tests that read it must wait.
        Host.waitFor(() -> cards.getView().findViewById(R.id.company_card_rl).getVisibility() == View.VISIBLE);
        return cards;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theCompanyCardShowsItsFieldsAndItsButtonsCallNavigateAndBrowse() {
        // Stores two phone numbers joined by a comma, so the call button has to offer a choice.
        Host.server().call("users/namecards/create", "accessToken", JobScreens.token(),
                "companyName", "Lakeside Hotel", "companyPhones", "057188886666,13800000001",
                "companyAddress", "West Lake, Xihu, Hangzhou, Zhejiang", "companyAddressLat", "30.2460",
                "companyAddressLng", "120.1500", "companyLogo", "seed/logo.png",
                "companyHomePageUrl", "http://127.0.0.1/");
        View card = openCards().getView();
        assertEquals("Lakeside Hotel", text(card, R.id.company_name_tv));
        assertEquals("057188886666,13800000001", text(card, R.id.company_phone_tv));
        assertEquals("West Lake, Xihu, Hangzhou, Zhejiang", text(card, R.id.company_address_tv));
        // The introduction row stays hidden because this card has no description.
        assertEquals(View.GONE, card.findViewById(R.id.company_info_tv).getVisibility());

        // Two numbers: the second one chosen is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        card.findViewById(R.id.company_one_touch_call_tv).performClick();
        MaterialDialog numbers = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        android.widget.ListView list = numbers.getListView();
        // Clicks position 1, the second number, so the call must use the number after the comma.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        card.findViewById(R.id.company_click_navigation_tv).performClick();
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Checked by prefix only: the geo URI starts with the card's latitude and longitude and
        // may carry more after them.
        assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("geo:30.2460,120.1500"));

        card.findViewById(R.id.company_website_tv).performClick();
        WebPreviewFm site = JobScreens.waitFragment(main, WebPreviewFm.class);
        WebView web = ((HWebView) site.getView().findViewById(R.id.h_webview)).getWebView();
        assertEquals("http://127.0.0.1/", shadowOf(web).getLastLoadedUrl());
    }

    /** A picture chosen in the album and cropped square, as the picker and crop screens answer. */
    private void pickAndCropLogo(CardCompanySettingFm editor) throws Exception {
        // An 80 by 60 PNG stands as the album picture; it is not square, so the editor has to send
        // it to crop.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        editor.getView().findViewById(R.id.company_logo_rl).performClick();
        // The album picker is started for a result; the test answers it directly instead of
        // running that screen.
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picked.getAbsolutePath());
        // The picker returns its chosen paths under the select_result extra, here a list of one.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is expected to write to the Uri the editor put in EXTRA_OUTPUT, so the
        // test writes its square JPEG to that path itself.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Gives the editor time to handle the crop result before the form is saved.
        Host.idleFor(200);
    }

    @Test
    public void anEditedCompanyCardIsSavedWithItsNewLogoAndShownOnTheCards() throws Exception {
        String oldLogo = companyCard().get("companyLogo").getAsString();
        CardFm cards = openCards();
        cards.getView().findViewById(R.id.company_card_rl).performClick();
        CardCompanySettingFm editor = JobScreens.waitFragment(main, CardCompanySettingFm.class);
        View form = editor.getView();
        assertEquals(companyCard().get("companyName").getAsString(), text(form, R.id.company_name_et));

        // nanoTime modulo 10000 adds a suffix from 0 to 9999, so the new name differs from the
        // stored one and the check cannot pass on old data.
        String name = "Lakeside Hotel " + System.nanoTime() % 10000;
        ((EditText) form.findViewById(R.id.company_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.company_contact_et)).setText("057188886666");
        ((EditText) form.findViewById(R.id.company_contact_et1)).setText("13800000001");
        ((EditText) form.findViewById(R.id.company_website_et)).setText("http://lakeside.example/");
        ((EditText) form.findViewById(R.id.company_introduction_et)).setText("Rooms over the water.");
        pickAndCropLogo(editor);
        form.findViewById(R.id.bottom_container).performClick();

        Host.waitFor(() -> JobScreens.fragment(main, CardCompanySettingFm.class) == null);
        JsonObject saved = companyCard();
        assertEquals(name, saved.get("companyName").getAsString());
        // The two contact fields are saved as one value joined by a comma, the same form the card
        // test above reads back.
        assertEquals("057188886666,13800000001", saved.get("companyPhones").getAsString());
        assertEquals("http://lakeside.example/", saved.get("companyHomePageUrl").getAsString());
        assertEquals("Rooms over the water.", saved.get("companyDescription").getAsString());
        String logo = saved.get("companyLogo").getAsString();
        assertNotEquals(oldLogo, logo);
        byte[] stored = Host.server().getFile(logo);
        assertNotNull(stored);
        // The stored file's first byte is the JPEG start marker, so the server kept the cropped
        // JPEG and not the PNG that was picked.
        assertEquals((byte) 0xFF, stored[0]);
        // The cards screen reloads with the saved card.
        Host.waitFor(() -> name.equals(text(cards.getView(), R.id.company_name_tv)));
        assertEquals("057188886666,13800000001", text(cards.getView(), R.id.company_phone_tv));
    }

    @Test
    public void aWebsiteThatIsNotAnAddressIsRefusedAndNothingIsSaved() {
        String before = companyCard().get("companyHomePageUrl").getAsString();
        openCards().getView().findViewById(R.id.company_card_rl).performClick();
        CardCompanySettingFm editor = JobScreens.waitFragment(main, CardCompanySettingFm.class);
        ((EditText) editor.getView().findViewById(R.id.company_website_et)).setText("lakeside hotel");
        editor.getView().findViewById(R.id.bottom_container).performClick();
        Host.idleFor(500);

        assertEquals(main.getString(R.string.company_website_error), ShadowToast.getTextOfLatestToast());
        // The editor stays open, which shows the save stopped before any server call.
        assertTrue(editor.isAdded());
        assertEquals(before, companyCard().get("companyHomePageUrl").getAsString());
    }

    @Test
    public void theCompanyAddressIsPickedOnTheMapAndALongPressClearsIt() {
        openCards().getView().findViewById(R.id.company_card_rl).performClick();
        CardCompanySettingFm editor = JobScreens.waitFragment(main, CardCompanySettingFm.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        editor.getView().findViewById(R.id.company_address_rl).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MapAddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        MapAddressSelectActivity map = JobScreens.open(MapAddressSelectActivity.class, pick);
        // Shows places near the card's coordinates on the map; tapping index 1 picks the second
        // place, whose expected name and latitude follow.
        MapAddressSelectTest.nearbyPlacesAround(map, 30.2460, 120.1500);
        Intent picked = MapAddressSelectTest.tapPlace(map, 1);
        // The map's own result code is handed back together with the intent tapPlace returned, as
        // the system would deliver them.
        shadowOf(main).receiveResult(pick, shadowOf(map).getResultCode(), picked);
        Host.idleFor(200);
        assertEquals("Broken Bridge", text(editor.getView(), R.id.company_address_tv));
        editor.getView().findViewById(R.id.bottom_container).performClick();
        Host.waitFor(() -> JobScreens.fragment(main, CardCompanySettingFm.class) == null);
        assertEquals("Broken Bridge", companyCard().get("companyAddress").getAsString());
        assertEquals(30.2590, companyCard().get("companyAddressLat").getAsDouble(), 1e-6);

        CardFm cards = JobScreens.fragment(main, CardFm.class);
        Host.waitFor(() -> "Broken Bridge".equals(text(cards.getView(), R.id.company_address_tv)));
        cards.getView().findViewById(R.id.company_card_rl).performClick();
        editor = JobScreens.waitFragment(main, CardCompanySettingFm.class);
        editor.getView().findViewById(R.id.company_address_rl).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.address), text(editor.getView(), R.id.company_address_tv));
        editor.getView().findViewById(R.id.bottom_container).performClick();
        Host.waitFor(() -> JobScreens.fragment(main, CardCompanySettingFm.class) == null);
        // The placeholder is not sent: a cleared address is saved on the server as an empty
        // string.
        assertEquals("", companyCard().get("companyAddress").getAsString());
        // With no address, the cards screen hides the address row.
        Host.waitFor(() -> cards.getView().findViewById(R.id.company_address_tv).getVisibility() == View.GONE);
    }
}
