/*
 * Test helpers for the activity tests: they create and sign in accounts on the shared ApiServer,
 * open and close screens through Host, and read lists, fragments and web bridges. Every path that
 * opens a screen or signs in goes through server(), which first drops activities and fragments of
 * earlier tests from the app's static registries. Registry lookups such as waitFragment depend on
 * that cleanup, because they return the top entry of those registries. close() must run after each
 * test, so the screens it opened are destroyed before the next test starts.
 */
package com.hotel.ddms.activitys;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.MD5;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the start, main-tab, settings and share job tests: fresh accounts on the shared
 * server, the screens a test opens (destroyed again by close(), so the app's static fragment
 * registry keeps no screen of an earlier test), and reading lists and fragments.
 */
public final class Screens {
    /**
     * Every account made by newAccount gets this password, and serverToken sends its MD5, so
     * serverToken works only for accounts created here.
     */
    public static final String PASSWORD = "start123";

    private Screens() {
    }

    /** Registers a new e-mail account on the server and returns its address. */
    public static String newAccount() {
        return Host.newAccount(PASSWORD);
    }

    /** A session token of an account, signed in on the server alone (the app keeps none). */
    public static String serverToken(String account) {
        // Signs in with a direct server call and never through the app, so the app's stored
        // access_token stays unchanged.
        JsonObject reply = Host.server().call("oauth2/authorize/login", "loginAccount", account,
                "loginPassword", MD5.md5(PASSWORD));
        // Reads data.accessToken from the reply; a reply without a data object fails here with a
        // null or cast error, not a clear message.
        return reply.getAsJsonObject("data").get("accessToken").getAsString();
    }

    /**
     * Publishes a public stamp of that session on the server, with the fields the app's
     * RequestUtil.getSendStamp sends: a text block and a picture taken at West Lake.
     */
    public static void publish(String token, String title, String categoryIds, String activityIds) {
        // One text block and one image block carrying size, position, address and time, serialized
        // as a JSON array string, since the save call takes its block list as one string
        // parameter.
        String blocks = "[{\"blockType\":\"0\",\"blockText\":\"By the lake\",\"htmlContent\":\"<p>By the lake</p>\"},"
                + "{\"blockType\":\"1\",\"blockImagePath\":\"seed/logo.png\",\"blockImageWidth\":\"128\","
                + "\"blockImageHeight\":\"128\",\"blockImageLat\":\"30.2460\",\"blockImageLng\":\"120.1500\","
                + "\"blockImageAddress\":\"West Lake\",\"blockImageTime\":\"2024-05-01 08:00:00\"}]";
        JsonObject reply = Host.server().call("photogallerys/save", "accessToken", token,
                "photoGalleryTemplateId", "1", "photoGalleryCoverImagePath", "seed/logo.png",
                "photoGalleryName", title, "couponInfo", "", "photoGalleryPublishAddress", "West Lake",
                "photoGalleryLat", "30.2460", "photoGalleryLng", "120.1500", "photoGalleryBlockList", blocks,
                "photoGalleryStatus", "1", "photoGalleryNameCards", "", "photoGalleryCategory", categoryIds,
                "activityIds", activityIds, "photoGalleryIsPublic", "1", "photoGalleryShapeInfos", "",
                "photoGalleryProductInfos", "");
        // Any code other than 200 fails the test at once, so a test never goes on with a stamp
        // that was not saved.
        if (reply.get("code").getAsInt() != 200) {
            throw new IllegalStateException(reply.toString());
        }
    }

    /** The shared server, once the screens of earlier tests are forgotten (see below). */
    public static ApiServer server() {
        // Runs before every screen is opened or signed in, so each new screen lands in registries
        // that hold only this test's entries.
        forgetEarlierTests();
        return Host.server();
    }

