/*
 * Drives the settings fragment, reached through the mine tab (tab index 3) and its menu button. It
 * covers the about page, the update check with its download and install dialogs, and logout. Setup
 * resets VersionTask.VERSION_APK_PATH under this test's save path. Teardown deletes any apk a test
 * wrote there, so an "already downloaded" file cannot reach the download test. waitDialog is the
 * shared wait for the latest MaterialDialog to be showing. Tests reset ShadowDialog first, so an
 * earlier dialog cannot satisfy that wait.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.services.download.DownloadService;
import com.hotel.ddms.tasks.VersionTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.views.HWebView;
import com.infrastructure.views.TencentX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, from the mine tab's menu button: about the app, checking for updates and
 * logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFmTest {
    /**
     * Set by openSettings, so tests read it only after calling that method.
     */
    private MainGroupActivity main;
    /**
     * Set only by the downloaded-version test; it stays null otherwise, and teardown then deletes
     * nothing.
     */
    private File apk;

    /** The download folder as a fresh process computes it, on this test's storage. */
    @Before
    public void freshProcess() {
        // The path is a static field, so a value set earlier in the same process would otherwise
        // carry over; recomputing it here ties it to this test's storage.
        VersionTask.VERSION_APK_PATH = CommonUtils.getSavePath() + "/version";
    }

    @After
    public void close() {
        Screens.close();
        if (apk != null) {
            apk.delete();
        }
    }

    /**
     * Switches to the mine tab before tapping the menu button, and keeps the activity in main for
     * later assertions.
     */
    private SettingFm openSettings() {
        main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        main.findViewById(R.id.common_menu).performClick();
        return Screens.waitFragment(main, SettingFm.class);
    }

    private static MaterialDialog waitDialog() {
        // Checks both the type and isShowing, because the latest dialog could be of another kind
        // or already dismissed.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutShowsTheAboutPageAndLoggedOutThereIsNoLogOut() {
        SettingFm setting = openSettings();
        // Signed out, the exit button is INVISIBLE rather than GONE, so it still keeps its space
        // in the layout.
        assertEquals(View.INVISIBLE, setting.getView().findViewById(R.id.exit).getVisibility());
        setting.getView().findViewById(R.id.about_app_rl).performClick();

        AboutAppFm about = Screens.waitFragment(main, AboutAppFm.class);
        assertEquals(main.getString(R.string.about_app), ((TextView) about.getView().findViewById(R.id.title_tv)).getText().toString());
        // The about page loads views/aboutApp from the test server's base URL, which is
        // concatenated directly and so must end in a slash.
        assertEquals(Host.server().url() + "views/aboutApp",
                ((HWebView) about.getView().findViewById(R.id.h_webview)).getWebView().getUrl());
    }

    @Test
    public void checkingForUpdatesOffersTheNewVersionAndDownloadsIt() {
        SettingFm setting = openSettings();
        TextView label = (TextView) setting.getView().findViewById(R.id.check_update_tv);
        // The label appends the installed version name in parentheses, which is "1.0" here.
        assertEquals(main.getString(R.string.check_update) + "(1.0)", label.getText().toString());
        ShadowDialog.reset();
        View row = setting.getView().findViewById(R.id.check_update_rl);
        row.performClick();
        // The row stays unclickable while the check runs, so repeated taps cannot start a second
        // check; it is clickable again once the dialog shows.
        assertFalse(row.isClickable());

        MaterialDialog update = waitDialog();
        assertTrue(row.isClickable());
        // The dialog's custom view shows the server's update log, with its lines joined by a
        // newline.
        assertEquals("Travel guides on the map\nFaster uploads",
                ((TextView) update.getCustomView().findViewById(R.id.update_version_message)).getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedVersionIsOfferedForInstallWithItsLog() throws Exception {
        // Writes an empty file at the path VersionTask derives from this VersionModel; with that
        // file present, the update check offers to install instead of to download.
        VersionModel version = new Gson().fromJson("{\"versionCode\":\"200\",\"versionAppName\":\"ddms\"}", VersionModel.class);
        apk = new File(VersionTask.getNewVersionApkPath(version));
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        SettingFm setting = openSettings();
        ShadowDialog.reset();
        setting.getView().findViewById(R.id.check_update_rl).performClick();

        MaterialDialog install = waitDialog();
        assertEquals(main.getString(R.string.install), install.getActionButton(DialogAction.POSITIVE).getText().toString());
        TextView log = (TextView) install.getCustomView().findViewById(R.id.update_version_message);
        assertEquals(main.getString(R.string.view_update_log), log.getText().toString());
        // The log starts hidden behind a "view update log" prompt, and a tap replaces the prompt
        // with the log text.
        log.performClick();
        assertEquals("Travel guides on the map\nFaster uploads", log.getText().toString());
    }

    @Test
    public void loggingOutForgetsTheAccountUntilTheNextLogin() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        SettingFm setting = openSettings();
        TextView nickname = (TextView) main.findViewById(R.id.tab4_fm).findViewById(R.id.nick_name_tv);
        // Waiting for the nickname ensures the mine tab has loaded the account before logout, so
        // the later un-login text proves a change.
        Host.waitFor(() -> "Wanderer".equals(nickname.getText().toString()));
        setting.getView().findViewById(R.id.exit).performClick();
        MaterialDialog confirm = waitDialog();
        assertEquals(main.getString(R.string.title_exit_confirm), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // Each key is read with "" as the default, so a removed key and an emptied key both pass.
        assertEquals("", PreferencesUtils.getString(main, "access_token", ""));
        assertEquals("", PreferencesUtils.getString(main, "mobile_phone_num", ""));
        assertEquals("", PreferencesUtils.getString(main, "cache_mine", ""));
        assertEquals(main.getString(R.string.un_login), nickname.getText().toString());
        // Runs the pending removal so isAdded reflects the fragment closing on logout.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(setting.isAdded());
        // The H5 tabs are told too.
        for (String tab : new String[]{"FreeFm", "DdmsFm"}) {
            // Each H5 tab is found by its fragment tag, and its WebView's last URL must be the
            // h5Logout JavaScript call.
            WebView page = (WebView) ((TencentX5WebView) main.getSupportFragmentManager().findFragmentByTag(tab).getView()
                    .findViewById(R.id.h_web_view)).getWebView().getView();
            assertEquals("javascript:h5Logout()", page.getUrl());
        }

        // The login screen follows; logging in again fills the mine tab.
        assertEquals(1028, Screens.logInThroughGate(main, ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD));
        // Logging in again with the hotel account refills the same nickname view with the hotel's
        // name, showing the mine tab reloads after logout.
        Host.waitFor(() -> "Lakeside Hotel".equals(nickname.getText().toString()));
    }
}
