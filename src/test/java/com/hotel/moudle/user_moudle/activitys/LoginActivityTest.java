/*
 * Covers the login screen against the ApiServer from Host.server(): a phone login, an e-mail login
 * sent from the keyboard, refusals from the server, and refusals the form makes on its own. The
 * screen's outcome is read in four places: the Robolectric shadow's result code and intent, the
 * values PreferencesUtils saved, the profile the server returns for the saved token, and the
 * latest toast. Each test builds its own LoginActivity and fills fields through type and reads
 * them through text. Form checks go through assertRefused, which overwrites both fields on every
 * call, so the order of its calls does not matter.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.account.TestAccounts;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.R;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with a phone number or an e-mail address and a password, and what the screen
 * refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // The returned server is not kept; these tests need only ApiServer's fixed traveller
        // constants and TestAccounts.
        Host.server();
    }

    @Test
    public void phoneLoginKeepsTheSessionAndAnswersLoginSuccess() {
        // Opened with FROM_PAGE set to "MineFm", the screen greets with need_to_sign; the later
        // screen, built without this extra after a login, shows hello instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("FROM_PAGE", "MineFm");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(login.getString(R.string.need_to_sign), text(login, R.id.hello_tv));

        type(login, R.id.phone_num_met, ApiServer.TRAVELLER_ACCOUNT);
        type(login, R.id.password_met, ApiServer.TRAVELLER_PASSWORD);
        login.findViewById(R.id.login_now_bt).performClick();
        Host.waitFor(login::isFinishing);

        ShadowActivity shadow = shadowOf(login);
        // A successful login closes the screen with result code 1011 and isLoginSuccess set to
        // true.
        assertEquals(1011, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isLoginSuccess", false));
        // The saved token must be valid on the server: the profile fetched with it is bound to the
        // same phone.
        String token = PreferencesUtils.getString(login, "access_token");
        assertEquals(ApiServer.TRAVELLER_ACCOUNT, TestAccounts.profile(token)
                .getAsJsonObject("userBindInfo").get("mobilePhone").getAsString());
        // The bound flag is saved as the string "true", not as a boolean.
        assertEquals("true", PreferencesUtils.getString(login, "is_bind_mobile_phone"));
        assertEquals(ApiServer.TRAVELLER_ACCOUNT, PreferencesUtils.getString(login, "mobile_phone_num"));

        // The next login screen offers the account and password used.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(again.getString(R.string.hello), text(again, R.id.hello_tv));
        assertEquals(ApiServer.TRAVELLER_ACCOUNT, text(again, R.id.phone_num_met));
        assertEquals(ApiServer.TRAVELLER_PASSWORD, text(again, R.id.password_met));
    }

    @Test
    public void emailLoginFromTheKeyboardMarksNoPhoneBound() {
        String email = TestAccounts.registerEmail("mail1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_num_met, email);
        type(login, R.id.password_met, "mail1234");
        ((EditText) login.findViewById(R.id.password_met)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        Host.waitFor(login::isFinishing);

        assertEquals(1011, shadowOf(login).getResultCode());
        String token = PreferencesUtils.getString(login, "access_token");
        assertEquals(email, TestAccounts.profile(token).getAsJsonObject("userBindInfo").get("email").getAsString());
        // An e-mail login saves the flag as "false" and an empty phone number.
        assertEquals("false", PreferencesUtils.getString(login, "is_bind_mobile_phone"));
        assertEquals("", PreferencesUtils.getString(login, "mobile_phone_num"));
    }

    @Test
    public void theServerRefusesAWrongPasswordAndAnUnknownAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_num_met, ApiServer.TRAVELLER_ACCOUNT);
        type(login, R.id.password_met, "wrong123");
        login.findViewById(R.id.login_now_bt).performClick();
        // The toast shows the server's own message word for word.
        Host.waitFor(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Focus moves to the password field and no token is saved; the "" default makes a missing
        // token read as empty.
        assertTrue(login.findViewById(R.id.password_met).isFocused());
        assertFalse(login.isFinishing());
        assertEquals("", PreferencesUtils.getString(login, "access_token", ""));

        // The password field still holds "wrong123", so only the account changes and the server
        // answers about the unknown account.
        type(login, R.id.phone_num_met, TestAccounts.newPhone());
        login.findViewById(R.id.login_now_bt).performClick();
        Host.waitFor(() -> "This account is not registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // For an unknown account, focus goes to the account field instead.
        assertTrue(login.findViewById(R.id.phone_num_met).isFocused());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty account, an account that is neither phone nor e-mail, empty password, a
        // five-character password, and six CJK characters: each gets its own message, and the last
        // two share max_16_text.
        assertRefused(login, "", "secret12", R.string.user_name_non_empty);
        assertRefused(login, "abc", "secret12", R.string.user_name_must_correct);
        assertRefused(login, ApiServer.TRAVELLER_ACCOUNT, "", R.string.password_non_empty);
        assertRefused(login, ApiServer.TRAVELLER_ACCOUNT, "12345", R.string.max_16_text);
        assertRefused(login, ApiServer.TRAVELLER_ACCOUNT, "密码密码密码", R.string.max_16_text);
        // None of these refusals saved a token.
        assertEquals("", PreferencesUtils.getString(login, "access_token", ""));
    }

    /**
     * Relies on the refusal being immediate: Host.idleFor(100) is the only wait before the toast
     * is compared, and the screen must stay open.
     */
    private static void assertRefused(LoginActivity login, String account, String password, int message) {
        type(login, R.id.phone_num_met, account);
        type(login, R.id.password_met, password);
        login.findViewById(R.id.login_now_bt).performClick();
        Host.idleFor(100);
        assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static String text(LoginActivity login, int id) {
        // Reads any TextView by id as a plain string, whether an EditText or a label.
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
