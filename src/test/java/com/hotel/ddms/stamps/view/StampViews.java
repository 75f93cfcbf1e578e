/*
 * Shared helpers for the stamp page tests, working through the same steps a person would take in
 * the app. Screens are opened through Host, and each one an activity starts is built from that
 * activity's last started intent. Stamps are published straight to the server with the fields the
 * app sends, then found again by their unique title in a loaded list. Once a StampPreviewFm is
 * open, its web view is reported as loaded and its JS bridge is called as the H5 script would call
 * it. closeAll has to run between tests, because the app's activity and fragment registries are
 * static.
 */
package com.hotel.ddms.stamps.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.MySendStampsActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.fragments.MySendStampsFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.ShareModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.views.HWebView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the stamp page and my-stamps tests: stamps made on the shared server as the app
 * sends them, the screens a person taps through (built and destroyed again after each test, so the
 * app's static activity and fragment registries keep nothing of an earlier test), and the stamp
 * page's web view driven as its H5 page would drive it.
 */
final class StampViews {
    /**
     * Password used by newAccount, and what tests pass to mine for a freshly registered account.
     */
    static final String PASSWORD = "views1234";

    private StampViews() {
    }

    /** Builds and shows an activity with the intent its caller made (or none). */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Host.open(cls, intent);
    }

    /** Builds the activity the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Removes the intent from the shadow's queue, checks its target class and builds that
        // activity with the same intent, so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Destroys every activity opened since the last call, newest first, and forgets stale registrations. */
    static void closeAll() {
        // Host's opened activities are destroyed first, then the app's own registry; the loop ends
        // only once currentFragment reports no fragment left.
        Host.closeOpened();
        AppManager.getAppManager().finishAllActivity();
        Fragment f;
        while ((f = AppFragmentManager.getAppManager().currentFragment()) != null) {
            AppFragmentManager.getAppManager().removeFragment(f);
        }
    }

    /** Signs in and opens the main screen on its "mine" tab. */
    static MainGroupActivity mine(String account, String password) {
        // Closes the previous test's screens before signing in, so the main screen is built with
        // the new account.
        closeAll();
        Host.signIn(account, password);
        MainGroupActivity main = open(MainGroupActivity.class, null);
        // Robolectric's TabHost keeps the tabs without indicator views: a tap on the "mine"
        // indicator is the switch to its tab.
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        // The activity's own tabIndex must follow the switch, which shows its tab listener ran.
        assertEquals(3, main.tabIndex);
        return main;
    }

    /** Registers a new e-mail account on the server, as the e-mail register screen does; its address. */
    static String newAccount() {
        return Host.newAccount(PASSWORD);
    }

    static String token() {
        // Empty when nobody is signed in; it also prefixes the master flag key and names the
        // fetched logo file.
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token", "");
    }

    /** A unique stamp title. */
    static String title(String what) {
        // Six characters of a random UUID keep titles apart across tests, e.g. "Lake view 3f9a1c".
        return what + " " + UUID.randomUUID().toString().substring(0, 6);
    }

    /**
     * Publishes a stamp of the signed-in account on the server, with the fields the app's
     * RequestUtil.getSendStamp sends (a text block and a picture block); returns its id.
     */
    static String publish(String title, String nameCards) {
        // Publishes the stamp with no room types and no products.
        return publish(title, nameCards, "", "");
    }

    /** As publish(title, nameCards), with room types and products of the hotel attached. */
    static String publish(String title, String nameCards, String shapeIds, String productIds) {
        // One block of type "0" (text) and one of type "1" (picture); picture() looks for type
        // "1", and the edit test reads back their text and address.
        String blocks = "[{\"blockType\":\"0\",\"blockText\":\"By the lake\",\"htmlContent\":\"<p>By the lake</p>\"},"
                + "{\"blockType\":\"1\",\"blockImagePath\":\"seed/logo.png\",\"blockImageWidth\":\"128\","
                + "\"blockImageHeight\":\"128\",\"blockImageLat\":\"30.2460\",\"blockImageLng\":\"120.1500\","
                + "\"blockImageAddress\":\"West Lake\",\"blockImageTime\":\"2024-05-01 08:00:00\"}]";
        JsonObject reply = Host.server().call("photogallerys/save", "accessToken", token(),
                "photoGalleryTemplateId", "1", "photoGalleryCoverImagePath", "seed/logo.png",
                "photoGalleryName", title, "couponInfo", "", "photoGalleryPublishAddress", "West Lake",
                "photoGalleryLat", "30.2460", "photoGalleryLng", "120.1500", "photoGalleryBlockList", blocks,
                "photoGalleryStatus", "1", "photoGalleryNameCards", nameCards, "photoGalleryCategory", "2",
                "photoGalleryIsPublic", "1", "photoGalleryShapeInfos", shapeIds, "photoGalleryProductInfos", productIds);
        // Any code other than 200 fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
        try {
            // the server orders stamps by their time in milliseconds
            Thread.sleep(3);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        return reply.getAsJsonObject("data").get("photoGalleryId").getAsString();
    }

    /** The id of the picture block of a stamp. */
    static String picture(String stampId) {
        // Fetches the stamp's details and returns the first block of type "1"; a stamp with none
        // throws.
        JsonObject stamp = Host.server().call("photogallerys/details", "accessToken", token(),
                "photoGalleryId", stampId).getAsJsonObject("data");
        for (JsonElement b : stamp.getAsJsonArray("photoGalleryBlockList")) {
            if ("1".equals(b.getAsJsonObject().get("blockType").getAsString())) {
                return b.getAsJsonObject().get("blockId").getAsString();
            }
        }
        throw new IllegalStateException("no picture in " + stampId);
    }

    /** The fragment added under its simple class name, or null. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        // Runs committed transactions first, so a fragment just committed is found under its
        // simple class name.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (F) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    static <F extends Fragment> F waitFragment(FragmentActivity activity, Class<F> cls) {
        // Waits for the fragment to be added and for its view to exist, since the tests read views
        // straight away.
        Host.waitFor(() -> fragment(activity, cls) != null && fragment(activity, cls).getView() != null);
        return fragment(activity, cls);
    }

    static RecyclerView list(View root, int superRecyclerId) {
        // The id names a SuperRecyclerView; the inner RecyclerView holds the adapter and the rows.
        return ((SuperRecyclerView) root.findViewById(superRecyclerId)).getRecyclerView();
    }

    /** The row view at an adapter position, laid out. */
    static View row(RecyclerView list, int position) {
        return Host.row(list, position);
    }

    /** The position of the row whose title reads the given text, or -1. */
    static int rowTitled(RecyclerView list, String title) {
        // A list with no adapter yet is treated as empty, so the callers' polls keep waiting
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View t = row(list, i).findViewById(R.id.stamp_title_tv);
            if (t != null && title.equals(((TextView) t).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens one of my stamps as a person does: Mine, "sent stamps", a tap on its cover. */
    static StampPreviewFm openMine(MainGroupActivity main, String title) {
        main.findViewById(R.id.my_send_stamp_rl).performClick();
        MySendStampsActivity mine = next(main, MySendStampsActivity.class);
        MySendStampsFm fm = waitFragment(mine, MySendStampsFm.class);
        RecyclerView list = list(fm.getView(), R.id.show_stamp_list_srv);
        // The list fills from the server, so the tap waits until a row with the title appears.
        Host.waitFor(() -> rowTitled(list, title) >= 0);
        row(list, rowTitled(list, title)).findViewById(R.id.stamp_convert_sdv).performClick();
        return page(mine);
    }

    /** Signs the hotel account in, publishes a stamp and opens its loaded page from my stamps. */
    static StampPreviewFm hotelOwnStamp(String title, String cards) {
        return hotelOwnStamp(title, cards, "", "");
    }

    static StampPreviewFm hotelOwnStamp(String title, String cards, String shapeIds, String productIds) {
        // Waits for the master flag before publishing, so the page opens knowing this is a hotel
        // account.
        MainGroupActivity main = mine(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        waitMaster();
        publish(title, cards, shapeIds, productIds);
        StampPreviewFm fm = openMine(main, title);
        pageLoaded(fm, title);
        return fm;
    }

    /** The stamp id in the page's address. */
    static String stampId(StampPreviewFm fm) {
        // Keeps only the digits after photoGalleryId=, e.g.
        // "...?photoGalleryId=42&fromClient=Android&u=1" gives "42"; an address without it is
        // returned unchanged.
        return web(fm).getUrl().replaceAll(".*photoGalleryId=(\\d+).*", "$1");
    }

    /** Opens a stamp of the find tab's feed by a tap on its cover. */
    static StampPreviewFm openFromFind(MainGroupActivity main, String title) {
        // The find feed is looked up from the window's decor view, because the main screen hosts
        // it inside a tab.
        RecyclerView feed = list(main.getWindow().getDecorView(), R.id.show_stamp_list_srv);
        Host.waitFor(() -> rowTitled(feed, title) >= 0);
        row(feed, rowTitled(feed, title)).findViewById(R.id.stamp_convert_sdv).performClick();
        return page(main);
    }

    /** The stamp page the activity just started. */
    static StampPreviewFm page(Activity from) {
        StampPreviewActivity page = next(from, StampPreviewActivity.class);
        StampPreviewFm fm = waitFragment(page, StampPreviewFm.class);
        // The page asks the server for the stamp's share content as it opens.
        Host.waitFor(() -> shareModel(fm) != null);
        return fm;
    }

    static ShareModel shareModel(StampPreviewFm fm) {
        try {
            // Reads the fragment's private field by reflection; it stays null until the share
            // content has arrived.
            Field f = StampPreviewFm.class.getDeclaredField("shareModel");
            f.setAccessible(true);
            return (ShareModel) f.get(fm);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the Mine tab to have read the account's authority (a hotel account is a master). */
    static void waitMaster() {
        // The flag's key is the access token followed by "access_is_master", so each signed-in
        // account has its own flag.
        Host.waitFor(() -> PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), token() + "access_is_master", false));
    }

    /** The content of the menu the page's top-right button shows. */
    static View menu(StampPreviewFm fm) {
        fm.getView().findViewById(R.id.show_rl).performClick();
        // Takes the popup Robolectric saw last, so the page's own popup must be the most recently
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    // ---- The stamp page's web view --------------------------------------------------------------

    static WebView web(StampPreviewFm fm) {
        // The layout holds an HWebView wrapper; the platform WebView inside it is the one the
        // shadows track.
        return ((HWebView) fm.getView().findViewById(R.id.h_webview)).getWebView();
    }

    /** What the web view reports when the page has loaded: its title, then progress 100. */
    static void pageLoaded(StampPreviewFm fm, String title) {
        WebView web = web(fm);
        // Calls the page's chrome client in the same order a real load would: first the title,
        // then progress 100.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Host.idleFor(100);
    }

    /** Calls a method of the page's JS bridge (androidTourWay) as the page's script does. */
    static void js(StampPreviewFm fm, String method, String... args) {
        Object bridge = shadowOf(web(fm)).getJavascriptInterface("androidTourWay");
        // Every bridge method is looked up with String parameters only, one for each argument
        // passed.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try {
            Method m = bridge.getClass().getMethod(method, types);
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Lets the work the bridge call posted run before the caller checks the page.
        Host.idleFor(100);
    }
}
