/*
 * Robolectric tests of WechatBindFm, where a hotel master account binds an official-account AppID
 * and AppSecret. setUp signs in the seed hotel account, opens the mine tab and calls the server's
 * loginOut so each test starts unbound, and tearDown unbinds again. open() waits for the tab's row
 * to show, taps it and waits for the screen's loading dialog to close. The tests then type into
 * the two fields, tap the one verify button and compare its label, the app's preferences and the
 * server's checkLogin answer.
 */
package com.hotel.ddms.account;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.WechatBindFm;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Binding and unbinding the hotel's WeChat official account (a master account's row on the
 * "mine" tab).
 */
@RunWith(RobolectricTestRunner.class)
public class WechatBindTest {
    /**
     * The AppID and secret pair the server accepts for binding in these tests; the failing case
     * types a different secret.
     */
    private static final String APP_ID = "wx0123456789abcdef";
    private static final String SECRET = "0123456789abcdef0123456789abcdef";

    private ApiServer server;
    private MainGroupActivity main;
    private String token;

    @Before
    public void setUp() {
        server = Host.server();
        Host.signIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        main = Screens.openMine();
        token = PreferencesUtils.getString(main, "access_token");
        // A bind left on the shared account would make the screen open in its unbind state, so it
        // is cleared first.
        server.call("wechat/oauth2/loginOut", "accessToken", token);
    }

    @After
    public void tearDown() {
        // The seed hotel account is shared: leave it unbound.
        server.call("wechat/oauth2/loginOut", "accessToken", token);
    }

    @Test
    public void theAppIdAndSecretAreCheckedThenBound() {
        WechatBindFm bind = open();
        Button verify = (Button) bind.getView().findViewById(R.id.verify_bt);
        assertEquals(main.getString(R.string.verify), verify.getText().toString());
        // Empty fields are checked in order, AppID first, then secret; each assertion follows its
        // click with no wait.
        verify.performClick();
        assertEquals(main.getString(R.string.none_wechat_account_appid), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.wechat_account_appid_et, APP_ID);
        verify.performClick();
        assertEquals(main.getString(R.string.none_wechat_account_appsecret), ShadowToast.getTextOfLatestToast());

        type(bind, R.id.wechat_account_appsecret_et, "not-a-secret");
        verify.performClick();
        // A wrong secret is refused by the server; afterwards the AppID field is empty and the
        // button still reads verify.
        Host.waitFor(() -> "Invalid AppID or AppSecret".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(bind, R.id.wechat_account_appid_et));
        assertEquals(main.getString(R.string.verify), verify.getText().toString());

        // Both fields are typed again, since the failed attempt emptied the AppID.
        type(bind, R.id.wechat_account_appid_et, APP_ID);
        type(bind, R.id.wechat_account_appsecret_et, SECRET);
        verify.performClick();
        Host.waitFor(() -> main.getString(R.string.bind_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(main.getString(R.string.unbind), verify.getText().toString());
        // Once bound, the secret field shows the wechat_password text rather than the secret, and
        // the AppID field is disabled.
        assertEquals(main.getString(R.string.wechat_password), text(bind, R.id.wechat_account_appsecret_et));
        assertFalse(bind.getView().findViewById(R.id.wechat_account_appid_et).isEnabled());
        // The preference key is the access token followed by weChat_public_number, so each
        // signed-in account has its own stored AppID.
        assertEquals(APP_ID, PreferencesUtils.getString(main, token + "weChat_public_number"));
        // The server side must hold the same AppID in checkLogin's data.
        assertEquals(APP_ID, server.call("wechat/oauth2/checkLogin", "accessToken", token)
                .getAsJsonObject("data").get("wechatAppId").getAsString());
    }

    @Test
    public void anAccountBoundBeforeShowsBoundAndUnbindsAfterConfirming() {
        // Bound directly on the server before opening, so the screen can only learn the binding
        // from its load on open.
        server.call("wechat/oauth2/login", "accessToken", token, "wechatAppId", APP_ID, "wechatAppSecret", SECRET);
        WechatBindFm bind = open();
        Button verify = (Button) bind.getView().findViewById(R.id.verify_bt);
        assertEquals(APP_ID, text(bind, R.id.wechat_account_appid_et));
        assertEquals(main.getString(R.string.unbind), verify.getText().toString());

        // The help text opens the guide, a tap on the guide closes it.
        View guide = bind.getView().findViewById(R.id.wechat_guide_rl);
        // The help text shows the guide overlay, and tapping the overlay hides it again.
        bind.getView().findViewById(R.id.wechat_public_click_get_help_tv).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        verify.performClick();
        // When bound, the verify tap opens a confirm dialog with unbind_confirm; the unbind runs
        // after its positive button.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.unbind_confirm), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor(() -> main.getString(R.string.unbind_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(main.getString(R.string.verify), verify.getText().toString());
        assertTrue(bind.getView().findViewById(R.id.wechat_account_appid_et).isEnabled());
        // After unbinding, the stored AppID reads as empty, the button reads verify again and the
        // AppID field is editable.
        assertEquals("", PreferencesUtils.getString(main, token + "weChat_public_number"));
        // checkLogin now answers code 8001 for this token instead of 200.
        assertEquals(8001, server.call("wechat/oauth2/checkLogin", "accessToken", token).get("code").getAsInt());
    }

    /** The row shows once the tab knows the account is a master one; the screen asks the server. */
    private WechatBindFm open() {
        View row = main.findViewById(R.id.setting_stamp_synchronize_account_rl);
        // Clicking a hidden row would open nothing, so the test waits until the tab has made it
        // visible.
        Host.waitFor(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        WechatBindFm bind = Screens.top(WechatBindFm.class);
        // The latest dialog right after top() is taken as the screen's loading dialog; once it
        // closes, the bind state from the server is shown in the fields.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !loading.isShowing());
        return bind;
    }

    private static void type(WechatBindFm bind, int id, String text) {
        ((EditText) bind.getView().findViewById(id)).setText(text);
    }

    private static String text(WechatBindFm bind, int id) {
        return ((EditText) bind.getView().findViewById(id)).getText().toString();
    }
}