    /**
     * The app keeps its screens in static registries (AppManager, AppFragmentManager) that live as
     * long as the sandbox; screens that earlier tests left open would be found there before this
     * test's own, so they are dropped.
     */
    private static void forgetEarlierTests() {
        // Robolectric gives each test a fresh Application, so an entry whose application differs
        // from this one belongs to an earlier test.
        Application app = RuntimeEnvironment.getApplication();
        // Iterates over a copy because removeActivity changes the live stack returned by registry.
        for (Activity a : new ArrayList<>(Screens.<Activity>registry(AppManager.getAppManager(), "activityStack"))) {
            if (a.getApplication() != app) {
                AppManager.getAppManager().removeActivity(a);
            }
        }
        for (Fragment f : new ArrayList<>(Screens.<Fragment>registry(AppFragmentManager.getAppManager(), "fragmentStack"))) {
            // A fragment that is no longer attached to an activity is dropped as well, since
            // nothing can tie it to this test.
            if (f.getActivity() == null || f.getActivity().getApplication() != app) {
                AppFragmentManager.getAppManager().removeFragment(f);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> registry(Object owner, String field) {
        try {
            // Looks up the private field by name on the owner's own class, so renaming the field
            // in AppManager or AppFragmentManager makes every call throw IllegalStateException.
            Field list = owner.getClass().getDeclaredField(field);
            list.setAccessible(true);
            // Returns the registry's live list, not a copy; callers that remove entries while
            // iterating must copy it first.
            return (List<T>) list.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the app's login screen (Host.signIn). */
    public static void signIn(String account, String password) {
        // Clears stale screens before Host.signIn opens the login screen.
        server();
        Host.signIn(account, password);
    }

    /** The main screen as the splash opens it. */
    public static MainGroupActivity main() {
        return open(MainGroupActivity.class, null);
    }

    /** Signs a new account in through the login screen, then opens the main screen. */
    public static MainGroupActivity signedInMain() {
        signIn(newAccount(), PASSWORD);
        return main();
    }

    /** Builds and shows an activity with the intent its caller made (or none). */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        server();
        return Host.open(cls, intent);
    }

    /** Destroys every activity opened since the last call, newest first. */
    public static void close() {
        Host.closeOpened();
    }

    /**
     * Answers a login gate: the login screen the activity started for a result is filled and sent,
     * and its answer goes back to the activity. Returns the gate's request code.
     */
    public static int logInThroughGate(Activity activity, String account, String password) {
        // Takes the next activity started for a result and consumes it from the shadow, so a later
        // call sees the following request.
        ShadowActivity.IntentForResult gate = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if there was no request, or if the request was for any screen other than
        // LoginActivity.
        if (gate == null || !LoginActivity.class.getName().equals(gate.intent.getComponent().getClassName())) {
            throw new AssertionError("no login screen was asked for");
        }
        // Opens the login screen with the gate's own intent, so any extras the gate put in reach
        // it.
        LoginActivity login = open(LoginActivity.class, gate.intent);
        ((EditText) login.findViewById(com.hotel.moudle.user_moudle.R.id.phone_num_met)).setText(account);
        ((EditText) login.findViewById(com.hotel.moudle.user_moudle.R.id.password_met)).setText(password);
        login.findViewById(com.hotel.moudle.user_moudle.R.id.login_now_bt).performClick();
        // The login result is ready only once the screen is finishing, which happens after the
        // server has answered the login.
        Host.waitFor(login::isFinishing);
        // Hands the login screen's result code and data back to the waiting activity, as the
        // system would when a screen started for a result finishes.
        shadowOf(activity).receiveResult(gate.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return gate.requestCode;
    }

    /**
     * The app's stored session token, or an empty string when no one is signed in.
     */
    public static String token() {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token", "");
    }

    /** The fragment on top of the app's registry when it is of that class, after the pending commits. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F waitFragment(FragmentActivity activity, Class<F> cls) {
        Host.waitFor(() -> {
            // Pending commits are run on every check, so a fragment that has been committed but
            // not yet attached reaches the registry and gets its view.
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment f = AppFragmentManager.getAppManager().currentFragment();
            // Also waits for the view, so the caller can call findViewById on the fragment it gets
            // back.
            return cls.isInstance(f) && f.getView() != null;
        });
        // The unchecked cast holds because the condition just saw an instance of cls on top of the
        // registry.
        return (F) AppFragmentManager.getAppManager().currentFragment();
    }

    public static RecyclerView list(View root, int superRecyclerId) {
        View v = root.findViewById(superRecyclerId);
        // A SuperRecyclerView is unwrapped to its inner RecyclerView; any other view is cast
        // directly and throws ClassCastException if it is not a RecyclerView.
        return v instanceof SuperRecyclerView ? ((SuperRecyclerView) v).getRecyclerView() : (RecyclerView) v;
    }

    /** Waits until the list shows at least that many rows. */
    public static RecyclerView waitRows(View root, int superRecyclerId, int rows) {
        RecyclerView list = list(root, superRecyclerId);
        // The adapter may be set only after the server replies, so a null adapter counts as not
        // ready yet; rows is a minimum, not an exact count.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return list;
    }

    /** The row view at an adapter position, laid out (the list is scrolled to it first). */
    public static View row(RecyclerView list, int position) {
        return Host.row(list, position);
    }

    /**
     * Calls a method of the page's JavaScript bridge, as the H5 page does through the web view
     * (the bridge objects are the app's inner classes, reached by reflection like WebView does).
     */
    public static void js(WebView webView, String bridge, String method, String... args) {
        // Gets the object the page registered under that bridge name; an unknown name gives null
        // and then fails in getClass.
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge parameter is taken to be a String; for example, two args look up
        // method(String, String).
        Arrays.fill(types, String.class);
        try {
            // getDeclaredMethod sees only methods declared on the bridge's own class, not
            // inherited ones, and setAccessible lets it reach private methods.
            Method m = target.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            m.invoke(target, (Object[]) args);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the bridge method is unwrapped, so the test reports the
            // bridge's own failure.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
