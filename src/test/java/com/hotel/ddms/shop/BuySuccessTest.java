/*
 * Buys through ProductBuyActivity with PayResult.setTestPaid(true), so the pay flow reports
 * success and the main screen starts BuySuccessActivity. The tests then check the success page's
 * wording and its links. Room-delivered goods and service goods get different title and tip
 * strings, and the isServiceGoods extra that the buy page puts on the intent marks which is which.
 * Steps.openNext opens whatever activity the given one queued, so each step first waits until that
 * intent exists.
 */
package com.hotel.ddms.shop;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cohen.paylib.API.PayResult;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BuySuccessActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase success page that a paid order leads to: its wording, the way on to the order,
 * and the call to the hotel.
 */
@RunWith(RobolectricTestRunner.class)
public class BuySuccessTest {

    @Before
    public void setUp() {
        Steps.reset();
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void aPaidRoomDeliveryShowsTheSuccessPageThatLeadsToThePaidOrder() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = ProductBuyTest.openBuy(main, "201");
        buy.findViewById(R.id.send_to_room_rl).performClick();
        Steps.settle();
        // Picks the first branch in the list, then room 808, as the room-delivery choice; submit
        // closes the picker.
        Steps.row((RecyclerView) buy.findViewById(R.id.super_srv), 0).findViewById(R.id.item_container).performClick();
        ((EditText) buy.findViewById(R.id.expect_room_num_et)).setText("808");
        buy.findViewById(R.id.submit_bt).performClick();
        Steps.settle();

        // With the test flag set, pressing pay reports success instead of ending unpaid, and the
        // success page is started from main.
        PayResult.setTestPaid(true);
        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BuySuccessActivity success = Steps.openNext(main, BuySuccessActivity.class);
        // The buy page has finished by the time the success page is started.
        assertTrue(buy.isFinishing());
        assertEquals(success.getString(R.string.buy_success), Steps.text(success, R.id.title_tv));
        assertEquals(success.getString(R.string.buy_success_tip_deliveryTypeOption_1), Steps.text(success, R.id.tip_tv));
        // For goods, the title and the pay-success line both read buy_success.
        assertEquals(success.getString(R.string.buy_success), Steps.text(success, R.id.pay_success_tv));

        // The provider's notice reaches the server; the order shows paid.
        String orderNumber = Steps.newestShopOrder().get("orderNumber").getAsString();
        assertTrue(Host.server().markOrderPaid(orderNumber));
        // The link finishes the success page and opens the product order details for the order,
        // which shows as paid because the server was told first.
        success.findViewById(R.id.click_check_order_status_tv).performClick();
        assertTrue(success.isFinishing());
        ProductOrderDetailsActivity details = Steps.openNext(success, ProductOrderDetailsActivity.class);
        Steps.waitText(details, R.id.order_status_tv, "Paid, awaiting delivery");
        assertEquals(orderNumber, Steps.text(details, R.id.order_num_tv));
    }

    @Test
    public void aPaidServiceIsAPaymentAndStillLeadsToTheProductOrder() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = ProductBuyTest.openBuy(main, "202");
        buy.findViewById(R.id.expect_service_time_range_rl).performClick();
        // Product 202 is a service, so a time on the wheels is the only choice needed before
        // paying.
        Steps.pickOnWheels(buy, 0, 0, 0);

        PayResult.setTestPaid(true);
        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The buy page marks service orders on the intent; the success page then uses pay_success
        // and the room tip.
        assertTrue(next.getBooleanExtra("isServiceGoods", false));
        BuySuccessActivity success = Steps.openNext(main, BuySuccessActivity.class);
        assertEquals(success.getString(R.string.pay_success), Steps.text(success, R.id.title_tv));
        assertEquals(success.getString(R.string.buy_success_tip_room), Steps.text(success, R.id.tip_tv));

        success.findViewById(R.id.click_check_order_status_tv).performClick();
        ProductOrderDetailsActivity details = Steps.openNext(success, ProductOrderDetailsActivity.class);
        // The details page receives the order id, not the order number.
        assertEquals(Steps.newestShopOrder().get("orderId").getAsString(), details.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void contactingTheHotelOffersItsNumbersToCall() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = ProductBuyTest.openBuy(main, "202");
        buy.findViewById(R.id.expect_service_time_range_rl).performClick();
        Steps.pickOnWheels(buy, 0, 0, 0);
        PayResult.setTestPaid(true);
        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BuySuccessActivity success = Steps.openNext(main, BuySuccessActivity.class);

        shadowOf(success.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        success.findViewById(R.id.contact_hotel_tv).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A first dialog asks whether to call; confirming it opens a second dialog that lists the
        // hotel's numbers.
        assertEquals(success.getString(R.string.call_he), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Steps.settle();
        MaterialDialog numbers = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Compared by reference, to make sure the list dialog is a new one and not the confirm
        // dialog still on top.
        assertTrue(numbers != confirm);
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        assertEquals("057188886666", numbers.getListView().getAdapter().getItem(0).toString());
        ListView list = numbers.getListView();
        // Clicks the second row through the list's item click, passing a view from its own
        // adapter, position 1 and id 1; the call goes to that row's number.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent call = shadowOf(success).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }
}
