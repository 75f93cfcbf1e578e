/*
 * Covers the registration screens against the ApiServer from Host.server(): phone sign-up with an
 * SMS code, refused numbers and codes, the agreement tick box, e-mail sign-up, and the agreement
 * page. The screens open each other for a result, and Robolectric builds each activity on its own.
 * Because of that, a test carries each finished screen's result code and intent back to its opener
 * by hand with receiveResult, so the chain unwinds screen by screen to the login screen. Server
 * answers are awaited with Host.waitFor, while checks the form makes by itself are asserted right
 * after the click.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.hotel.ddms.account.TestAccounts;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.models.LoginModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.views.HWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering with a phone number and an SMS code or with an e-mail address, and reading the
 * user agreement: each from the login screen's "register" link, back to the login screen, which
 * then reports a login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Used to read the SMS code the server issued for a phone, and to check that no code was
     * issued.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeSignsInThroughTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_user_tv).performClick();
        // The register link opens RegisterActivity for a result with request code 12001; the
        // intent and code are taken from the shadow.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12001, started.requestCode);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        // A number no account uses yet, so the server issues a code for it.
        String phone = TestAccounts.newPhone();
        type(register, R.id.input_phone_num_met, phone);
        Button getCode = (Button) register.findViewById(R.id.get_verification_code_btn);
        getCode.performClick();
        Host.waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        // The countdown holds the button; a second tap sends no second code.
        String code = server.getSmsCode(phone);
        // The tap falls inside the countdown; after 1000 ms the server still holds the same code,
        // so no new code replaced it.
        getCode.performClick();
        Host.idleFor(1000);
        assertEquals(code, server.getSmsCode(phone));

        type(register, R.id.input_new_code_met, code);
        type(register, R.id.input_password_met, "phone123");
        register.findViewById(R.id.agree_and_register_bt).performClick();
        Host.waitFor(register::isFinishing);

        ShadowActivity shadow = shadowOf(register);
        // The screen finishes with 12001, the same number as the request code, and returns a
        // LoginModel.
        assertEquals(12001, shadow.getResultCode());
        LoginModel model = shadow.getResultIntent().getParcelableExtra("loginModel");
        // Appending "" turns the model's token into its string form, and that must be the
        // access_token saved in preferences.
        assertEquals(model.getAccessToken() + "", PreferencesUtils.getString(register, "access_token"));
        assertEquals("true", PreferencesUtils.getString(register, "is_bind_mobile_phone"));
        assertEquals(phone, PreferencesUtils.getString(register, "mobile_phone_num"));
        assertEquals(200, TestAccounts.loginCode(phone, "phone123"));

        // Hands the result to the login screen as if the register screen had returned; the login
        // screen then finishes with 1011 and isLoginSuccess.
        shadowOf(login).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(1011, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLoginSuccess", false));

        // After 60000 ms of idling the button shows its default label again, so the countdown ends
        // and resets within that time.
        Host.idleFor(60000);
        assertEquals(register.getString(R.string.get_verification_code), getCode.getText().toString());
    }

    @Test
    public void aWrongCodeOrATakenNumberIsRefusedWithTheServersWord() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The traveller account's number is already registered; the toast carries the server's
        // text and the label never starts counting.
        type(register, R.id.input_phone_num_met, ApiServer.TRAVELLER_ACCOUNT);
        Button getCode = (Button) register.findViewById(R.id.get_verification_code_btn);
        getCode.performClick();
        Host.waitFor(() -> "This phone number is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(register.getString(R.string.get_verification_code), getCode.getText().toString());

        String phone = TestAccounts.newPhone();
        type(register, R.id.input_phone_num_met, phone);
        getCode.performClick();
        Host.waitFor(() -> server.getSmsCode(phone) != null);
        // A four-digit code that cannot match: "1111" when the real code is "0000", otherwise
        // "0000".
        String wrong = server.getSmsCode(phone).equals("0000") ? "1111" : "0000";
        type(register, R.id.input_new_code_met, wrong);
        type(register, R.id.input_password_met, "phone123");
        register.findViewById(R.id.agree_and_register_bt).performClick();
        Host.waitFor(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the server refuses the code, focus goes back to the code field and the screen
        // stays open.
        assertTrue(register.findViewById(R.id.input_new_code_met).isFocused());
        assertFalse(register.isFinishing());
        // loginCode returns 7070 rather than 200, so the refused attempt created no account for
        // this phone and password.
        assertEquals(7070, TestAccounts.loginCode(phone, "phone123"));

        type(register, R.id.input_new_code_met, "123");
        register.findViewById(R.id.agree_and_register_bt).performClick();
        // A three-digit code is caught on the screen without a request.
        assertEquals(register.getString(R.string.code_is_4), ShadowToast.getTextOfLatestToast());
        type(register, R.id.input_phone_num_met, "1234");
        register.findViewById(R.id.agree_and_register_bt).performClick();
        // The code field still holds "123", but the phone-format message appears, so the phone is
        // checked before the code length.
        assertEquals(register.getString(R.string.user_name_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheAgreementUntickedRegisteringAsksToAgreeFirst() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The box starts ticked; this tap unticks it.
        register.findViewById(R.id.agree).performClick();
        String phone = TestAccounts.newPhone();
        type(register, R.id.input_phone_num_met, phone);
        // "1234" was never requested, so the server holds no code for this phone.
        type(register, R.id.input_new_code_met, "1234");
        type(register, R.id.input_password_met, "phone123");
        // The button is off; the keyboard's send asks to agree, and agreeing ticks the box again.
        assertFalse(register.findViewById(R.id.agree_and_register_bt).performClick());
        ((EditText) register.findViewById(R.id.input_password_met)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending from the keyboard opens a MaterialDialog asking the user to read and agree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(register.getString(R.string.please_read_and_agree),
                ((MaterialDialog) dialog).getContentView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing gives the button its click listener back.
        assertTrue(register.findViewById(R.id.agree_and_register_bt).hasOnClickListeners());
        // No step in this test asked the server for a code.
        assertNull(server.getSmsCode(phone));
    }

    @Test
    public void emailRegistrationReturnsThroughThePhoneScreenToTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_user_tv).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        // The e-mail link opens EMailRegisterActivity for a result with request code 12002, one
        // above the login screen's request code.
        register.findViewById(R.id.email_register).performClick();
        ShadowActivity.IntentForResult toEmail = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(EMailRegisterActivity.class.getName(), toEmail.intent.getComponent().getClassName());
        assertEquals(12002, toEmail.requestCode);
        EMailRegisterActivity email = Robolectric.buildActivity(EMailRegisterActivity.class, toEmail.intent).setup().get();

        type(email, R.id.input_email_met, "not-an-address");
        type(email, R.id.input_password_met, "mail1234");
        email.findViewById(R.id.agree_and_register_bt).performClick();
        // An invalid address is refused on the screen with input_email, before any request.
        assertEquals(email.getString(R.string.input_email), ShadowToast.getTextOfLatestToast());

        String address = TestAccounts.newEmail();
        // The password field keeps "mail1234" from the refused attempt, so only the address
        // changes.
        type(email, R.id.input_email_met, address);
        email.findViewById(R.id.agree_and_register_bt).performClick();
        Host.waitFor(email::isFinishing);
        assertEquals(email.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // E-mail sign-up saves the bound flag as "false" and an empty phone number, the same as an
        // e-mail login.
        assertEquals("false", PreferencesUtils.getString(email, "is_bind_mobile_phone"));
        assertEquals("", PreferencesUtils.getString(email, "mobile_phone_num"));
        String token = PreferencesUtils.getString(email, "access_token");
        // The saved token belongs to an account bound to the new address.
        assertEquals(address, TestAccounts.profile(token).getAsJsonObject("userBindInfo").get("email").getAsString());

        ShadowActivity emailShadow = shadowOf(email);
        // The e-mail result goes to the register screen, which then finishes. Its own result goes
        // to the login screen, which finishes with 1011.
        shadowOf(register).receiveResult(toEmail.intent, emailShadow.getResultCode(), emailShadow.getResultIntent());
        assertTrue(register.isFinishing());
        ShadowActivity registerShadow = shadowOf(register);
        shadowOf(login).receiveResult(toRegister.intent, registerShadow.getResultCode(), registerShadow.getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(1011, shadowOf(login).getResultCode());

        // The same address a second time is refused.
        EMailRegisterActivity again = Robolectric.buildActivity(EMailRegisterActivity.class).setup().get();
        type(again, R.id.input_email_met, address);
        type(again, R.id.input_password_met, "mail1234");
        again.findViewById(R.id.agree_and_register_bt).performClick();
        // The server's message is shown and the screen stays open.
        Host.waitFor(() -> "This account is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void theAgreementLinkShowsTheServersAgreementPage() throws Exception {
        // Built on its own; only the agreement link is under test here.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.agreement).performClick();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ShowAuthorityActivity.class.getName(), next.getComponent().getClassName());
        ShowAuthorityActivity page = Robolectric.buildActivity(ShowAuthorityActivity.class, next).setup().get();
        // The WebView inside HWebView is reached through its shadow to read the last URL it was
        // asked to load, which must be server.url() + "views/agreement".
        String url = shadowOf(((HWebView) page.findViewById(R.id.h_webview)).getWebView()).getLastLoadedUrl();
        assertEquals(server.url() + "views/agreement", url);
        // The same URL is fetched over HTTP to show the server really serves the page. The "\\A"
        // delimiter makes Scanner return the whole body as one token.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("User agreement"));
        }
        // The back control closes the agreement screen.
        page.findViewById(R.id.common_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Takes any Activity, so it fills fields on both the phone and the e-mail register screens.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
