/*
 * Robolectric tests of what MainGroupActivity does by itself at start and on key, tab and network
 * events. Each test sets up state first (the sticky connectivity broadcast, a preference, a cached
 * draft, a file on disk, a sign-in) and only then builds the screen through this package's Screens
 * helper, because the checks run while the activity starts. Results are read from what Robolectric
 * records: started services and activities, the latest dialog and toast, and
 * ShadowStatService.calls. freshProcess resets the static download path before each test, and
 * close deletes a package file left for the test's version.
 */
package com.hotel.ddms.activitys;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.amap.api.location.AMapLocation;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.SelectStampOrTravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.fragments.TravelGuideSelectMobilePhotoOrFavoriteImageFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.host.ShadowStatService;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.services.StampService;
import com.hotel.ddms.services.download.DownloadService;
import com.hotel.ddms.services.download.SilentDownloadService;
import com.hotel.ddms.tasks.VersionTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen does by itself when it opens: the version check with its download and
 * install, the bind-phone prompt, resuming an unfinished upload, the launcher shortcut, leaving
 * with back twice, and the statistics of the tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGroupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by tests that touch the new version's package file, so close can delete it; stays null
     * otherwise.
     */
    private VersionModel version;

    /** The download folder as a fresh process computes it, on this test's storage. */
    @Before
    public void freshProcess() {
        // VERSION_APK_PATH is static and survives between tests in one JVM; recomputing it from
        // getSavePath puts it on this test's storage.
        VersionTask.VERSION_APK_PATH = CommonUtils.getSavePath() + "/version";
    }

    @After
    public void close() {
        Screens.close();
        if (version != null) {
            // A file left here would make isNewVersionDownloaded true in the next test and turn
            // its update prompt into an install prompt.
            new File(VersionTask.getNewVersionApkPath(version)).delete();
        }
    }

    /** The system's sticky connectivity broadcast that a receiver gets when it registers. */
    private void connectivity(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline clears the active network first; online leaves the shadow's default network as
        // it is.
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Sticky, so a receiver the activity registers later still gets it at once on registering.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static MaterialDialog waitDialog() {
        // Only a showing MaterialDialog counts; another dialog type, or one already dismissed,
        // keeps the wait going.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlineTheNewVersionIsDownloadedSilentlyThenOfferedForInstall() {
        connectivity(true);
        MainGroupActivity main = Screens.main();
        // The silent download is started once the version check has answered, so the test waits
        // for the service to be queued.
        Host.waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(SilentDownloadService.class.getName(), download.getComponent().getClassName());
        version = download.getParcelableExtra("VERSION_MODEL");
        assertEquals("200", version.getVersionCode());
        // Online, the user is not asked before the package is fetched.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // The service fetches the package from the server and tells the main screen.
        Robolectric.buildService(SilentDownloadService.class, download).create().startCommand(0, 1);
        MaterialDialog install = waitDialog();
        // The service has written the package where the version check looks for it.
        assertTrue(VersionTask.isNewVersionDownloaded(version));
        assertEquals(main.getString(R.string.view_update_log),
                ((TextView) install.getCustomView().findViewById(R.id.update_version_message)).getText().toString());
        // Accepting the install prompt must start an ACTION_VIEW of the package with the APK MIME
        // type.
        install.getActionButton(DialogAction.POSITIVE).performClick();

        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void offlineTheUpdateIsOfferedAndDownloadedWhenAccepted() {
        connectivity(false);
        MainGroupActivity main = Screens.main();
        // Offline, the prompt comes first and carries the update text from the server, and no
        // service has started yet.
        MaterialDialog update = waitDialog();
        assertEquals("Travel guides on the map\nFaster uploads",
                ((TextView) update.getCustomView().findViewById(R.id.update_version_message)).getText().toString());
        assertNull(shadowOf(main).peekNextStartedService());

        // Accepting starts DownloadService rather than the silent one, with the same version, and
        // toasts downloading.
        update.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("200", ((VersionModel) download.getParcelableExtra("VERSION_MODEL")).getVersionCode());
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVersionDownloadedBeforeIsOfferedForInstallAtOnce() throws Exception {
        connectivity(true);
        // The path comes from this model, so an empty file there is enough for the start-up check
        // to offer install at once with no download started.
        version = new Gson().fromJson("{\"versionCode\":\"200\",\"versionAppName\":\"ddms\"}", VersionModel.class);
        File apk = new File(VersionTask.getNewVersionApkPath(version));
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();

        MainGroupActivity main = Screens.main();
        MaterialDialog install = waitDialog();
        assertEquals(main.getString(R.string.install), install.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertNull(shadowOf(main).peekNextStartedService());
    }

    @Test
    public void anAccountWithoutAPhoneIsAskedToBindOne() {
        // An account made without a phone is stored with is_bind_mobile_phone as the string false,
        // which makes the start open BindPhoneNumberActivity.
        Screens.signIn(Screens.newAccount(), Screens.PASSWORD);
        assertEquals("false", PreferencesUtils.getString(app, "is_bind_mobile_phone", ""));
        MainGroupActivity main = Screens.main();
        assertEquals(BindPhoneNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneAccountIsNotAskedToBindOne() {
        Screens.signIn(apiserver.ApiServer.TRAVELLER_ACCOUNT, apiserver.ApiServer.TRAVELLER_PASSWORD);
        MainGroupActivity main = Screens.main();
        // The traveller seed account has a phone bound, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anUnfinishedUploadIsResumed() {
        StampModel draft = new StampModel();
        draft.setLocalStampId("local-7");
        draft.setStampGroupModelList(Collections.singletonList(new StampGroupModel()));
        // A cached draft with one group plus the preference naming it as the upload in progress;
        // with both present the start restarts StampService.
        StampCacheUtil.addStampCache(draft);
        PreferencesUtils.putString(app, "com.hotel.stamp.services.stampId", "local-7");

        MainGroupActivity main = Screens.main();
        Intent upload = shadowOf(main).getNextStartedService();
        assertEquals(StampService.class.getName(), upload.getComponent().getClassName());
    }

    @Test
    public void aPendingUploadWhoseDraftIsGoneIsForgotten() {
        // Only the id is stored, with no cached draft: nothing is started and the key is cleared
        // to an empty string.
        PreferencesUtils.putString(app, "com.hotel.stamp.services.stampId", "local-8");
        MainGroupActivity main = Screens.main();
        assertNull(shadowOf(main).peekNextStartedService());
        assertEquals("", PreferencesUtils.getString(app, "com.hotel.stamp.services.stampId", ""));
    }

    @Test
    public void theShortcutOpensTheAlbumAndThePickedPictureGoesToTheEditor() throws Exception {
        // The camera feature and storage permissions are set so the shortcut reaches the picture
        // picker without a permission prompt.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The OPEN_SOURCE extra set to shortcut makes the activity open SelectStampOrTravelGuideFm
        // and then the album.
        MainGroupActivity main = Screens.open(MainGroupActivity.class,
                new Intent(app, MainGroupActivity.class).putExtra("OPEN_SOURCE", "shortcut"));
        Screens.waitFragment(main, SelectStampOrTravelGuideFm.class);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());

        File picture = new File(app.getCacheDir(), "lake.jpg");
        new FileOutputStream(picture).close();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(picture.getPath()));
        // receiveResult delivers the picker's result for the intent the activity started; the
        // editor must get the same path list and editOrCreate true.
        shadowOf(main).receiveResult(album, MainGroupActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(StampEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getStringArrayListExtra("path"));
        assertTrue(editor.getBooleanExtra("editOrCreate", false));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainGroupActivity main = Screens.main();
        // The first back press is consumed (returns true) and only toasts; the second one finishes
        // the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** A photo taken at a place (EXIF GPS), as a camera writes it. */
    private File photo(String name, String lat, String lng) throws Exception {
        File file = new File(app.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:05:01 09:30:00");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    /** A travel guide whose pictures are being uploaded when the network goes stops uploading. */
    @Test
    public void losingTheNetworkStopsATravelGuideUpload() throws Exception {
        Screens.signIn(Screens.newAccount(), Screens.PASSWORD);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainGroupActivity main = Screens.main();
        main.findViewById(R.id.add_stamp_ll).performClick();
        Screens.waitFragment(main, SelectStampOrTravelGuideFm.class).getView().findViewById(R.id.select_travel_guide_iv).performClick();
        Screens.waitFragment(main, TravelGuideSelectMobilePhotoOrFavoriteImageFm.class).getView()
                .findViewById(R.id.mobile_or_camera_rl).performClick();
        ArrayList<String> picked = new ArrayList<>();
        // Minutes run 51 to 54, so the four photos are at different places; the route list must
        // show all four.
        for (int i = 0; i < 4; i++) {
            picked.add(photo("paris" + i, "48/1," + (51 + i) + "/1,30/1", "2/1,17/1,40/1").getPath());
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainGroupActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        TravelGuideEditFm editor = Screens.waitFragment(main, TravelGuideEditFm.class);
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        // The editor's location callback is called directly with a fixed position.
        editor.onLocationChanged(here);
        RecyclerView route = Screens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 4);
        ((EditText) editor.getView().findViewById(R.id.travel_title_et)).setText("Paris walks");
        editor.getView().findViewById(R.id.make_guide_tv).performClick();

        // The network goes right after the upload tokens come back and the uploads start.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long timeout = System.currentTimeMillis() + 20000;
        // Steps the main looper one task at a time, sleeping when idle, until the editor's task is
        // set or 20 seconds pass, so the network drops right after the upload begins and before
        // further queued work runs.
        while (editor.task == null && System.currentTimeMillis() < timeout) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A plain broadcast with no active network, unlike the sticky one used at start.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long until = System.currentTimeMillis() + 3000;
        // A clock-based condition, so the app gets three seconds to react to the loss.
        Host.waitFor(() -> System.currentTimeMillis() > until);
        assertNotNull(editor.task);

        // The server lists no travel guide for this new account, so nothing was published; the
        // editor stays and the activity's connectivity flag is false.
        assertEquals(0, Host.server().call("tourismStrategy/list", "accessToken", Screens.token(), "pageNum", "1")
                .getAsJsonArray("list").size());
        assertTrue(editor.isAdded());
        assertFalse(main.isConnectivityAvailable);
    }

    @Test
    public void tabTapsAreCounted() {
        MainGroupActivity main = Screens.main();
        // Cleared after the screen opens so entries 0 and 1 come from the two taps below.
        ShadowStatService.calls.clear();
        TabHost tabs = (TabHost) main.findViewById(R.id.root_container);
        // setCurrentTab runs the tab listener, which sets tabIndex and records a stat event: index
        // 3 gives Click_Nav_Mine, index 0 gives Click_Nav_Find, each followed by a space and more
        // text.
        tabs.setCurrentTab(3);
        assertEquals(3, main.tabIndex);
        tabs.setCurrentTab(0);
        assertEquals(0, main.tabIndex);
        assertTrue(ShadowStatService.calls.toString(), ShadowStatService.calls.get(0).startsWith("Click_Nav_Mine "));
        assertTrue(ShadowStatService.calls.toString(), ShadowStatService.calls.get(1).startsWith("Click_Nav_Find "));
    }
}
