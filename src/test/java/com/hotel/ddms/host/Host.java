/*
 * Sets up one shared API server for the whole JVM and gives tests the helpers they need to drive
 * app screens against it. The server is found through the system properties, so every sandbox's
 * copy of this class reaches the same one. newAccount and signIn create and log in a user through
 * that server. waitFor runs queued main-thread work in real time while background requests finish,
 * and idleFor moves the main looper's clock forward. open records each activity controller in
 * OPENED, and closeOpened must be called (for example after each test) to destroy them. row and
 * screenshot run measure, layout and draw themselves, because nothing in the host does it for
 * them.
 */
package com.hotel.ddms.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.MD5;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start runner: one replacement API server per JVM, with the
 * app's base-URL setting pointed at it, and the main looper driven while the app's background
 * requests run on their own threads.
 */
public final class Host {
    private Host() {
    }

    /**
     * The server on this machine, started once for the whole JVM: each Robolectric sandbox has
     * its own copy of this class, so the server is kept in the system properties, and its package
     * (with Gson, which its replies are made of) is loaded outside the sandboxes (surefire's
     * org.robolectric.packagesToNotAcquire). The app's Network classes keep their first base URL.
     */
    public static ApiServer server() {
        // The lock is the Properties object itself, which all sandboxes share. Two sandboxes
        // starting at the same moment therefore can't both create a server.
        synchronized (System.getProperties()) {
            ApiServer server = (ApiServer) System.getProperties().get(ApiServer.class.getName());
            if (server == null) {
                try {
                    // The URL is read back from the started server rather than built here, so the
                    // app is told whatever address start(0) ended up with.
                    server = new ApiServer().start(0);
                } catch (IOException e) {
                    // Wrapped so that callers of server() need no throws clause.
                    throw new IllegalStateException(e);
                }
                // The server object goes in with put, because setProperty only takes Strings. Only
                // its URL string goes under ddms.server, where the app's base-URL setting reads
                // it.
                System.getProperties().put(ApiServer.class.getName(), server);
                System.setProperty("ddms.server", server.url());
            }
            return server;
        }
    }

    /** Registers a new e-mail account on the server (no SMS needed) and returns its address. */
    public static String newAccount(String password) {
        String email = "a" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // The server receives MD5.md5 of the password, not the plain text.
        JsonObject reply = server().call("oauth2/authorize/register", "loginAccount", email,
                "loginPassword", MD5.md5(password));
        // Any reply code other than 200 fails with the whole reply as the message.
        if (reply.get("code").getAsInt() != 200) {
            throw new IllegalStateException(reply.toString());
        }
        return email;
    }

    /**
     * Signs in through the app's own login screen, as a person does before a job that needs an
     * account: the screen keeps the account's token and phone in the preferences.
     */
    public static void signIn(String phone, String password) {
        // Called first so the ddms.server property exists before the login screen's requests make
        // the Network classes fix their base URL.
        server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_num_met)).setText(phone);
        ((EditText) login.findViewById(R.id.password_met)).setText(password);
        // Success shows only as the screen finishing itself. A failed login leaves it open, and
        // waitFor then fails after 60 s.
        login.findViewById(R.id.login_now_bt).performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper (without moving its clock) until the condition holds, or fails after 60 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, because the app's requests run on real threads, not
        // on the looper's clock.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // idle runs only what is already due. The 10 ms sleep gives background threads
                // time to post their results and keeps the loop from spinning.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Controllers in the order open built them. Only closeOpened empties the list.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Builds and shows an activity with the intent its caller made (null: as the launcher would). */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // The controller is added before setup, so a screen whose setup throws is still closed by
        // closeOpened.
        OPENED.add(c);
        c.setup();
        // The 100 ms lets delayed work posted during create and resume run, such as the
        // window-visibility runnable from TestApplication.
        idleFor(100);
        return c.get();
    }

    /** Destroys every activity opened since the last call, newest first. */
    public static void closeOpened() {
        // Newest first, because later screens are usually opened from earlier ones.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            try {
                // Screens the test already destroyed are skipped. The others go through pause,
                // stop and destroy in lifecycle order.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that failed to close leaves nothing the next test reads
            }
        }
        OPENED.clear();
    }

    /** The row view at an adapter position, laid out (the list is scrolled to it first). */
    public static View row(RecyclerView list, int position) {
        // The scroll only takes effect at the next layout pass, which the idle lets run.
        list.scrollToPosition(position);
        idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // No holder usually means the list has never been laid out at a size. It is then measured
        // and laid out at least 480 wide and 4000 tall, so that many rows get bound. A 0×0 list,
        // for example, becomes 480×4000.
        if (holder == null) {
            int height = Math.max(list.getHeight(), 4000);
            list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 480), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // Laid out at its current left and top with exactly the size it was just measured at.
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + Math.max(list.getWidth(), 480), list.getTop() + height);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the activity's window into target/screenshots/NAME.png and returns the file. Nothing
     * draws a window here on its own, so it draws once, lets the animations that drawing started
     * run for a second, and saves the second drawing.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor is redrawn at its current size. A window with zero width or height can't be
        // captured, because Bitmap.createBitmap rejects a zero dimension.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        draw(decor, bitmap);
        idleFor(1000);
        draw(decor, bitmap);
        // The screenshots.dir system property, when set, replaces the default folder.
        File file = new File(System.getProperty("screenshots.dir", "target/screenshots"), name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws at the clock's time, as a frame of the window does (animations read that time). */
    private static void draw(View decor, Bitmap bitmap) {
        try {
            // The decor must already be attached to its window, because mAttachInfo is null
            // otherwise. Setting mDrawingTime to SystemClock.uptimeMillis makes animations see the
            // clock that idleFor has advanced.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(decor);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The bitmap is cleared to transparent first, so the second drawing doesn't land on top of
        // the first one.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
    }
}
