/*
 * Checks the "Mine" rows that open web pages. Each test either signs in through Steps or only
 * prepares the server, taps a row of MineFm, takes the activity that opens and its web view, and
 * reads the last URL loaded into it. Whatever the app answers to a call from the page's script
 * shows up as a "javascript:" URL loaded into that same view. A test that needs the hotel's own
 * address again reloads it before the next call. The appreciation test also fetches its page over
 * HTTP, so it checks what the local server serves as well as the address.
 */
package com.hotel.ddms.orders;

import android.app.Activity;
import android.view.View;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.AppreciationActivity;
import com.hotel.ddms.activitys.CommentActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.MyCouponActivity;
import com.hotel.ddms.activitys.WebRoomOrderActivity;
import com.hotel.ddms.fragments.MineFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.shop.Steps;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.infrastructure.views.HWebView;
import com.infrastructure.views.TencentX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Mine" rows that open the hotel's H5 pages (room orders, coupons, comments) and the
 * appreciation page: the page each loads, and the sign-in the app hands to the page's script.
 */
@RunWith(RobolectricTestRunner.class)
public class MineWebPagesTest {

    @Before
    public void setUp() {
        // Steps is reset before every test so nothing from an earlier test carries into this one.
        Steps.reset();
    }

    @After
    public void tearDown() {
        // Closes what Steps opened during the test.
        Steps.closeAll();
    }

    @Test
    public void roomOrdersOpenTheH5PageThatGetsTheSignInAndBackCloses() {
        MainGroupActivity main = Steps.signedInMainScreen();
        WebRoomOrderActivity page = openRow(main, R.id.order_rl, WebRoomOrderActivity.class);
        Object web = x5(page);
        // Kept in a variable because the page is reloaded to this address before each further
        // script call.
        String orders = "https://m.hotel.example/hotel/hotel-mobile/#/mine/roomOrder;fromClient=App";
        assertEquals(orders, Steps.lastUrl(web));

        // An empty argument still comes back as the string 'null' in the third parameter of
        // h5Login.
        Steps.js(web, "checkAppLogin", "");
        assertEquals("javascript:h5Login(" + ApiServer.TRAVELLER_ACCOUNT + "," + Steps.token() + ",'null')",
                Steps.lastUrl(web));
        // a phone's web view stays on the page while the app answers its script; this one does not
        Steps.webView(web).loadUrl(orders);
        // The argument is echoed back as the third parameter, so "pay" ends the reply with
        // ,'pay').
        Steps.js(web, "getLoginInfoFromApp", "pay");
        assertTrue(Steps.lastUrl(web).endsWith(",'pay')"));
        Steps.webView(web).loadUrl(orders);
        // Called with no argument, the reply is toReserve with the account alone.
        Steps.js(web, "checkMobileToReserve");
        assertEquals("javascript:toReserve(" + ApiServer.TRAVELLER_ACCOUNT + ")", Steps.lastUrl(web));

        // another site gets neither the sign-in nor the phone number
        Steps.webView(web).loadUrl("http://elsewhere.example/order");
        // The last URL is still the foreign address after all three calls, so none of them loaded
        // an answer into the view.
        Steps.js(web, "getLoginInfoFromApp", "pay");
        Steps.js(web, "checkMobileToReserve");
        Steps.js(web, "checkMobile");
        assertEquals("http://elsewhere.example/order", Steps.lastUrl(web));

        // The page's own back button finishes the activity.
        page.findViewById(R.id.common_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void signedOutTheRowAsksToSignInFirst() {
        // Only the server is prepared here; unlike the other tests, nobody signs in.
        Host.server();
        MainGroupActivity main = Steps.open(MainGroupActivity.class, null);
        Steps.fragment(main, MineFm.class).getView().findViewById(R.id.order_rl).performClick();
        // The row starts the login screen for a result instead of the orders page.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request is started from MineFm, and the support library puts the fragment's index in
        // the upper 16 bits of the code, so only the low 16 bits are compared.
        assertEquals(1037, login.requestCode & 0xffff);
    }

    @Test
    public void couponsOpenTheirH5PageThatGetsTheSignIn() {
        MainGroupActivity main = Steps.signedInMainScreen();
        MyCouponActivity page = openRow(main, R.id.coupon_rl, MyCouponActivity.class);
        Object web = x5(page);
        assertEquals("https://m.hotel.example/hotel/hotel-mobile/#/mine/coupon;fromClient=App", Steps.lastUrl(web));
        // "coupon" is echoed back as the third parameter of h5Login.
        Steps.js(web, "getLoginInfoFromApp", "coupon");
        assertEquals("javascript:h5Login(" + ApiServer.TRAVELLER_ACCOUNT + "," + Steps.token() + ",'coupon')",
                Steps.lastUrl(web));

        Steps.webView(web).loadUrl("http://elsewhere.example/coupon");
        Steps.js(web, "getLoginInfoFromApp", "coupon");
        Steps.js(web, "checkMobileToReserve");
        // The view is still on the other site's page, so neither call loaded anything.
        assertEquals("http://elsewhere.example/coupon", Steps.lastUrl(web));
    }

    @Test
    public void commentsGetTheSignInOnlyWhileOnTheHotelsOwnPages() {
        MainGroupActivity main = Steps.signedInMainScreen();
        CommentActivity page = openRow(main, R.id.comment_rl, CommentActivity.class);
        Object web = x5(page);
        assertEquals("https://m.hotel.example/hotel/hotel-mobile/#/mine/comment;fromClient=App", Steps.lastUrl(web));
        // A "{}" argument gives the same 'null' third parameter as an empty one.
        Steps.js(web, "checkAppLogin", "{}");
        assertEquals("javascript:h5Login(" + ApiServer.TRAVELLER_ACCOUNT + "," + Steps.token() + ",'null')",
                Steps.lastUrl(web));

        Steps.webView(web).loadUrl("http://elsewhere.example/comment");
        Steps.js(web, "checkAppLogin", "{}");
        assertEquals("http://elsewhere.example/comment", Steps.lastUrl(web));
    }

    @Test
    public void appreciationOpensTheServersWithdrawalsPageOfTheUser() throws Exception {
        MainGroupActivity main = Steps.signedInMainScreen();
        AppreciationActivity page = openRow(main, R.id.appreciation_rl, AppreciationActivity.class);
        // This page uses HWebView rather than the X5 view the other rows use.
        View web = page.findViewById(R.id.h_webview);
        String url = Steps.lastUrl(((HWebView) web).getWebView());
        // The address is built from the server's base URL and the signed-in token, passed as
        // userId.
        assertEquals(Host.server().url() + "views/withdrawals/index?userId=" + Steps.token(), url);
        String served = get(url);
        // The served text is the failure message, so a failing run shows the whole page.
        assertTrue(served, served.contains("Balance: ¥0.00"));
    }

    /**
     * Taps the row inside MineFm's view, then returns the activity of the given type that the main
     * screen started next.
     */
    private static <A extends Activity> A openRow(MainGroupActivity main, int row, Class<A> type) {
        Steps.fragment(main, MineFm.class).getView().findViewById(row).performClick();
        return Steps.openNext(main, type);
    }

    /**
     * Unwraps the inner web view of the X5 container; it stays an Object because it is only handed
     * on to Steps.
     */
    private static Object x5(Activity page) {
        return ((TencentX5WebView) page.findViewById(R.id.h_webview)).getWebView();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read reports no more bytes; the stream is closed
            // by try-with-resources.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 so the "¥" in the balance compares correctly.
            return out.toString("UTF-8");
        }
    }
}
