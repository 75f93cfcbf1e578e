/*
 * Exercises ProductBuyActivity and the stamp pages that lead to it, against the local server.
 * openHotelStamp finds the hotel's stamp in the main screen's list and opens it. The page's
 * JavaScript calls (openProductDetail, goBuy) are fired through Steps.js, and webViewOf reaches
 * the inner web view whichever wrapper the layout uses. openBuy opens the buy screen by product id
 * and waits for the product name to load. Each order test chooses a delivery option or service
 * time, presses pay, and reads the saved order back from the server; the refusal tests count
 * shop/order/list before and after to show that no order was created.
 */
package com.hotel.ddms.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.fragments.ProductDetailFm;
import com.hotel.ddms.fragments.SelectBranchCompanyFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing a product from a stamp page and buying it: the delivery options, the order the server
 * saves, the WeChat pay that ends unpaid and leads to the order, and the checks before an order.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductBuyTest {

    @Before
    public void setUp() {
        Steps.reset();
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void productOfAStampPageOpensWithTheTokenAndBuyOpensTheOrderScreen() {
        MainGroupActivity main = Steps.signedInMainScreen();
        StampPreviewActivity stampPage = openHotelStamp(main);
        StampPreviewFm stamp = Steps.fragment(stampPage, StampPreviewFm.class);
        // The page's own link, with its #details fragment.
        String href = Host.server().url() + "views/product?productId=201#details";
        Steps.js(webViewOf(stamp.getView()), "openProductDetail", href);

        ProductDetailFm product = Steps.fragment(stampPage, ProductDetailFm.class);
        // The product fragment loads the link with fromClient=Android and u=<token> inserted
        // before the fragment, so ...productId=201#details becomes
        // ...productId=201&fromClient=Android&u=<token>#details.
        assertEquals(Host.server().url() + "views/product?productId=201&fromClient=Android&u=" + Steps.token()
                + "#details", Steps.lastUrl(webViewOf(product.getView())));
        // goBuy from the product page starts the buy screen with the product id.
        Steps.js(webViewOf(product.getView()), "goBuy", "201");
        Intent buy = shadowOf(stampPage).getNextStartedActivity();
        assertEquals(ProductBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("201", buy.getStringExtra("productId"));
    }

    @Test
    public void buyingWhenSignedOutAsksToSignInFirst() {
        // Starts the server without signing in; main is opened with no intent.
        Host.server();
        MainGroupActivity main = Steps.open(MainGroupActivity.class, null);
        StampPreviewActivity stampPage = openHotelStamp(main);
        StampPreviewFm stamp = Steps.fragment(stampPage, StampPreviewFm.class);
        Steps.js(webViewOf(stamp.getView()), "openProductDetail",
                Host.server().url() + "views/product?productId=201#details");
        ProductDetailFm product = Steps.fragment(stampPage, ProductDetailFm.class);
        // When signed out, u is still added but left empty.
        assertTrue(Steps.lastUrl(webViewOf(product.getView())).endsWith("&fromClient=Android&u=#details"));

        Steps.js(webViewOf(product.getView()), "goBuy", "201");
        // Buying while signed out starts LoginActivity for a result instead of the buy screen.
        ShadowActivity.IntentForResult login = shadowOf(stampPage).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1033, login.requestCode);
    }

    @Test
    public void roomDeliveryOrderIsSavedAndItsUnpaidPayOpensTheOrder() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = openBuy(main, "201");
        // Plus takes the quantity from 1 to 2.
        buy.findViewById(R.id.product_plus_iv).performClick();
        buy.findViewById(R.id.send_to_room_rl).performClick();
        Steps.settle();
        // Picks the second branch row, then room 1203; the label below starts with that branch's
        // name and the room.
        Steps.row((RecyclerView) buy.findViewById(R.id.super_srv), 1).findViewById(R.id.item_container).performClick();
        ((EditText) buy.findViewById(R.id.expect_room_num_et)).setText("1203");
        buy.findViewById(R.id.submit_bt).performClick();
        Steps.settle();
        assertTrue(Steps.text(buy, R.id.send_to_room_tv).startsWith("Lakeside Hotel Binjiang 1203 "));
        // Two of product 201 at ¥128 each, with no charge for room delivery: 2 × 128 = ¥256.00.
        assertEquals("¥256.00", Steps.text(buy, R.id.product_total_money_tv));
        ((EditText) buy.findViewById(R.id.product_add_marker_et)).setText("No sugar, please");

        // The pay ends unpaid, the buy screen finishes, and the main screen starts the order's
        // details page.
        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(buy::isFinishing);
        ProductOrderDetailsActivity details = Steps.openNext(main, ProductOrderDetailsActivity.class);
        Steps.waitText(details, R.id.order_status_tv, "Awaiting payment");

        JsonObject order = Steps.newestShopOrder();
        JsonObject held = Steps.shopOrder(order.get("orderId").getAsString()).getAsJsonObject("data");
        assertEquals(held.get("orderNumber").getAsString(), Steps.text(details, R.id.order_num_tv));
        // deliveryType 1 is room delivery, and the remark is stored in orderRemarkList.
        assertEquals("1", held.get("deliveryType").getAsString());
        assertEquals("1203", held.get("deliveryRoom").getAsString());
        assertEquals("2", held.get("quantity").getAsString());
        assertEquals("¥256.00", held.get("totalAmountDes").getAsString());
        assertTrue(held.getAsJsonArray("orderRemarkList").toString().contains("No sugar, please"));
    }

    @Test
    public void mailUsesTheDefaultAddressAndAddsThePostage() {
        MainGroupActivity main = Steps.signedInMainScreen();
        // The name is unique to this run, so the new address can be told apart from any saved
        // before.
        String name = "Mail " + System.nanoTime() % 100000;
        Host.server().call("consignee/saveConsignee", "accessToken", Steps.token(), "contactName", name,
                "contactMobile", "13912345678", "provinceId", "110000", "cityId", "110100", "address", "1 Lake Road");
        JsonObject mine = Host.server().call("consignee/listConsignee", "accessToken", Steps.token());
        String id = null;
        // Scans the whole list without stopping, so the last entry with the name wins; id stays
        // null if none match.
        for (int i = 0; i < mine.getAsJsonArray("list").size(); i++) {
            JsonObject c = mine.getAsJsonArray("list").get(i).getAsJsonObject();
            if (name.equals(c.get("contactName").getAsString())) {
                id = c.get("customerConsigneeId").getAsString();
            }
        }
        // Made the default, so the buy screen opens with mail to this address chosen.
        Host.server().call("consignee/changeDefault", "accessToken", Steps.token(), "customerConsigneeId", id);

        ProductBuyActivity buy = openBuy(main, "201");
        // The label shows the name, two spaces and the mobile number, then a new line before the
        // rest of the address.
        assertTrue(Steps.text(buy, R.id.select_address_tv).startsWith(name + "  13912345678\n"));
        // One item at ¥128 plus ¥8 postage for mail gives ¥136.00.
        assertEquals("¥136.00", Steps.text(buy, R.id.product_total_money_tv));

        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(buy::isFinishing);
        JsonObject held = Steps.shopOrder(Steps.newestShopOrder().get("orderId").getAsString()).getAsJsonObject("data");
        // Mail is stored as deliveryType 3, under the default address's contact name.
        assertEquals("3", held.get("deliveryType").getAsString());
        assertEquals(name, held.get("contactName").getAsString());
        assertEquals("¥136.00", held.get("totalAmountDes").getAsString());
    }

    @Test
    public void anOrderNeedsADeliveryOptionARoomNumberOrAnAddressAndTheQuantityStaysAboveZero() {
        // The hotel's account keeps no address, so no delivery option is chosen for it.
        MainGroupActivity main = Steps.signedInMainScreen(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        ProductBuyActivity buy = openBuy(main, "201");
        // Reduce at 1 leaves the quantity at 1, so it never drops to zero.
        buy.findViewById(R.id.product_reduce_iv).performClick();
        assertEquals("1", Steps.text(buy, R.id.product_num_tv));
        // Counted now and again at the end, to show that none of the refused attempts created an
        // order.
        int orders = Host.server().call("shop/order/list", "accessToken", Steps.token()).getAsJsonArray("list").size();

        buy.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(buy.getString(R.string.please_select_shipping_methods), ShadowToast.getTextOfLatestToast());

        // Room delivery left without choosing a room.
        buy.findViewById(R.id.send_to_room_rl).performClick();
        Steps.settle();
        // With no room chosen, the submit button has no listener, so back is the only way out.
        assertTrue(!buy.findViewById(R.id.submit_bt).hasOnClickListeners());
        buy.findViewById(R.id.common_back).performClick();
        Steps.settle();
        buy.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(buy.getString(R.string.please_input_room_num), ShadowToast.getTextOfLatestToast());

        // Mail left without an address.
        buy.findViewById(R.id.buyer_address_rl).performClick();
        Steps.settle();
        buy.findViewById(R.id.common_back).performClick();
        Steps.settle();
        // Each refusal is a toast naming what is missing, checked in turn: the delivery option,
        // the room number, the address.
        buy.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(buy.getString(R.string.please_input_add_shipping_address), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, Host.server().call("shop/order/list", "accessToken", Steps.token())
                .getAsJsonArray("list").size());
    }

    @Test
    public void deskPickupLeftWithoutChoosingAPickUpTimeAsksForADeliveryOptionAndPlacesNoOrder() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = openBuy(main, "201");
        int orders = Host.server().call("shop/order/list", "accessToken", Steps.token()).getAsJsonArray("list").size();

        // Desk pickup opened and left by its own back arrow, so no branch or pick-up time is chosen.
        buy.findViewById(R.id.pick_up_from_front_desk_rl).performClick();
        Steps.settle();
        // Uses the picker's own back arrow, found inside the SelectBranchCompanyFm fragment rather
        // than on the screen.
        Steps.fragment(buy, SelectBranchCompanyFm.class).getView().findViewById(R.id.common_back).performClick();
        Steps.settle();
        buy.findViewById(R.id.to_pay_tv).performClick();
        Steps.settle();

        // Leaving desk pickup half done counts as no delivery option and gives the same toast as
        // choosing nothing.
        assertEquals(buy.getString(R.string.please_select_shipping_methods), ShadowToast.getTextOfLatestToast());
        assertTrue(!buy.isFinishing());
        assertEquals(orders, Host.server().call("shop/order/list", "accessToken", Steps.token())
                .getAsJsonArray("list").size());
    }

    @Test
    public void aSoldOutProductIsRefusedAndTheButtonTurnsOff() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = openBuy(main, "203");
        buy.findViewById(R.id.pick_up_from_front_desk_rl).performClick();
        Steps.settle();
        // Picks the first branch for desk pickup, then submits.
        Steps.row((RecyclerView) buy.findViewById(R.id.super_srv), 0).findViewById(R.id.item_container).performClick();
        buy.findViewById(R.id.submit_bt).performClick();
        Steps.settle();

        buy.findViewById(R.id.to_pay_tv).performClick();
        // Sold out comes back from the server when ordering and is shown as a toast.
        Host.waitFor(() -> "Sold out".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(buy.getString(R.string.product_is_not_have), Steps.text(buy, R.id.to_pay_tv));
        // The pay button then reads product_is_not_have and loses its listener, so it can't be
        // pressed again.
        assertTrue(!buy.findViewById(R.id.to_pay_tv).hasOnClickListeners());
        assertTrue(!buy.isFinishing());
    }

    @Test
    public void aServiceNeedsADayPickedOnTheWheels() {
        MainGroupActivity main = Steps.signedInMainScreen();
        ProductBuyActivity buy = openBuy(main, "202");
        // Services show the expected service time section, and paying without a time is refused.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.expect_service_time_ll).getVisibility());
        buy.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(buy.getString(R.string.please_select_expect_service_time), ShadowToast.getTextOfLatestToast());

        buy.findViewById(R.id.expect_service_time_range_rl).performClick();
        // Wheel indices 0, 0 and 1 pick a day, shown as year 年 month 月 day 日 with fixed-width
        // digits.
        Steps.pickOnWheels(buy, 0, 0, 1);
        String day = Steps.text(buy, R.id.select_expect_service_time_range_tv);
        assertTrue(day, day.matches("\\d{4}年\\d{2}月\\d{2}日"));

        buy.findViewById(R.id.to_pay_tv).performClick();
        Host.waitFor(buy::isFinishing);
        JsonObject held = Steps.shopOrder(Steps.newestShopOrder().get("orderId").getAsString()).getAsJsonObject("data");
        assertEquals("2", held.get("orderType").getAsString());
        // The shown day becomes YYYY-MM-DD by replacing the first two marks with '-' and dropping
        // the last, then is matched against the start of the stored arrivalTime; orderType 2 marks
        // a service order.
        assertEquals(day.replace("年", "-").replace("月", "-").replace("日", ""),
                held.get("arrivalTime").getAsString().substring(0, 10));
    }

    /** Opens the buy screen as the product page, the order and the order list do. */
    static ProductBuyActivity openBuy(MainGroupActivity main, String productId) {
        ProductBuyActivity buy = Steps.open(ProductBuyActivity.class,
                new Intent(main, ProductBuyActivity.class).putExtra("productId", productId));
        // Waits until the product name shows, the sign that the product has loaded.
        Host.waitFor(() -> Steps.text(buy, R.id.product_name_tv).length() > 0);
        return buy;
    }

    /** Opens the hotel's own stamp from the find list, as a person taps it. */
    static StampPreviewActivity openHotelStamp(MainGroupActivity main) {
        final RecyclerView list = ((SuperRecyclerView) main.findViewById(R.id.show_stamp_list_srv)).getRecyclerView();
        // Waits until the list holds more than one stamp before searching it.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // A RecyclerView only holds views for rows on screen, so the loop scrolls one position at
        // a time, settling each time, until the hotel's row is among the children or every
        // position has been tried.
        for (int i = 0; i < list.getAdapter().getItemCount() && hotelStampRow(list) == null; i++) {
            list.scrollToPosition(i);
            Steps.settle();
        }
        // The stamp's image is the tap target that opens the stamp page.
        hotelStampRow(list).findViewById(R.id.stamp_convert_sdv).performClick();
        return Steps.openNext(main, StampPreviewActivity.class);
    }

    private static View hotelStampRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.stamp_title_tv);
            if (title != null && "Welcome to the Lakeside Hotel".equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Object webViewOf(View page) {
        View web = page.findViewById(R.id.h_webview);
        // The layout holds one of the two web view wrappers; both give their inner view, which is
        // returned as Object so the Steps helpers accept either.
        if (web instanceof com.infrastructure.views.HWebView) {
            return ((com.infrastructure.views.HWebView) web).getWebView();
        }
        return ((com.infrastructure.views.TencentX5WebView) web).getWebView();
    }
}
