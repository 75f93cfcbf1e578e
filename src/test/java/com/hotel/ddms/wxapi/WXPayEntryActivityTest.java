/*
 * Feeds WeChat pay responses into WXPayEntryActivity the way the WeChat SDK delivers them, and
 * checks where the signed-in main screen then sends the payer. paying() stores the order id,
 * source page and goods kind in preferences, as a paying screen would. answer() builds the PayResp
 * bundle, has the SDK start the entry activity, opens it from the recorded intent and settles, so
 * the resulting broadcast reaches the main screen. The main screen must exist before answer(),
 * since it is the one that starts the next activity.
 */
package com.hotel.ddms.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BuySuccessActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.shop.Steps;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat's answer to a payment, as WeChat hands it to the app's pay entry, and where the main
 * screen's receiver then takes the payer: the success page, or back to the order.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private Application app;
    private MainGroupActivity main;

    @Before
    public void setUp() {
        Steps.reset();
        app = RuntimeEnvironment.getApplication();
        main = Steps.signedInMainScreen();
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void aPaidBuyOpensTheSuccessPageOfTheOrder() {
        paying("1201", "ProductBuyFm", true);
        WXPayEntryActivity entry = answer(0);
        assertTrue(entry.isFinishing());
        // Code 0 is WeChat's success code: the entry finishes itself and toasts success.
        assertEquals(entry.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());

        Intent success = shadowOf(main).getNextStartedActivity();
        assertEquals(BuySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("1201", success.getStringExtra("orderId"));
        assertEquals("ProductBuyFm", success.getStringExtra("fromPage"));
        assertTrue(success.getBooleanExtra("isServiceGoods", false));
        // The cached order id is emptied on success; compare the -3 case, where it stays.
        assertEquals("", PreferencesUtils.getString(app, "cache_order_id"));
    }

    @Test
    public void aCancelledBuyLeadsToTheUnpaidOrder() {
        paying("1202", "ProductBuyFm", false);
        answer(-2);
        // -2 is the SDK's user-cancel code.
        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        Intent order = shadowOf(main).getNextStartedActivity();
        // Coming from a product buy page, the unpaid order opens in the product order details.
        assertEquals(ProductOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1202", order.getStringExtra("orderId"));
    }

    @Test
    public void aFailedRoomPaymentFromAStampPageLeadsToTheRoomOrder() {
        paying("20261215001203", "StampPreviewFm", false);
        answer(-1);
        assertEquals(app.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        Intent order = shadowOf(main).getNextStartedActivity();
        // The same failure path picks the room order screen because the source page is the stamp
        // page, not a product buy page.
        assertEquals(RoomOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20261215001203", order.getStringExtra("orderId"));
    }

    @Test
    public void anotherAnswerIsNotAPayResultButStillCloses() {
        paying("1204", "ProductBuyFm", false);
        WXPayEntryActivity entry = answer(-3);
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            // No broadcast in the main screen's action namespace was sent, so the main screen had
            // nothing to act on.
            assertFalse(intent.getAction(), intent.getAction().startsWith("com.hotel.ddms.MainGroupActivity."));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // The cache survives, unlike after a success.
        assertEquals("1204", PreferencesUtils.getString(app, "cache_order_id"));
    }

    /** What a paying screen keeps before it hands the order to WeChat. */
    private void paying(String orderId, String fromPage, boolean serviceGoods) {
        PreferencesUtils.putString(app, "cache_order_id", orderId);
        PreferencesUtils.putString(app, "cache_order_id_from_page", fromPage);
        PreferencesUtils.putBoolean(app, "cache_is_service_goods", serviceGoods);
        PreferencesUtils.putString(app, "cache_model_user_pay_success_cache", "{\"deliveryTypeOption\":-1}");
    }

    /** WeChat answers the payment: its SDK sends the response to the app's pay entry. */
    private WXPayEntryActivity answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, errCode among them, under the SDK's own keys.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://pay";
        // Under Robolectric the SDK's start is only recorded, so the next lines take that intent
        // and build the activity from it by hand.
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        WXPayEntryActivity entry = Steps.open(WXPayEntryActivity.class, fromWechat);
        // Settling lets the entry's result broadcast reach the main screen before the caller
        // checks it.
        Steps.settle();
        return entry;
    }
}
