/*
 * Shared steps for the shop, order and pay tests, all static and built on Host for signing in,
 * opening screens, running the looper and calling the server. Screens are reached the way a person
 * reaches them, by clicking through MineFm and SettingFm. They are then found again with
 * fragment(), which scans the activity's support fragment manager. Calls that need the user read
 * the access token with token(), which reads it from preferences, so they must come after a
 * sign-in. Tests are expected to call reset() before and closeAll() after each test, so that the
 * app's fragment registry and the test pay flag do not leak between tests.
 */
package com.hotel.ddms.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cohen.paylib.API.PayResult;
import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.fragments.AddressEditFm;
import com.hotel.ddms.fragments.ManageShippingAddressFm;
import com.hotel.ddms.fragments.MineFm;
import com.hotel.ddms.fragments.ProductBuyFm;
import com.hotel.ddms.fragments.ProductOrderDetailsFm;
import com.hotel.ddms.fragments.RoomOrderDetailsFm;
import com.hotel.ddms.fragments.SelectShippingAddressFm;
import com.hotel.ddms.fragments.SettingFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.pickwheelview.WheelView;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the shop, order and pay tests do over and over: sign in, open screens as their callers
 * open them (and close them again after the test, so that the app's fragment registry holds no
 * screen of an earlier test), call the pages' JavaScript bridges, and read the server.
 */
public final class Steps {

    private Steps() {
    }

    /** Signs the traveller in and opens the main screen, whose receiver hears the pay results. */
    public static MainGroupActivity signedInMainScreen() {
        return signedInMainScreen(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
    }

    /** Signs the account in and opens the main screen. */
    public static MainGroupActivity signedInMainScreen(String account, String password) {
        Host.signIn(account, password);
        return open(MainGroupActivity.class, null);
    }

    /** Builds, starts and shows an activity, as the system does with the intent a screen started. */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Host.open(type, intent);
    }

