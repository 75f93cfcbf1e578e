/*
 * Covers logging in through ShareSDK platforms from the login screen. One test is a full login
 * whose profile must carry the platform's nickname, open id and an avatar stored on the ApiServer.
 * The other covers the refusals when the platform's package is missing, its sign-in fails, or only
 * an unsupported client is installed. Before each test setUp clears any signed-in platform
 * account, and afterwards tearDown clears the test account set for Wechat and its sign-in, so no
 * login carries over to another test. TestAccounts.installApp controls which platform packages the
 * screen sees as installed.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.hotel.ddms.account.TestAccounts;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.R;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in through a platform's app (the ShareSDK stand-in), whose avatar the app copies
 * to the server, and where that stops without the app or its sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * Used to build the avatar URL and to look up the uploaded file.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // removeAccount(true) clears any earlier sign-in on both platforms the tests touch.
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
    }

    @After
    public void tearDown() {
        ShareSDK.setTestAccount(Wechat.NAME, null, null, null, null);
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
    }

    @Test
    public void wechatLoginMakesTheAccountWithThePlatformsNameAndAvatar() {
        // nanoTime makes the open id unique on every run, so each run creates a new account and
        // does not find one from before.
        String openId = "wx-open-" + System.nanoTime();
        TestAccounts.installApp("com.tencent.mm");
        // The avatar URL points at a file the server already serves, so the app can fetch it.
        ShareSDK.setTestAccount(Wechat.NAME, openId, "Lake Fan", "f", server.url() + "files/seed/logo.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login_ib).performClick();
        Host.waitFor(login::isFinishing);

        assertEquals(1011, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLoginSuccess", false));
        assertEquals("false", PreferencesUtils.getString(login, "is_bind_mobile_phone"));
        JsonObject profile = TestAccounts.profile(PreferencesUtils.getString(login, "access_token"));
        assertEquals("Lake Fan", profile.get("userNickname").getAsString());
        // The first linked third-party account must record source 2 and the open id that was
        // supplied.
        JsonObject third = profile.getAsJsonArray("userThirdAccounts").get(0).getAsJsonObject();
        assertEquals(2, third.get("userSource").getAsInt());
        assertEquals(openId, third.get("userOpenId").getAsString());
        String photo = profile.get("userProfilePhoto").getAsString();
        // The stored photo is under the server's files/ path, and getFile finds it by the part
        // after that prefix, so the avatar now lives on the server.
        assertTrue(photo, photo.startsWith(server.url() + "files/"));
        assertNotNull(server.getFile(photo.substring((server.url() + "files/").length())));
    }

    @Test
    public void withoutThePlatformsAppOrItsSignInTheScreenSaysSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no platform package installed, each button shows its platform's message at once and
        // opens no dialog.
        login.findViewById(R.id.weibo_login_ib).performClick();
        assertEquals(login.getString(R.string.share_sina_msg), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.facebook_login_ib).performClick();
        assertEquals(login.getString(R.string.share_facebook_msg), ShadowToast.getTextOfLatestToast());

        // Installed but not signed in: the platform reports an error through the listener.
        TestAccounts.installApp("com.sina.weibo");
        login.findViewById(R.id.weibo_login_ib).performClick();
        // A progress dialog opens at once; after 100 ms the error toast has appeared and the
        // dialog is closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.idleFor(100);
        assertEquals(login.getString(R.string.platform_login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(login.isFinishing());

        // QQ Lite is not supported, even beside the full client.
        TestAccounts.installApp("com.tencent.mobileqq");
        TestAccounts.installApp("com.tencent.qqlite");
        // Both clients are installed, yet the button is refused with no_support_qq_version.
        login.findViewById(R.id.qq_login_ib).performClick();
        assertEquals(login.getString(R.string.no_support_qq_version), ShadowToast.getTextOfLatestToast());
        // No path in this test saved a token.
        assertEquals("", PreferencesUtils.getString(login, "access_token", ""));
    }
}
