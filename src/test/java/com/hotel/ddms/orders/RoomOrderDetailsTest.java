/*
 * Drives RoomOrderDetailsActivity for room orders that the local server books directly, as the
 * hotel's H5 booking page would. book makes the order and returns its number, openDetails opens
 * the page with that number and waits for it to load, and clickButton presses one of three bottom
 * slots by label. Outcomes are read from the page and, through status, from the server's
 * order/details reply, where 1 is unpaid and 3 is cancelled, whether by the user or by the pay
 * window running out. The map and call test checks the intents the page starts rather than
 * following them.
 */
package com.hotel.ddms.orders;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.shop.Steps;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A room order booked on the hotel's H5 pages, on its native page: what it shows, cancelling,
 * deleting, paying, the cancel when time to pay runs out, the hotel on the map and a call.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomOrderDetailsTest {

    @Before
    public void setUp() {
        // Paired with closeAll in tearDown; every test books and opens its own order after this.
        Steps.reset();
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void aBookedRoomShowsAndIsCancelledAfterConfirming() {
        MainGroupActivity main = Steps.signedInMainScreen();
        // Books twenty days ahead for two nights; the total checked below covers both nights.
        String number = book(20, 2);
        RoomOrderDetailsActivity details = openDetails(main, number);
        assertEquals(number, Steps.text(details, R.id.order_num_tv));
        assertEquals("Lakeside Hotel", Steps.text(details, R.id.hotel_name_tv));
        assertEquals("Standard room", Steps.text(details, R.id.shape_name_tv));
        assertEquals("¥776.00", Steps.text(details, R.id.room_total_money_tv));
        assertTrue(Steps.text(details, R.id.warm_tip_tv).startsWith("请在29分"));

        clickButton(details, details.getString(R.string.cancel_order));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Unlike the shop order page, positive is the action that cancels here, and the prompt's
        // text is fixed.
        assertEquals("Cancel this order?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Steps.waitText(details, R.id.order_status_tv, "Cancelled");
        // Room orders report a cancel as orderStatus 3, while shop orders use statusNumber 4.
        assertEquals("3", status(number));
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_room_order_tv).getVisibility());
    }

    @Test
    public void aCancelledOrderIsDeletedAfterConfirmingAndThePageCloses() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String number = book(21, 1);
        // The order is cancelled by number through order/cancel before the page opens, so the page
        // loads with the delete link showing.
        Host.server().call("order/cancel", "accessToken", Steps.token(), "orderNumber", number);
        RoomOrderDetailsActivity details = openDetails(main, number);
        Steps.waitText(details, R.id.order_status_tv, "Cancelled");

        details.findViewById(R.id.delete_room_order_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After deletion, order/details answers for the number with code 404.
        assertEquals(404, Host.server().call("order/details", "accessToken", Steps.token(), "orderNumber", number)
                .get("code").getAsInt());
    }

    @Test
    public void payingEndsUnpaidAndThePageStaysWithTheOrderOpen() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String number = book(22, 1);
        RoomOrderDetailsActivity details = openDetails(main, number);

        clickButton(details, details.getString(R.string.to_pay));
        // Uses the same end marks as the product page: the cached order id is cleared and the
        // latest dialog is closed.
        Host.waitFor(() -> PreferencesUtils.getString(details, "cache_order_id_from_page").isEmpty()
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!details.isFinishing());
        // The order stays unpaid, and the page stays open.
        assertEquals("1", status(number));
    }

    @Test
    public void whenTheTimeToPayRunsOutTheOrderIsCancelled() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String number = book(23, 1);
        RoomOrderDetailsActivity details = openDetails(main, number);

        // The server clock and Robolectric's idle time both move by the whole window, so the
        // server expires the order and the page's pending work for that span runs.
        Host.server().advanceClock(ApiServer.PAY_WINDOW_MILLIS);
        Host.idleFor(ApiServer.PAY_WINDOW_MILLIS);
        Steps.waitText(details, R.id.order_status_tv, "Cancelled");
        // The warm tip is replaced by the cancelled notice, and the status is the same 3 that a
        // user cancel gives.
        assertEquals("This order has been cancelled", Steps.text(details, R.id.warm_tip_tv));
        assertEquals("3", status(number));
    }

    @Test
    public void theHotelOpensOnTheMapAndItsNumberIsCalled() {
        MainGroupActivity main = Steps.signedInMainScreen();
        RoomOrderDetailsActivity details = openDetails(main, book(24, 1));
        // Tapping the address starts MapLocationActivity with the hotel's coordinates and name as
        // extras; the doubles are compared to within 1e-6.
        details.findViewById(R.id.hotel_address_tv).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(30.246, map.getDoubleExtra("positionX", 0), 1e-6);
        assertEquals(120.15, map.getDoubleExtra("positionY", 0), 1e-6);
        assertEquals("Lakeside Hotel", map.getStringExtra("address"));

        // The call permission is granted first, so confirming the dialog goes on to start an
        // ACTION_CALL intent for the hotel's number.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickButton(details, details.getString(R.string.contact_hotel));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Steps.settle();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057188886666", call.getDataString());
    }

    /** Books a standard room days ahead, as the hotel's H5 booking page does. */
    private static String book(int daysAhead, int nights) {
        // Check-in is today plus daysAhead days, in the default time zone. The L makes the product
        // a long, since 25 × 86,400,000 ms = 2,160,000,000 would pass int's limit of
        // 2,147,483,647. Each test passes its own daysAhead, so no two tests share a check-in
        // date.
        String checkIn = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysAhead * 86400000L));
        // Books room 101 for the signed-in token and the traveller account, and returns the order
        // number the page is opened with.
        return Host.server().addRoomOrder(Steps.token(), "101", checkIn, nights, "Lin Wanderer", ApiServer.TRAVELLER_ACCOUNT);
    }

    /**
     * Reads orderStatus straight from the server, so the checks don't depend on what the page
     * shows.
     */
    private static String status(String number) {
        return Host.server().call("order/details", "accessToken", Steps.token(), "orderNumber", number)
                .getAsJsonObject("data").get("orderStatus").getAsString();
    }

    /** Opens the page with the order number, as the stamp page's pay and the success page do. */
    private static RoomOrderDetailsActivity openDetails(MainGroupActivity main, String number) {
        // The order number goes in the 'orderId' extra, the same key the product page uses for its
        // id.
        RoomOrderDetailsActivity details = Steps.open(RoomOrderDetailsActivity.class,
                new Intent(main, RoomOrderDetailsActivity.class).putExtra("orderId", number));
        Host.waitFor(() -> Steps.text(details, R.id.order_status_tv).length() > 0);
        return details;
    }

    /**
     * Uses the same label lookup as the product page's helper, over three slots instead of five,
     * and throws when no visible slot shows the label.
     */
    private static void clickButton(RoomOrderDetailsActivity details, String label) {
        int[] slots = {R.id.show_function_0_ll, R.id.show_function_1_ll, R.id.show_function_2_ll};
        int[] texts = {R.id.show_function_0_tv, R.id.show_function_1_tv, R.id.show_function_2_tv};
        for (int i = 0; i < slots.length; i++) {
            if (details.findViewById(slots[i]).getVisibility() == View.VISIBLE && label.equals(Steps.text(details, texts[i]))) {
                details.findViewById(slots[i]).performClick();
                Steps.settle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
