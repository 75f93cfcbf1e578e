/*
 * Robolectric tests of the third-party link screen reached from the profile screen. setUp signs in
 * a newly registered phone account, opens the mine tab, taps the user row to reach PersonalInfoFm
 * and makes the WeChat client look installed. Each test then opens ThreeBindingFm through open(),
 * taps its rows and checks both the row label and the server's userThirdAccounts list. ShareSDK's
 * Wechat platform is shared state: setTestAccount decides what its sign-in returns, and
 * removeAccount clears any stored sign-in before and after each test.
 */
package com.hotel.ddms.account;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.PersonalInfoFm;
import com.hotel.ddms.fragments.ThreeBindingFm;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking and unlinking a platform account (WeChat through the ShareSDK stand-in) from the
 * profile screen's third-party row, on the same screen and after opening it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeBindingTest {
    private ApiServer server;
    private MainGroupActivity main;
    private PersonalInfoFm info;
    /**
     * The access token the sign-in stored in preferences, used to read the profile straight from
     * the server.
     */
    private String token;
    /**
     * A new open id per test, because the server keeps earlier links and an id already linked is
     * refused, as the second test shows.
     */
    private String openId;

    @Before
    public void setUp() {
        server = Host.server();
        // Clears a WeChat sign-in kept from an earlier test, so the first link tap signs in
        // instead of only dropping an old sign-in.
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        openId = "wx-link-" + System.nanoTime();
        // Registered and signed in before openMine, so the main screen starts signed in and its
        // preferences already hold the token read next.
        Host.signIn(TestAccounts.registerPhone("link1234"), "link1234");
        main = Screens.openMine();
        token = PreferencesUtils.getString(main, "access_token");
        main.findViewById(R.id.user_info_ll).performClick();
        info = Screens.top(PersonalInfoFm.class);
        // With com.tencent.mm installed the WeChat row goes on to sign in; no Weibo client is
        // installed, which the second test relies on.
        TestAccounts.installApp("com.tencent.mm");
    }

    @After
    public void tearDown() {
        // Resets the test account to nulls so a later test's sign-in returns only what that test
        // sets.
        ShareSDK.setTestAccount(Wechat.NAME, null, null, null, null);
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
    }

    @Test
    public void wechatIsLinkedWithItsAvatarThenShownLinkedAndUnlinked() {
        // Granted up front so the WeChat tap goes straight to sign-in without the permission
        // request the second test refuses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The avatar is a file on the test server; after linking, the profile photo is expected
        // under the server's files/ path.
        ShareSDK.setTestAccount(Wechat.NAME, openId, "Lake Fan", "m", server.url() + "files/seed/logo.png");
        ThreeBindingFm links = open();
        TextView wechat = (TextView) links.getView().findViewById(R.id.wechat_binding_tv);
        assertEquals(main.getString(R.string.set_binding), wechat.getText().toString());
        wechat.performClick();
        // Linking is asynchronous, so the test waits for the label to turn to unbind instead of
        // asserting right after the click.
        Host.waitFor(() -> main.getString(R.string.unbind).equals(wechat.getText().toString()));
        assertEquals("Linked", ShadowToast.getTextOfLatestToast());
        JsonArray third = TestAccounts.profile(token).getAsJsonArray("userThirdAccounts");
        // Exactly one third-party entry, with this test's open id; a second entry would mean the
        // link was stored twice.
        assertEquals(1, third.size());
        assertEquals(2, third.get(0).getAsJsonObject().get("userSource").getAsInt());
        assertEquals(openId, third.get(0).getAsJsonObject().get("userOpenId").getAsString());
        String photo = TestAccounts.profile(token).get("userProfilePhoto").getAsString();
        assertTrue(photo, photo.startsWith(server.url() + "files/"));

        // Unlinked on the same screen, then linked again.
        wechat.performClick();
        // Unlinking is also asynchronous; the label returning to set_binding is the sign it
        // finished, then the server list must be empty.
        Host.waitFor(() -> main.getString(R.string.set_binding).equals(wechat.getText().toString()));
        assertEquals(0, TestAccounts.profile(token).getAsJsonArray("userThirdAccounts").size());
        // LoginApi's first tap drops the platform's earlier sign-in, the second signs in.
        wechat.performClick();
        wechat.performClick();
        Host.waitFor(() -> main.getString(R.string.unbind).equals(wechat.getText().toString()));

        // Opened again, the screen shows the link the server holds, and unlinks it.
        links.getView().findViewById(R.id.common_back).performClick();
        // Waiting until the old fragment is removed keeps top() in open() from returning it
        // instead of the new screen.
        Host.waitFor(() -> !links.isAdded());
        ThreeBindingFm again = open();
        TextView wechatAgain = (TextView) again.getView().findViewById(R.id.wechat_binding_tv);
        // The new screen only gets the unbind label once its load from the server returns, hence
        // the wait.
        Host.waitFor(() -> main.getString(R.string.unbind).equals(wechatAgain.getText().toString()));
        wechatAgain.performClick();
        Host.waitFor(() -> main.getString(R.string.set_binding).equals(wechatAgain.getText().toString()));
        assertEquals(0, TestAccounts.profile(token).getAsJsonArray("userThirdAccounts").size());
    }

    @Test
    public void anAccountLinkedElsewhereAMissingAppOrARefusedPermissionLinkNothing() {
        // Links openId to another account by a direct third-party log-in on the server, so this
        // user's later link with the same id is refused.
        server.call("oauth2/authorize/thirdLogin", "userSource", "2", "userOpenId", openId,
                "userNickname", "Someone", "userGender", "m", "userProfilePhoto", "");
        ThreeBindingFm links = open();
        // No Weibo client was installed, so the tap only shows the share_sina_msg toast.
        links.getView().findViewById(R.id.weibo_binding_tv).performClick();
        assertEquals(main.getString(R.string.share_sina_msg), ShadowToast.getTextOfLatestToast());

        // The storage permission refused: the screen offers the settings instead.
        TextView wechat = (TextView) links.getView().findViewById(R.id.wechat_binding_tv);
        wechat.performClick();
        // Robolectric records the permission request instead of showing a system prompt; the test
        // answers it by calling onRequestPermissionsResult with DENIED.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal the screen shows a MaterialDialog titled set_permissions; it is
        // dismissed before the next step.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.set_permissions), dialog.getTitleView().getText().toString());
        dialog.dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permission now granted and the sign-in returns the open id already taken, so the server
        // refuses the link.
        ShareSDK.setTestAccount(Wechat.NAME, openId, "Lake Fan", "m", "");
        wechat.performClick();
        Host.waitFor(() -> "This account is already linked to another user".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refusal leaves both the row label and the server's list unlinked.
        assertEquals(main.getString(R.string.set_binding), wechat.getText().toString());
        assertEquals(0, TestAccounts.profile(token).getAsJsonArray("userThirdAccounts").size());
    }

    /**
     * Taps the third-party row of the profile screen held in info, then waits via Screens.top
     * until ThreeBindingFm is on top with its view.
     */
    private ThreeBindingFm open() {
        info.getView().findViewById(R.id.associated_three_login_rl).performClick();
        return Screens.top(ThreeBindingFm.class);
    }
}
