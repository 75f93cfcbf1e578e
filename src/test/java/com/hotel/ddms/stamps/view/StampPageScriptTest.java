/*
 * Exercises the bridge that the stamp page's script calls. Each test opens the hotel stamp from
 * the find feed with hotelStamp, signed in or not, and then calls a bridge method through
 * StampViews.js as the page would. Answers are read from three places: the last URL loaded into
 * the page's web view, for the javascript: calls back into the page; the screens started from the
 * page or the main activity; and toasts. Server state is read directly through Host.server. close
 * resets the test payment flag and every screen, so nothing carries over between tests.
 */
package com.hotel.ddms.stamps.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.cohen.paylib.API.PayResult;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.BuySuccessActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.fragments.FavoriteImageAddToFavoriteFm;
import com.hotel.ddms.fragments.ProductDetailFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.infrastructure.AppManager;
import com.infrastructure.views.HWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the stamp page's H5 script asks of the app through its bridge (androidTourWay): taking a
 * picture out of the favourites, downloading one, reserving, commenting and booking
 * a room type with the account's phone and paying a room order booked in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StampPageScriptTest {
    /**
     * Title of the seeded stamp. It is used both to open it from the find feed and to search the
     * server for its id.
     */
    private static final String HOTEL_STAMP = "Welcome to the Lakeside Hotel";

    @After
    public void close() {
        // Payment is faked through this flag. Leaving it set would make a later order test pay
        // when it should not.
        PayResult.setTestPaid(false);
        StampViews.closeAll();
    }

    /** Signs in (or not, with a null account) and opens the hotel's stamp from the find feed. */
    private static StampPreviewFm hotelStamp(String account, String password) {
        // Screens close before signing in, so the main screen opened next sees the new account or
        // the signed-out state.
        StampViews.closeAll();
        if (account != null) {
            Host.signIn(account, password);
        }
        MainGroupActivity main = StampViews.open(MainGroupActivity.class, null);
        // Opens the stamp from the find feed and waits until the page has loaded, so the bridge
        // calls below have a live page to answer.
        StampPreviewFm fm = StampViews.openFromFind(main, HOTEL_STAMP);
        StampViews.pageLoaded(fm, HOTEL_STAMP);
        return fm;
    }

    private static String lastScript(StampPreviewFm fm) {
        // The bridge answers the page by loading javascript: URLs, so the last loaded URL is the
        // latest answer. Before any call, it is the page itself.
        return shadowOf(StampViews.web(fm)).getLastLoadedUrl();
    }

    private static ShadowActivity.IntentForResult loginAsked(StampPreviewFm fm) {
        // Takes the next activity started for a result from the page's activity and asserts that
        // it is the login screen. The caller then checks the request code.
        ShadowActivity.IntentForResult login = shadowOf(fm.getActivity()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        return login;
    }

    private static String seedPicture() {
        // Searches the server by the stamp's title and takes the first hit's gallery id. That id
        // is then turned into a picture id of that stamp.
        JsonObject reply = Host.server().call("home/photogallerys/searchPhotoGallery", "keyWord", HOTEL_STAMP, "pageNum", "1");
        return StampViews.picture(reply.getAsJsonArray("list").get(0).getAsJsonObject().get("photoGalleryId").getAsString());
    }

    // ---- Favourites and downloads ---------------------------------------------------------------

    @Test
    public void aFavouritedPictureIsTakenOutOfTheFolders() {
        String account = StampViews.newAccount();
        Host.signIn(account, StampViews.PASSWORD);
        String picture = seedPicture();
        // Sets the favourite up on the server before the page opens: a folder, that folder's id,
        // then the picture saved into it.
        Host.server().call("favourite/category/save", "accessToken", StampViews.token(), "categoryName", "Hotels");
        String folder = Host.server().call("favourite/category/list", "accessToken", StampViews.token(), "pageNum", "1")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("categoryId").getAsString();
        Host.server().call("favourite/save", "accessToken", StampViews.token(), "id", folder, "resourceId", picture);

        StampPreviewFm fm = hotelStamp(account, StampViews.PASSWORD);
        // "true" tells the bridge that the picture is already a favourite. The app then removes it
        // instead of offering folders.
        StampViews.js(fm, "favouriteParams", picture, "true");
        Host.waitFor(() -> lastScript(fm).startsWith("javascript:"));
        // The page is told to drop its heart through deleteFavourite, called with the token and
        // the picture id.
        assertEquals("javascript:deleteFavourite(" + StampViews.token() + "," + picture + ")", lastScript(fm));
        assertEquals(fm.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        // The server folder must now be empty, which proves the removal reached the server and did
        // not only change the page.
        assertEquals(0, Host.server().call("favourite/list", "accessToken", StampViews.token(), "id", folder, "pageNum", "1")
                .getAsJsonArray("list").size());
    }

    @Test
    public void signedOutTheHeartAsksToSignInFirst() {
        StampPreviewFm fm = hotelStamp(null, null);
        // Signed out with "false", tapping the heart must not show the folder picker.
        StampViews.js(fm, "favouriteParams", seedPicture(), "false");
        // Instead, the login screen is requested with code 1026.
        assertEquals(1026, loginAsked(fm).requestCode);
        assertNull(StampViews.fragment(fm.getActivity(), FavoriteImageAddToFavoriteFm.class));
    }

    @Test
    public void aPictureIsDownloadedToTheDevice() throws Exception {
        StampPreviewFm fm = hotelStamp(null, null);
        String prefix = fm.getString(R.string.save_image_address);
        // Downloads a file the test server serves, so the saved bytes can be compared exactly.
        StampViews.js(fm, "favouriteDownload", Host.server().url() + "files/seed/logo.png");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
        // The toast text is the save_image_address prefix followed by the saved file's path, which
        // the test cuts out.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertArrayEquals(Host.server().getFile("seed/logo.png"), Files.readAllBytes(saved.toPath()));
        // The last broadcast must be a media scan, which makes the saved picture show up in the
        // gallery.
        Intent scan = shadowOf(fm.getActivity().getApplication()).getBroadcastIntents().get(
                shadowOf(fm.getActivity().getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // Nothing answers at this address.
        StampViews.js(fm, "favouriteDownload", "http://127.0.0.1:1/picture.jpg");
        Host.waitFor(() -> fm.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- Products, places and files of the page ------------------------------------------------

    @Test
    public void aProductOrAPlaceOfThePageOpensInTheApp() {
        StampPreviewFm fm = hotelStamp(null, null);
        // A product link that carries both a query and a fragment.
        String href = Host.server().url() + "views/product?productId=201#details";
        StampViews.js(fm, "openProductDetail", href);
        ProductDetailFm product = StampViews.waitFragment(fm.getActivity(), ProductDetailFm.class);
        // The app adds fromClient=Android and u to the query before the fragment; u is left empty
        // on this signed-out page.
        assertEquals(Host.server().url() + "views/product?productId=201&fromClient=Android&u=#details",
                shadowOf(((HWebView) product.getView().findViewById(R.id.h_webview)).getWebView()).getLastLoadedUrl());

        StampViews.js(fm, "resultParams", "{\"positionx\":\"30.2460\",\"positiony\":\"120.1500\",\"address\":\"West Lake\"}");
        Intent map = shadowOf(fm.getActivity()).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        // The coordinates arrive as strings in the JSON and are passed on as doubles, compared to
        // within 1e-9.
        assertEquals(30.2460, map.getDoubleExtra("positionX", 0), 1e-9);
        assertEquals(120.1500, map.getDoubleExtra("positionY", 0), 1e-9);
        assertEquals("West Lake", map.getStringExtra("address"));
        // A place without coordinates goes to a map app by its address.
        StampViews.js(fm, "resultParams", "{\"positionx\":\"0\",\"positiony\":\"0\",\"address\":\"West Lake\"}");
        Intent search = shadowOf(fm.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Zero coordinates count as no coordinates. The address is URL-encoded into a geo query,
        // so its space becomes %20.
        assertEquals("geo:0,0?q=West%20Lake", search.getData().toString());
    }

    @Test
    public void aWechatPayLinkOfThePageGoesToTheWechatApp() {
        StampPreviewFm fm = hotelStamp(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        WebView web = StampViews.web(fm);
        String pay = "weixin://wap/pay?prepayid=wx2024&package=1&noncestr=abc&sign=def";
        // The web view client takes over the weixin: URL and returns true, so the page never loads
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        // Without the WeChat package installed, the app only shows a toast and starts nothing.
        assertEquals(fm.getString(R.string.share_wechat_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fm.getActivity()).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // Registers the package with Robolectric's package manager, so the same link now finds an
        // app to open it.
        shadowOf(fm.getActivity().getPackageManager()).installPackage(wechat);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay);
        Intent open = shadowOf(fm.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The pay URL is handed over unchanged as the data of an ACTION_VIEW intent.
        assertEquals(pay, open.getData().toString());
    }

    @Test
    public void filesThePageAsksForArePickedFromTheAlbum() {
        // Storage permission is granted first; without it, the chooser path could not be tested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StampPreviewFm fm = hotelStamp(null, null);
        WebView web = StampViews.web(fm);
        List<Uri[]> answers = new ArrayList<>();
        // Each answer the chooser gives lands in the answers list through the callback. Returning
        // true means the app has taken the request.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
        Intent pick = shadowOf(fm.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The album picker is started with a selection limit of 9.
        assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));

        Intent result = new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT,
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        shadowOf(fm.getActivity()).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(1, answers.size());
        // The picked paths come back in a single callback, as file: URIs in the same order.
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/DCIM/a.jpg"), Uri.parse("file:///sdcard/DCIM/b.jpg")}, answers.get(0));

        // Backing out of the album answers the page with nothing.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        pick = shadowOf(fm.getActivity()).getNextStartedActivityForResult().intent;
        // A cancelled result must still answer the page, with null; otherwise the page would keep
        // waiting for the chooser.
        shadowOf(fm.getActivity()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    // ---- Reserve, comment, book a room type -----------------------------------------------------

    @Test
    public void reservingCommentingAndBookingHandTheAccountsPhoneToThePage() {
        StampPreviewFm fm = hotelStamp(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        // For the seeded traveller, the account name is the phone number the page receives.
        String phone = ApiServer.TRAVELLER_ACCOUNT;
        StampViews.js(fm, "checkMobileToReserve");
        // Each check loads a different page function with the phone as its argument, so the last
        // loaded URL tells the three apart.
        assertEquals("javascript:toReserve(" + phone + ")", lastScript(fm));
        StampViews.js(fm, "checkMobileToComment");
        assertEquals("javascript:toCommentView(" + phone + ")", lastScript(fm));
        StampViews.js(fm, "checkMobile");
        assertEquals("javascript:reserveShape(" + phone + ")", lastScript(fm));
    }

    @Test
    public void anAccountWithoutAPhoneIsSentToBindOne() {
        // A fresh account has no phone bound, so the bridge starts the bind screen instead.
        StampPreviewFm fm = hotelStamp(StampViews.newAccount(), StampViews.PASSWORD);
        String page = lastScript(fm);
        StampViews.js(fm, "checkMobileToReserve");
        assertEquals(BindPhoneNumberActivity.class.getName(),
                shadowOf(fm.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The page is not answered: the last loaded URL is still the page itself.
        assertEquals(page, lastScript(fm));
    }

    @Test
    public void signedOutReservingAsksToSignInFirst() {
        StampPreviewFm fm = hotelStamp(null, null);
        String page = lastScript(fm);
        StampViews.js(fm, "checkMobileToComment");
        // Signed out, commenting asks for login with request code 1027, and the page gets no
        // answer.
        assertEquals(1027, loginAsked(fm).requestCode);
        assertEquals(page, lastScript(fm));
    }

    // ---- Paying a room order ---------------------------------------------------------------------

    /**
     * A room order booked in the page's H5 booking (not part of the app); its number. The day is
     * drawn from a year ahead, so that the rooms of the shared server are not all taken.
     */
    private static String bookRoom() {
        // nextInt(365) gives 0 to 364, so the day falls 30 to 394 days ahead. For example, 30 days
        // is 30 × 86400000 = 2,592,000,000 ms added to now.
        long days = 30 + new Random().nextInt(365);
        // A day is 86400000 ms. The product is long because days is long, so a whole year of days
        // cannot overflow int.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
        return Host.server().addRoomOrder(StampViews.token(), "101", day, 1, "Lin Wanderer", ApiServer.TRAVELLER_ACCOUNT);
    }

    private static String orderStatus(String number) {
        // Reads the order's status string from the data object of the order details.
        return Host.server().call("order/details", "accessToken", StampViews.token(), "orderNumber", number)
                .getAsJsonObject("data").get("orderStatus").getAsString();
    }

    @Test
    public void anUnpaidOrderClosesThePageAndOpensTheOrder() {
        StampPreviewFm fm = hotelStamp(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Activity page = fm.getActivity();
        // The outcome screens are started from the main screen, so it is found on the app's
        // activity stack before the page can close.
        MainGroupActivity main = (MainGroupActivity) AppManager.getAppManager().getStrackActivity(MainGroupActivity.class);
        String order = bookRoom();
        // Hands the order number to the bridge as the page would after booking; with the payment
        // flag unset, the payment does not complete.
        StampViews.js(fm, "getOrderNum", order);

        // The page closes by itself, and the main screen opens the order's details with its
        // number.
        Host.waitFor(page::isFinishing);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(order, details.getStringExtra("orderId"));
        // Checks the order's status on the server; it is expected to be "1".
        assertEquals("1", orderStatus(order));
    }

    @Test
    public void aPaidOrderOpensThePurchaseSuccess() {
        StampPreviewFm fm = hotelStamp(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        MainGroupActivity main = (MainGroupActivity) AppManager.getAppManager().getStrackActivity(MainGroupActivity.class);
        String order = bookRoom();
        // Set just before the bridge call so that the payment step succeeds.
        PayResult.setTestPaid(true);
        StampViews.js(fm, "getOrderNum", order);

        Intent[] next = new Intent[1];
        // The single-element array lets the lambda keep the intent it found, because a local
        // variable captured by a lambda must be effectively final.
        Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(BuySuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(order, next[0].getStringExtra("orderId"));
        // The success screen is told that it came from the stamp page, and the page stays open
        // underneath it.
        assertEquals("StampPreviewFm", next[0].getStringExtra("fromPage"));
        assertFalse(fm.getActivity().isFinishing());
    }

    @Test
    public void aCancelledOrderIsNotPaid() {
        StampPreviewFm fm = hotelStamp(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        MainGroupActivity main = (MainGroupActivity) AppManager.getAppManager().getStrackActivity(MainGroupActivity.class);
        String order = bookRoom();
        // The order is cancelled on the server before the page hands it over.
        Host.server().call("order/cancel", "accessToken", StampViews.token(), "orderNumber", order);
        StampViews.js(fm, "getOrderNum", order);
        // Gives the bridge 1000 ms to react. Neither the details screen nor the success screen may
        // start.
        Host.idleFor(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(fm.getActivity().isFinishing());
        // The order keeps status "3", so handing it over must not change it.
        assertEquals("3", orderStatus(order));
    }
}
