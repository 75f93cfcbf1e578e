/*
 * Tests the personal business card of a fresh account that has none yet: creating it with an
 * address picked on the map, clearing that address before the first save, and rejecting a
 * malformed e-mail. Each test signs in a new account, opens the cards screen and then the personal
 * card editor, and reads the saved card back from the server. personalCard returns null while no
 * card exists, which is how the e-mail test proves nothing was saved.
 */
package com.hotel.ddms.cards;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.CardFm;
import com.hotel.ddms.fragments.CardPersonalSettingFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobScreens;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.MapAddressSelectTest;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal business card of an account that has none yet, its address picked on the map,
 * and the e-mail rule.
 */
public class PersonalCardTest extends JobTest {
    /**
     * The signed-in main screen of this test's new account.
     */
    private MainGroupActivity main;

    @Before
    public void signIn() {
        // A new account for every test, so each one starts with no personal card and no company
        // card.
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
    }

    private static JsonObject personalCard() {
        JsonObject data = Host.server().call("users/namecards/details", "accessToken", JobScreens.token())
                .getAsJsonObject("data");
        // Gives null when the details reply has no personal card, either because the key is
        // missing or because its value is JSON null.
        return data.has("userNameCardDto") && data.get("userNameCardDto").isJsonObject()
                ? data.getAsJsonObject("userNameCardDto") : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The cards screen (no company card for a traveller) and the personal card's editor. */
    private CardPersonalSettingFm editPersonalCard() {
        main.findViewById(R.id.stamp_name_card_rl).performClick();
        CardFm cards = JobScreens.waitFragment(main, CardFm.class);
        // Waits for the empty-card placeholder, which shows only after the card details load for
        // an account with no card.
        Host.waitFor(() -> cards.getView().findViewById(R.id.personal_empty_rl).getVisibility() == View.VISIBLE);
        // An ordinary account has no company card, so its row stays hidden.
        assertEquals(View.GONE, cards.getView().findViewById(R.id.company_card_rl).getVisibility());
        cards.getView().findViewById(R.id.personal_card_rl).performClick();
        return JobScreens.waitFragment(main, CardPersonalSettingFm.class);
    }

    /** Taps the form's address row and picks the first place near the map's fix. */
    private void pickTheFirstPlaceOnTheMap(View form) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        form.findViewById(R.id.personal_address_rl).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MapAddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The editor marks the request as a personal address, which tells it apart from the
        // company editor's request.
        assertEquals("personal", pick.getStringExtra("changeType"));
        MapAddressSelectActivity map = JobScreens.open(MapAddressSelectActivity.class, pick);
        MapAddressSelectTest.nearbyPlacesAround(map, 30.2460, 120.1500);
        // Picks index 0, the first place near the coordinates, whose name is
        // MapAddressSelectTest.FIRST_PLACE.
        Intent picked = MapAddressSelectTest.tapPlace(map, 0);
        shadowOf(main).receiveResult(pick, shadowOf(map).getResultCode(), picked);
        // Gives the editor time to handle the map result before the label is read.
        Host.idleFor(200);
        assertEquals(MapAddressSelectTest.FIRST_PLACE, text(form, R.id.personal_address_tv));
    }

    @Test
    public void aNewPersonalCardWithAnAddressFromTheMapIsSavedAndShown() {
        CardPersonalSettingFm editor = editPersonalCard();
        View form = editor.getView();
        ((EditText) form.findViewById(R.id.personal_name_et)).setText("Mei Traveller");
        ((EditText) form.findViewById(R.id.personal_contact_et)).setText("13912345678");
        ((EditText) form.findViewById(R.id.personal_email_et)).setText("mei@example.com");

        pickTheFirstPlaceOnTheMap(form);

        form.findViewById(R.id.bottom_container).performClick();
        Host.waitFor(() -> JobScreens.fragment(main, CardPersonalSettingFm.class) == null);
        JsonObject saved = personalCard();
        assertEquals("Mei Traveller", saved.get("userName").getAsString());
        assertEquals("13912345678", saved.get("userPhoneNumber").getAsString());
        assertEquals("mei@example.com", saved.get("userEmail").getAsString());
        assertEquals(MapAddressSelectTest.FIRST_PLACE, saved.get("userAddress").getAsString());
        // The picked place's coordinates are saved as strings, so they are parsed before comparing
        // with a small tolerance.
        assertEquals(30.2461, Double.parseDouble(saved.get("userAddressLat").getAsString()), 1e-6);
        assertEquals(120.1502, Double.parseDouble(saved.get("userAddressLng").getAsString()), 1e-6);

        CardFm cards = JobScreens.fragment(main, CardFm.class);
        // The cards screen reloads after the editor closes, so the test waits for the name before
        // checking the other fields.
        Host.waitFor(() -> "Mei Traveller".equals(text(cards.getView(), R.id.personal_name_tv)));
        assertEquals("mei@example.com", text(cards.getView(), R.id.personal_email_tv));
        assertEquals(MapAddressSelectTest.FIRST_PLACE, text(cards.getView(), R.id.personal_address_tv));
    }

    @Test
    public void anAddressFromTheMapThatIsDeletedBeforeTheFirstSaveIsNotSaved() {
        CardPersonalSettingFm editor = editPersonalCard();
        View form = editor.getView();
        ((EditText) form.findViewById(R.id.personal_name_et)).setText("Mei Traveller");

        pickTheFirstPlaceOnTheMap(form);

        form.findViewById(R.id.personal_address_rl).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.address), text(form, R.id.personal_address_tv));
        form.findViewById(R.id.bottom_container).performClick();
        Host.waitFor(() -> JobScreens.fragment(main, CardPersonalSettingFm.class) == null);
        JsonObject saved = personalCard();
        assertEquals("Mei Traveller", saved.get("userName").getAsString());
        // The card is still created with its name, but the cleared address is saved as an empty
        // string rather than as the picked place.
        assertEquals("", saved.get("userAddress").getAsString());
    }

    @Test
    public void anEmailThatIsNotAnAddressIsRefusedAndNothingIsSaved() {
        CardPersonalSettingFm editor = editPersonalCard();
        ((EditText) editor.getView().findViewById(R.id.personal_name_et)).setText("Mei");
        ((EditText) editor.getView().findViewById(R.id.personal_email_et)).setText("mei at example");
        editor.getView().findViewById(R.id.bottom_container).performClick();
        Host.idleFor(500);

        assertEquals(main.getString(R.string.input_email), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isAdded());
        // No card was created on the server, so the rejected save never reached it.
        assertNull(personalCard());
    }
}
