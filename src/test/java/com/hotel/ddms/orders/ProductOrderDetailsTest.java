/*
 * Drives ProductOrderDetailsActivity against the local API server through the Steps and Host
 * helpers. Each test signs in, has the server create a shop order, opens the details page by its
 * id, and then presses the page's bottom buttons or dialog actions. Results are checked twice: on
 * the page's views, and in the order the server holds, read back through Steps.shopOrder. There
 * statusNumber is 1 while unpaid, 4 after a cancel, 5 after the pay window lapses and 3 once
 * receipt is confirmed. openDetails must run before clickButton, because it waits for the status
 * text that shows the page has loaded.
 */
package com.hotel.ddms.orders;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.shop.Steps;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product order's page: what it shows, and cancelling, the cancel when time to pay runs out,
 * confirming receipt, deleting, paying and buying again, each as the server allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderDetailsTest {

    @Before
    public void setUp() {
        // Runs before every test and is paired with closeAll in tearDown, so each test signs in
        // and makes its own order after it.
        Steps.reset();
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void anUnpaidOrderIsCancelledAfterConfirmingAndCanThenBeBoughtAgain() {
        MainGroupActivity main = Steps.signedInMainScreen();
        // Orders three of product 201 with the '2' delivery code, which the page shows as
        // front-desk pickup. The total below is 3 × ¥128 = ¥384.00, and order[0] is the id the
        // page is opened with.
        String[] order = Steps.newShopOrder("201", 3, "2", "");
        ProductOrderDetailsActivity details = openDetails(main, order[0]);
        assertTrue(Steps.text(details, R.id.warm_tip_tv).startsWith("请在29分"));
        assertEquals("Pick up at the front desk", Steps.text(details, R.id.shipping_time_and_method_tv));
        assertEquals("¥384.00", Steps.text(details, R.id.product_total_money_tv));
        // The delete link is hidden while the order is open; the checks below show it appears once
        // the order is closed.
        assertEquals(View.GONE, details.findViewById(R.id.delete_product_order_tv).getVisibility());

        clickButton(details, details.getString(R.string.cancel_order));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.confirm_cancel_product_order), ask.getContentView().getText().toString());
        // On this page's cancel prompt the negative action is the one that cancels; the next test
        // shows that the positive action keeps the order.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        // waitText holds until the page shows the new status, so the server's copy is read only
        // after the cancel has gone through.
        Steps.waitText(details, R.id.order_status_tv, "Cancelled");
        assertEquals("4", Steps.shopOrder(order[0]).getAsJsonObject("data").get("statusNumber").getAsString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_product_order_tv).getVisibility());

        // Buy again on a cancelled order starts ProductBuyActivity with the order's product id.
        clickButton(details, details.getString(R.string.buy_again));
        Intent buy = shadowOf(details).getNextStartedActivity();
        assertEquals(ProductBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("201", buy.getStringExtra("productId"));
    }

    @Test
    public void keepingTheOrderLeavesItUnpaid() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String[] order = Steps.newShopOrder("201", 1, "2", "");
        ProductOrderDetailsActivity details = openDetails(main, order[0]);
        clickButton(details, details.getString(R.string.cancel_order));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Positive dismisses the prompt without cancelling; settling first lets any pending work
        // finish, so the server still reports 1 afterwards.
        Steps.settle();
        assertEquals("1", Steps.shopOrder(order[0]).getAsJsonObject("data").get("statusNumber").getAsString());
    }

    @Test
    public void whenTheTimeToPayRunsOutTheOrderIsCancelled() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String[] order = Steps.newShopOrder("201", 1, "2", "");
        ProductOrderDetailsActivity details = openDetails(main, order[0]);

        // Both clocks move by the whole window: the server's, so it treats the order as past its
        // time to pay, and Robolectric's idle time, so the page's work scheduled within that span
        // runs.
        Host.server().advanceClock(ApiServer.PAY_WINDOW_MILLIS);
        Host.idleFor(ApiServer.PAY_WINDOW_MILLIS);
        // A lapsed window has its own status text and number 5, distinct from the 4 that a user
        // cancel gives.
        Steps.waitText(details, R.id.order_status_tv, "Cancelled: not paid in time");
        assertEquals("5", Steps.shopOrder(order[0]).getAsJsonObject("data").get("statusNumber").getAsString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_product_order_tv).getVisibility());
    }

    @Test
    public void aPaidOrderIsReceivedAfterConfirming() {
        MainGroupActivity main = Steps.signedInMainScreen();
        // Orders one item with delivery code '1' to room 606. order[1] goes to markOrderPaid,
        // which marks the order paid on the server before the page opens, so the page loads
        // already paid.
        String[] order = Steps.newShopOrder("201", 1, "1", "606");
        assertTrue(Host.server().markOrderPaid(order[1]));
        ProductOrderDetailsActivity details = openDetails(main, order[0]);
        Steps.waitText(details, R.id.order_status_tv, "Paid, awaiting delivery");
        // One item of product 201, so the actual payment is ¥128.00.
        assertEquals("¥128.00", Steps.text(details, R.id.product_actual_payment_tv));

        clickButton(details, details.getString(R.string.confirm_receipt));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.confirm_delivery), ask.getContentView().getText().toString());
        // Here positive confirms: the server moves the order to 3 and the page shows a toast.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Steps.waitText(details, R.id.order_status_tv, "Completed");
        assertEquals("Receipt confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals("3", Steps.shopOrder(order[0]).getAsJsonObject("data").get("statusNumber").getAsString());
    }

    @Test
    public void aClosedOrderIsDeletedAfterConfirmingAndThePageCloses() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String[] order = Steps.newShopOrder("201", 1, "2", "");
        // The order is cancelled through the API before the page opens, so the page starts on a
        // closed order with the delete link showing.
        Host.server().call("shop/order/cancel", "accessToken", Steps.token(), "orderId", order[0]);
        ProductOrderDetailsActivity details = openDetails(main, order[0]);
        Steps.waitText(details, R.id.order_status_tv, "Cancelled");

        details.findViewById(R.id.delete_product_order_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting finishes the page; waitFor blocks until it does, and only then are the toast
        // and the server checked.
        Host.waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Once deleted, the server answers a lookup of the id with code 404 instead of data.
        assertEquals(404, Steps.shopOrder(order[0]).get("code").getAsInt());
    }

    @Test
    public void payingFromThePageEndsUnpaidAndTheOrderStaysOpen() {
        MainGroupActivity main = Steps.signedInMainScreen();
        String[] order = Steps.newShopOrder("201", 1, "2", "");
        ProductOrderDetailsActivity details = openDetails(main, order[0]);

        clickButton(details, details.getString(R.string.to_pay));
        // The wait ends only when the page has cleared its cached order id and its latest dialog
        // is closed, the two marks that the pay flow has come back.
        Host.waitFor(() -> PreferencesUtils.getString(details, "cache_order_id_from_page").isEmpty()
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!details.isFinishing());
        assertEquals("1", Steps.shopOrder(order[0]).getAsJsonObject("data").get("statusNumber").getAsString());
        // An unpaid pay leaves the order at 1, keeps this page open and starts nothing from the
        // main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the page with the order id, as the buy screen, the success page and the list do. */
    private static ProductOrderDetailsActivity openDetails(MainGroupActivity main, String orderId) {
        // The id goes in the 'orderId' extra; waitFor holds until the status view has text, which
        // marks the first load as done.
        ProductOrderDetailsActivity details = Steps.open(ProductOrderDetailsActivity.class,
                new Intent(main, ProductOrderDetailsActivity.class).putExtra("orderId", orderId));
        Host.waitFor(() -> Steps.text(details, R.id.order_status_tv).length() > 0);
        return details;
    }

    /** Clicks the bottom button that shows the label. */
    private static void clickButton(ProductOrderDetailsActivity details, String label) {
        // There are five bottom slots, each a container with its label, so a button is found by
        // the label it shows, not by its position.
        int[] slots = {R.id.show_function_0_ll, R.id.show_function_1_ll, R.id.show_function_2_ll,
                R.id.show_function_3_ll, R.id.show_function_4_ll};
        int[] texts = {R.id.show_function_0_tv, R.id.show_function_1_tv, R.id.show_function_2_tv,
                R.id.show_function_3_tv, R.id.show_function_4_tv};
        for (int i = 0; i < slots.length; i++) {
            // Hidden slots are skipped even when their label matches, because a user could not tap
            // them.
            if (details.findViewById(slots[i]).getVisibility() == View.VISIBLE && label.equals(Steps.text(details, texts[i]))) {
                details.findViewById(slots[i]).performClick();
                // Settles after the click, so any dialog or request the click starts is in place
                // when the caller looks.
                Steps.settle();
                return;
            }
        }
        // Fails the test at once, naming the label, when no visible slot shows it.
        throw new AssertionError("no button " + label);
    }
}
