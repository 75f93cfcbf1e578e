/*
 * Tests for shipping addresses that drive the app's screens and check the results against the
 * server through Host.server(). The add, edit, default and delete tests make rows through the
 * forms or through save(), and read them back with find(). They then locate the same rows on
 * screen with rowOf(), which matches a row by the contact name that starts its text. Names carry a
 * time-based suffix, so rows left on the shared server by other runs rarely collide. setUp and
 * tearDown bracket every test with Steps.reset and Steps.closeAll.
 */
package com.hotel.ddms.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.fragments.AddressEditFm;
import com.hotel.ddms.fragments.ManageShippingAddressFm;
import com.hotel.ddms.host.Host;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shipping addresses, managed from the settings and chosen when goods are mailed: adding one with
 * the region wheels, editing, making it the default, deleting, and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    @Before
    public void setUp() {
        // Clears the app's fragment registry of screens an earlier test class left, so the screens
        // opened below are the only ones registered.
        Steps.reset();
    }

    @After
    public void tearDown() {
        // Destroys every screen this test opened and resets the test pay flag, whether the test
        // passed or failed.
        Steps.closeAll();
    }

    @Test
    public void anAddressAddedWithTheRegionWheelsIsSavedAndListed() {
        MainGroupActivity main = Steps.signedInMainScreen();
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, for example "Add 4217".
        String name = "Add " + System.nanoTime() % 100000;
        View form = Steps.openNewAddressForm(main);
        // Read after the form is open, because openNewAddressForm went through the manage list and
        // that list fragment stays under the form.
        ManageShippingAddressFm manage = Steps.fragment(main, ManageShippingAddressFm.class);
        ((EditText) form.findViewById(R.id.buyer_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.buyer_phone_et)).setText("13912345678");
        // The location field starts the wheel picker for a result; pickOnWheels opens that started
        // picker and delivers its result back to main.
        form.findViewById(R.id.buyer_location_tv).performClick();
        // Two items are given, so only the first two wheels turn (item 2 on the top wheel, item 1
        // on the second) and the third wheel is left as it is.
        Steps.pickOnWheels(main, 2, 1);
        // The chosen province and city are shown joined with no separator.
        assertEquals("ZhejiangNingbo", ((TextView) form.findViewById(R.id.buyer_location_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.buyer_address_et)).setText("8 Harbour Road");
        form.findViewById(R.id.save).performClick();

        // A successful save closes the form, so fragment() finding no AddressEditFm means the save
        // went through.
        Host.waitFor(() -> Steps.fragment(main, AddressEditFm.class) == null);
        assertEquals("Address saved", ShadowToast.getTextOfLatestToast());
        JsonObject saved = find(name);
        assertEquals("330000", saved.get("provinceId").getAsString());
        assertEquals("330200", saved.get("cityId").getAsString());
        assertEquals("8 Harbour Road", saved.get("address").getAsString());
        View row = rowOf(manage, name);
        // The list row shows the region text followed directly by the street address.
        assertEquals("ZhejiangNingbo8 Harbour Road", ((TextView) row.findViewById(R.id.buyer_address_tv)).getText().toString());
    }

    @Test
    public void anAddressIsEditedMadeTheDefaultAndDeleted() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String name = "Edit " + System.nanoTime() % 100000;
        // Created on the server, not through the form, so this test starts from an existing row
        // with known ids.
        save(name, "1 Old Street");
        // The list is opened after the save so that its first load already includes the new row.
        ManageShippingAddressFm manage = Steps.openManageAddresses(main);

        rowOf(manage, name).findViewById(R.id.edit_address_iv).performClick();
        Steps.settle();
        View form = Steps.fragment(main, AddressEditFm.class).getView();
        // The form loads the address asynchronously; waiting for the old street text means every
        // field has been filled.
        Host.waitFor(() -> "1 Old Street".equals(((EditText) form.findViewById(R.id.buyer_address_et)).getText().toString()));
        // The form shows the region of the ids that save() sends as "Beijing".
        assertEquals("Beijing", ((TextView) form.findViewById(R.id.buyer_location_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.buyer_address_et)).setText("2 New Street");
        form.findViewById(R.id.save).performClick();
        Host.waitFor(() -> Steps.fragment(main, AddressEditFm.class) == null);
        // The id is kept before deletion so that the server can be asked about it afterwards.
        String id = find(name).get("customerConsigneeId").getAsString();
        assertEquals("2 New Street", find(name).get("address").getAsString());

        // Setting the default is skipped when the server already reports the row as default, so
        // the dialog is only driven when it will appear.
        if (!"1".equals(find(name).get("isDefault").getAsString())) {
            rowOf(manage, name).findViewById(R.id.select_default_address_tv).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            Host.waitFor(() -> "1".equals(find(name).get("isDefault").getAsString()));
        }

        rowOf(manage, name).findViewById(R.id.delete_address_iv).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Before deleting, the dialog must ask with the confirm_delete text.
        assertEquals(main.getString(R.string.confirm_delete), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The server removal, the toast and the vanished row are each awaited separately, because
        // they arrive in that order on different turns of the looper.
        Host.waitFor(() -> find(name) == null);
        Host.waitFor(() -> "Address deleted".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> {
            Steps.settle();
            return visibleRowOf(manage, name) == null;
        });
        // Asking the server for the deleted id must now give code 404.
        assertEquals(404, Host.server().call("consignee/getConsigneeInfo", "accessToken", Steps.token(),
                "customerConsigneeId", id).get("code").getAsInt());
    }

    @Test
    public void theFormRefusesAMissingOrWrongFieldInOrder() {
        // Each save below is refused by the first check that fails, in order: name, phone, phone
        // format, region, street.
        MainGroupActivity main = Steps.signedInMainScreen();
        View form = Steps.openNewAddressForm(main);
        View save = form.findViewById(R.id.save);

        save.performClick();
        assertEquals(main.getString(R.string.please_input_buyer_name), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.buyer_name_et)).setText("Lin");
        save.performClick();
        assertEquals(main.getString(R.string.please_input_buyer_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.buyer_phone_et)).setText("12345");
        save.performClick();
        // "12345" is a phone that is present but has the wrong form, so the format check is
        // reached.
        assertEquals(main.getString(R.string.please_input_right_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.buyer_phone_et)).setText("13912345678");
        save.performClick();
        assertEquals(main.getString(R.string.please_input_province_city), ShadowToast.getTextOfLatestToast());
        // A missing region also starts the wheel picker for a result, besides showing the toast.
        assertEquals(SelectDataPickWheelActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Drains the same start from the plain started-activity queue too, so no leftover start
        // remains queued.
        shadowOf(main).getNextStartedActivity();
        ((TextView) form.findViewById(R.id.buyer_location_tv)).setText("Beijing");
        save.performClick();
        assertEquals(main.getString(R.string.please_input_address), ShadowToast.getTextOfLatestToast());
        // Even after the last refusal the form is still open.
        assertNotNull(Steps.fragment(main, AddressEditFm.class));
    }

    @Test
    public void theTenthAddressHidesTheAddButton() {
        // Uses the hotel account instead of the traveller, so this account's address count is what
        // the test fills up.
        Host.signIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        MainGroupActivity main = Steps.open(MainGroupActivity.class, null);
        // Tops the account up to 10 addresses: with 7 already stored it saves "Tenth 7", "Tenth 8"
        // and "Tenth 9", and with 10 or more it saves none.
        for (int i = list().size(); i < 10; i++) {
            save("Tenth " + i, i + " Full Street");
        }
        try {
            ManageShippingAddressFm manage = Steps.openManageAddresses(main);
            // The button is checked only once the adapter holds all 10 rows.
            Host.waitFor(() -> ((SuperRecyclerView) manage.getView().findViewById(R.id.super_srv)).getAdapter() != null
                    && ((SuperRecyclerView) manage.getView().findViewById(R.id.super_srv)).getAdapter().getItemCount() == 10);
            assertEquals(View.GONE, manage.getView().findViewById(R.id.add_new_address_bt).getVisibility());
        } finally {
            // list() is fetched again on each pass, so after a deletion the next entry moves into
            // index i; i-- makes the loop look at that index again.
            for (int i = 0; i < list().size(); i++) {
                JsonObject c = list().get(i).getAsJsonObject();
                if (c.get("contactName").getAsString().startsWith("Tenth ")) {
                    Host.server().call("consignee/deleteConsignee", "accessToken", Steps.token(),
                            "customerConsigneeId", c.get("customerConsigneeId").getAsString());
                    i--;
                }
            }
        }
    }

    @Test
    public void mailChoosesAnAddressFromTheList() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String name = "Pick " + System.nanoTime() % 100000;
        save(name, "3 Garden Lane");
        // The product id is passed as a string to ProductBuyTest.openBuy.
        ProductBuyActivity buy = ProductBuyTest.openBuy(main, "201");
        buy.findViewById(R.id.buyer_address_rl).performClick();
        Steps.settle();
        RecyclerView list = ((SuperRecyclerView) buy.findViewById(R.id.super_srv)).getRecyclerView();
        View row = null;
        // The loop has no bound of its own; it asks Steps.row, which waits, for rows in turn until
        // one whose name-and-phone text starts with the name turns up.
        for (int i = 0; row == null; i++) {
            View r = Steps.row(list, i);
            if (((TextView) r.findViewById(R.id.buyer_name_and_phone_tv)).getText().toString().startsWith(name)) {
                row = r;
            }
        }
        // Tapping the row selects it, and the menu button confirms the choice and returns to the
        // buy screen.
        row.findViewById(R.id.item_container).performClick();
        buy.findViewById(R.id.common_menu_tv).performClick();
        Steps.settle();
        // The buy screen shows the name, two spaces, the phone that save() used and a line break,
        // and the text ends with the street.
        assertTrue(Steps.text(buy, R.id.select_address_tv).startsWith(name + "  13912345678\n"));
        assertTrue(Steps.text(buy, R.id.select_address_tv).endsWith("3 Garden Lane"));
    }

    private static View rowOf(ManageShippingAddressFm manage, String name) {
        // Settles on every try, so that list loads and layouts posted to the looper get the chance
        // to run before the row is searched for again.
        Host.waitFor(() -> {
            Steps.settle();
            return visibleRowOf(manage, name) != null;
        });
        return visibleRowOf(manage, name);
    }

    /**
     * Only children the RecyclerView has attached are searched, so a row scrolled out of view is
     * not found and null is returned.
     */
    private static View visibleRowOf(ManageShippingAddressFm manage, String name) {
        RecyclerView list = ((SuperRecyclerView) manage.getView().findViewById(R.id.super_srv)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView who = list.getChildAt(i).findViewById(R.id.buyer_name_and_phone_tv);
            // The space after the name keeps "Add 12" from matching a row for "Add 123".
            if (who != null && who.getText().toString().startsWith(name + " ")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void save(String name, String address) {
        // Every address made here has the same phone and the same province and city ids.
        Host.server().call("consignee/saveConsignee", "accessToken", Steps.token(), "contactName", name,
                "contactMobile", "13912345678", "provinceId", "110000", "cityId", "110100", "address", address);
    }

    private static JsonArray list() {
        return Host.server().call("consignee/listConsignee", "accessToken", Steps.token()).getAsJsonArray("list");
    }

    /**
     * Gives back the first row whose contactName equals the name exactly, or null when the server
     * list has none.
     */
    private static JsonObject find(String name) {
        JsonArray all = list();
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (name.equals(c.get("contactName").getAsString())) {
                return c;
            }
        }
        return null;
    }
}
