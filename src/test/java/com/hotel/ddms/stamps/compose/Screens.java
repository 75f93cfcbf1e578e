/*
 * A JUnit rule plus static helpers shared by the compose tests. before drops the app's static
 * registries by reflection, calls Host.server() and gives the Robolectric device a camera and
 * runtime permissions. after closes every opened screen through Host. open, openNext and started
 * go through Host and the Robolectric queue of intents a screen started, and reading the queue
 * removes what is read. row forces a RecyclerView to lay out one position, and picture and photo
 * write image files that can be given to the editor as album picks.
 */
package com.hotel.ddms.stamps.compose;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hotel.ddms.host.Host;
import com.infrastructure.AppFragmentManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens a test opens, as the system would start them, closed again after the test (the
 * app's fragment registry is static, so a screen left open would answer the next test), and the
 * device a composing person has: a camera, the permissions granted, pictures on it.
 */
public class Screens extends ExternalResource {

    @Override
    protected void before() {
        // each test is a fresh start of the app: no screen of an earlier test is registered
        fresh(com.infrastructure.AppManager.class);
        fresh(AppFragmentManager.class);
        Host.server();
        // With the camera feature and the permissions granted, the screens' checks for them pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void after() {
        // ExternalResource runs this even when the test fails, so no screen is left open for the
        // next test.
        closeAll();
    }

    /** Closes every screen opened so far, newest first, as when the app is left. */
    public void closeAll() {
        Host.closeOpened();
    }

    /** Drops a registry singleton of the app, as a new process would start without it. */
    private static void fresh(Class<?> registry) {
        // Needs a static field named exactly "instance". A missing field or a failed set becomes
        // an IllegalStateException, which fails the test before it starts.
        try {
            java.lang.reflect.Field instance = registry.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity with the intent its caller passed (null: as the launcher would). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return Host.open(type, intent);
    }

    /**
     * Signs in and opens the main screen, whose mine tab learns the account's rights (master,
     * hotel) from the server, as after a person logs in.
     */
    public com.hotel.ddms.activitys.MainGroupActivity signedIn(String phone, String password) {
        // Waits only for the key to exist in the default preferences file (package name plus
        // "_preferences", private mode), whatever its value, so it also returns for accounts that
        // are not master. The token is read once, right after sign-in.
        Host.signIn(phone, password);
        final com.hotel.ddms.activitys.MainGroupActivity main = open(com.hotel.ddms.activitys.MainGroupActivity.class, null);
        final String token = com.huaerlala.cu.utils.PreferencesUtils.getString(main, "access_token");
        Host.waitFor(() -> main.getSharedPreferences(main.getPackageName() + "_preferences", 0)
                .contains(token + "access_is_master"));
        return main;
    }

    /** Starts the activity the given screen started last, checking its class. */
    public <T extends Activity> T openNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a later started call will
        // not list it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return open(type, next);
    }

    /** The class names of every activity the screen started and nobody looked at yet. */
    public static List<String> started(Activity from) {
        List<String> out = new ArrayList<>();
        Intent next;
        // Drains the queue. An implicit intent has no component, so its action is recorded
        // instead. An empty list means nothing new was started.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            out.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return out;
    }

    /** The fragment on top of the app's registry, as the person sees it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(Class<T> type) {
        // Idles first so work posted by the last click runs before the registry's current fragment
        // is checked.
        Host.idleFor(10);
        Fragment f = AppFragmentManager.getAppManager().currentFragment();
        if (!type.isInstance(f)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, got " + f);
        }
        return (T) f;
    }

    /** The fragment an activity holds under a tag. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity a, String tag) {
        // Gives null when no fragment has the tag. The unchecked cast fails only where the caller
        // assigns the result to a type that does not match.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A picture file on the device (JPEG, PNG or WebP by the name's extension). */
    public static String picture(String name, int color) {
        // Files go under DCIM in the app's external files directory. A repeated name overwrites
        // the earlier file, since FileOutputStream truncates.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 320 by 240 bitmap filled with one colour, so pictures differ only in colour, name and
        // format.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The format follows the name's suffix, case-sensitively: ".png" and ".webp" are matched,
        // anything else is JPEG. The quality of 90 is ignored for PNG.
        Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /** A JPEG photo whose EXIF says where and when it was taken (dateTime "yyyy:MM:dd HH:mm:ss"). */
    public static String photo(String name, double lat, double lng, String dateTime) {
        String path = picture(name, Color.rgb(200, 160, 60));
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(path);
            exif.setAttribute(android.media.ExifInterface.TAG_DATETIME, dateTime);
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, dms(lat));
            // The sign goes into the N/S and E/W references while dms writes the magnitude. For
            // example, a latitude of -33.5 is stored as "33/1,30/1,0/1000" with "S".
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, dms(lng));
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
            exif.saveAttributes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return path;
    }

    /** EXIF's degrees, minutes, seconds/1000 form of a coordinate. */
    private static String dms(double value) {
        // Example for 1.2345: degrees are 1, and 0.2345 times 60 is 14.07, so minutes are 14. Then
        // 0.07 times 60000 rounds to 4200, giving "1/1,14/1,4200/1000". The rounding absorbs
        // floating-point error in the remainder.
        value = Math.abs(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        long milliSeconds = Math.round(((value - degrees) * 60 - minutes) * 60000);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }

    public static String picture(String name) {
        return picture(name, Color.rgb(40, 120, 200));
    }

    /** The picker's answer: the chosen files. */
    public static Intent picked(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, paths);
        // Shaped like the result intent the picker returns, with the paths in the given order
        // under "select_result".
        return new Intent().putStringArrayListExtra("select_result", list);
    }

    /** Scrolls a list to a row, lays it out and returns the row's view. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at the list's current size right after scrolling binds the
        // target row at once. The idle of 50 lets posted work settle before the holder is looked
        // up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Host.idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null means the position was not bound after layout, for example a position past the
        // adapter's count.
        if (holder == null) {
            throw new AssertionError("row " + position + " is not laid out");
        }
        return holder.itemView;
    }
}
