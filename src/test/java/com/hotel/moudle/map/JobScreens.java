/*
 * Static helpers shared by the job tests over one server: account creation and sign-in, opening
 * and closing activities, finding fragments by tag, reaching rows of lists, and finding seed stamp
 * pictures through the server's search. Each test opens what it needs with open(), and its base
 * class calls close() afterwards. Fragment lookups run pending transactions first, and row()
 * forces a layout when scrolling alone binds no row.
 */
package com.hotel.moudle.map;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the favourites, travel-guide, card and map job tests: a fresh account on the
 * shared server, the main screen after signing in, and reading the screens a person taps through.
 * The activities a test builds are destroyed afterwards (close()), so the app's static fragment
 * registry holds no screens of an earlier test.
 */
public final class JobScreens {
    public static final String PASSWORD = "jobs1234";

    private JobScreens() {
    }

    /** Registers a new e-mail account on the server (no SMS needed) and returns its address. */
    public static String newAccount() {
        return Host.newAccount(PASSWORD);
    }

    /** Signs in through the login screen and opens the main screen, as after the splash. */
    public static MainGroupActivity signInToMain(String account, String password) {
        Host.signIn(account, password);
        return open(MainGroupActivity.class, null);
    }

    /** Builds and shows an activity (with the intent its caller made, or none). */
    public static <T extends Activity> T open(Class<T> cls, android.content.Intent intent) {
        return Host.open(cls, intent);
    }

    /** Destroys every activity opened since the last call, newest first. */
    public static void close() {
        Host.closeOpened();
    }

    public static String token() {
        // The token is the empty string, not null, when nobody has signed in.
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "access_token", "");
    }

    /** The fragment added under its simple class name (BaseFragmentActivity's tag), or null. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        // A fragment whose add transaction has not yet executed would not be found by tag, so
        // pending transactions are run first.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (F) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    /** Waits for the fragment to be on screen and its view built. */
    public static <F extends Fragment> F waitFragment(FragmentActivity activity, Class<F> cls) {
        // A fragment can be found by its tag before its view is built, so the view is waited for
        // as well.
        Host.waitFor(() -> fragment(activity, cls) != null && fragment(activity, cls).getView() != null);
        return fragment(activity, cls);
    }

    public static RecyclerView list(View root, int superRecyclerId) {
        View v = root.findViewById(superRecyclerId);
        // A SuperRecyclerView wraps the RecyclerView that holds the adapter; an id of a plain
        // RecyclerView is cast directly.
        return v instanceof SuperRecyclerView ? ((SuperRecyclerView) v).getRecyclerView() : (RecyclerView) v;
    }

    /** The row view at an adapter position, laid out (the list is scrolled to it first). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Lets the scroll be laid out before the holder is looked up.
        Host.idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // If scrolling bound no holder, the list is measured and laid out at least 2000 pixels
            // tall; a list of height 0 gets a 2000-pixel area, so rows can be bound into it.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 2000), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + Math.max(list.getHeight(), 2000));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }

    /** Finds a stamp picture (block of type 1) of a seed stamp by the stamp's name; its block id. */
    public static String seedPicture(String stampName) {
        JsonObject reply = Host.server().call("home/photogallerys/searchPhotoGallery", "keyWord", stampName,
                "pageNum", "1");
        for (JsonElement s : reply.getAsJsonArray("list")) {
            JsonObject stamp = s.getAsJsonObject();
            // Only a stamp whose name equals the one asked for is examined; other search hits are
            // skipped.
            if (!stampName.equals(stamp.get("photoGalleryName").getAsString())) {
                continue;
            }
            JsonArray blocks = stamp.getAsJsonArray("photoGalleryBlockList");
            for (JsonElement b : blocks) {
                // The first block of type "1" wins; later ones are ignored.
                if ("1".equals(b.getAsJsonObject().get("blockType").getAsString())) {
                    return b.getAsJsonObject().get("blockId").getAsString();
                }
            }
        }
        // Reached when no exact-name stamp on the first page of results has a type-1 block.
        throw new IllegalStateException("no seed stamp " + stampName);
    }
}