    /** Opens the activity that the screen started last, checking that it is of that type. */
    public static <A extends Activity> A openNext(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or when the started component has a different class; the
        // message shows "null" in the first case.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + next);
        }
        return open(type, next);
    }

    /** Before a test: drops screens that an earlier test class may have left registered. */
    public static void reset() {
        // Each listed fragment class is removed from the app-wide registry by class, whether or
        // not an instance is currently registered.
        for (Class<?> type : new Class<?>[]{ProductBuyFm.class, ProductOrderDetailsFm.class, RoomOrderDetailsFm.class,
                SelectShippingAddressFm.class, ManageShippingAddressFm.class}) {
            AppFragmentManager.getAppManager().removeFragment(type);
        }
    }

    /** After a test: destroys what it opened and leaves pay unpaid again. */
    public static void closeAll() {
        // Puts the pay result back to unpaid before the screens are destroyed, so the next test
        // starts from unpaid.
        PayResult.setTestPaid(false);
        Host.closeOpened();
    }

    /** Lets the main looper draw a frame and run what is due. */
    public static void settle() {
        // Advances the main looper by 50 through Host.idleFor, letting posted work and a frame
        // run.
        Host.idleFor(50);
    }

    public static String token() {
        // The value the server calls below send as their accessToken parameter.
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows text containing the part. */
    public static void waitText(final Activity activity, final int id, final String part) {
        // Also waits for the view to exist, so this can be called while the screen is still
        // building its layout.
        Host.waitFor(() -> activity.findViewById(id) != null && text(activity, id).contains(part));
    }

    /** The last fragment of that class the activity holds. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // When the manager holds several fragments of the class, the one later in its list wins;
        // null means none is held.
        F found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** The row of the list at that position, once the list has laid it out. */
    public static View row(final RecyclerView list, final int position) {
        Host.waitFor(() -> {
            settle();
            // position counts the children the list has laid out from the top, not adapter
            // positions.
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /** The web view inside a page's X5 or H web view (both wrap the system one here). */
    public static WebView webView(Object view) {
        // The wrapper class is unwrapped through getView(); any other object is cast directly and
        // so must already be a system WebView.
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            return (WebView) ((com.tencent.smtt.sdk.WebView) view).getView();
        }
        return (WebView) view;
    }

    /** Calls the page's JavaScript bridge "androidTourWay" as the H5 page does. */
    public static void js(Object view, String method, Object... args) {
        // The bridge is the object registered under "androidTourWay" on the shadow of the system
        // web view.
        Object bridge = shadowOf(webView(view)).getJavascriptInterface("androidTourWay");
        try {
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                // Methods are matched by name and argument count only; the argument types are left
                // for invoke to check.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                    // Settles after the call so that UI work the bridge method posts has run when
                    // js returns.
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside the bridge method arrives as InvocationTargetException
            // and is rethrown here wrapped.
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no bridge method " + method);
    }

    public static String lastUrl(Object view) {
        return shadowOf(webView(view)).getLastLoadedUrl();
    }

    /**
     * Turns the wheels of the picker the screen opened to the items given (one per wheel, top
     * wheel first, each turn animated as a finger's), confirms, and hands the result back.
     */
    public static void pickOnWheels(Activity from, int... items) {
        // Takes the request so that the result can later be delivered against the same intent and
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // Also drains the plain started-activity queue, so that a later openNext does not see the
        // picker start.
        shadowOf(from).getNextStartedActivity();
        SelectDataPickWheelActivity picker = open(SelectDataPickWheelActivity.class, request.intent);
        int[] wheels = {R.id.wheelView_one, R.id.wheelView_two, R.id.wheelView_three};
        // At most three items can be given, one per entry of wheels; a fourth would index past the
        // array.
        for (int i = 0; i < items.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i], true);
            // Each animated turn is given 1000 of looper time to finish before the next wheel
            // moves.
            Host.idleFor(1000);
        }
        picker.findViewById(R.id.submit_rl).performClick();
        ShadowActivity result = shadowOf(picker);
        // The picker's result code and intent are handed to the opener's onActivityResult as the
        // system would deliver them.
        shadowOf(from).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        settle();
    }

    /** Mine → settings → manage addresses, as a person goes there. */
    public static ManageShippingAddressFm openManageAddresses(MainGroupActivity main) {
        // The menu on MineFm leads to SettingFm, and manage_address_ll there leads to the address
        // list; each click is settled before the next fragment is looked up.
        fragment(main, MineFm.class).getView().findViewById(R.id.common_menu).performClick();
        settle();
        fragment(main, SettingFm.class).getView().findViewById(R.id.manage_address_ll).performClick();
        settle();
        return fragment(main, ManageShippingAddressFm.class);
    }

    /** Opens the form of a new address from the managed list, once its region list is there. */
    public static View openNewAddressForm(MainGroupActivity main) {
        openManageAddresses(main).getView().findViewById(R.id.add_new_address_bt).performClick();
        settle();
        Host.waitFor(() -> {
            settle();
            // The form's region data must be in preferences before the region picker can be used,
            // so the form is only returned once that cache is non-empty.
            return !PreferencesUtils.getString(main, "cache_region_list").isEmpty();
        });
        return fragment(main, AddressEditFm.class).getView();
    }

    /** Orders a product on the server as the buy screen does; returns {orderId, orderNumber}. */
    public static String[] newShopOrder(String productId, int quantity, String deliveryType, String room) {
        JsonObject reply = Host.server().call("shop/saveShopOrder", "accessToken", token(), "shopId", "1",
                "hotelId", "1", "deliveryType", deliveryType, "deliveryRoom", room, "payType", "1",
                "arrivalTimeStr", "", "remark", "", "shopOrderConsignee", "",
                "shopOrderLine", "{\"productId\":\"" + productId + "\",\"quantity\":\"" + quantity + "\"}");
        JsonObject data = reply.getAsJsonObject("data");
        // Returns the two values from the reply's data object as strings, orderId first.
        return new String[]{data.get("orderId").getAsString(), data.get("orderNumber").getAsString()};
    }

    /** A shop order as the server holds it (its details), or the refusal. */
    public static JsonObject shopOrder(String orderId) {
        return Host.server().call("shop/order/details", "accessToken", token(), "orderId", orderId);
    }

    /** The newest shop order of the signed-in user in the server's list. */
    public static JsonObject newestShopOrder() {
        // Takes the first element of the list, so an empty list fails on get(0).
        return Host.server().call("shop/order/list", "accessToken", token())
                .getAsJsonArray("list").get(0).getAsJsonObject();
    }
}
