/*
 * Drives the forgot-password screen under Robolectric against the ApiServer from Host.server(),
 * covering one full reset and the ways a reset is refused. Each test registers its own account
 * through TestAccounts and fills fields by id with type. It taps buttons and uses Host.waitFor
 * wherever the screen must hear back from the server. Results are checked in three places: the
 * latest toast, whether the activity is finishing, and which password TestAccounts.loginCode now
 * accepts for the phone. The server field is set before every test so that getSmsCode can read the
 * code the server issued to a phone.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.hotel.ddms.account.TestAccounts;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resetting a forgotten password with an SMS code, from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Kept so the tests can read the SMS code the server issued, instead of receiving a real
     * message.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void theSmsCodeSetsANewPasswordForTheNextLogin() {
        // "before12" is the starting password; the last asserts check whether it still works.
        String phone = TestAccounts.registerPhone("before12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_tv).performClick();
        // The click only records the intent on the shadow, so the reset screen is built from that
        // intent and gets the same extras the login screen sent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();

        type(forget, R.id.input_phone_num_met, phone);
        Button getCode = (Button) forget.findViewById(R.id.get_verification_code_btn);
        getCode.performClick();
        // A label of digits plus "s", such as "59s", means the code request succeeded and the
        // countdown started; only from then on does the server hold a code for the phone.
        Host.waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        type(forget, R.id.input_sms_code_met, server.getSmsCode(phone));
        type(forget, R.id.input_new_password_met, "after123");
        type(forget, R.id.input_new_password_again_met, "after123");
        forget.findViewById(R.id.confirm_bt).performClick();
        // Finishing is the screen's sign that the server accepted the reset.
        Host.waitFor(forget::isFinishing);

        assertEquals(forget.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // The new password now logs in with 200, and the old one gets 7071 instead, so the change
        // reached the server and not just the screen.
        assertEquals(200, TestAccounts.loginCode(phone, "after123"));
        assertEquals(7071, TestAccounts.loginCode(phone, "before12"));
    }

    @Test
    public void mismatchesUnknownNumbersAndWrongCodesChangeNothing() {
        String phone = TestAccounts.registerPhone("before12");
        // Built with no intent, to show the screen works when opened directly.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A number that was never registered, so the code request is refused.
        type(forget, R.id.input_phone_num_met, TestAccounts.newPhone());
        Button getCode = (Button) forget.findViewById(R.id.get_verification_code_btn);
        getCode.performClick();
        Host.waitFor(() -> "This phone number is not registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The label keeps its default text, so a refused request starts no countdown.
        assertEquals(forget.getString(R.string.get_verification_code), getCode.getText().toString());

        type(forget, R.id.input_phone_num_met, phone);
        getCode.performClick();
        // The server holding a code is the signal here; waiting on the countdown label would also
        // work.
        Host.waitFor(() -> server.getSmsCode(phone) != null);
        String code = server.getSmsCode(phone);
        type(forget, R.id.input_sms_code_met, code);
        type(forget, R.id.input_new_password_met, "after123");
        type(forget, R.id.input_new_password_again_met, "after124");
        forget.findViewById(R.id.confirm_bt).performClick();
        // Checked right after the click with no wait, so the mismatch is caught on the screen
        // before any request is sent.
        assertEquals(forget.getString(R.string.not_same), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.input_new_password_again_met, "");
        forget.findViewById(R.id.confirm_bt).performClick();
        // An empty second entry has its own message, separate from a mismatch.
        assertEquals(forget.getString(R.string.please_input_password_new_again), ShadowToast.getTextOfLatestToast());

        type(forget, R.id.input_new_password_again_met, "after123");
        // Picks a four-digit code that cannot equal the real one ("1111" when the real code is
        // "0000", else "0000"), so only the server can reject it.
        type(forget, R.id.input_sms_code_met, code.equals("0000") ? "1111" : "0000");
        forget.findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the server refuses, focus returns to the code field, the screen stays open, and
        // the old password still logs in with 200.
        assertTrue(forget.findViewById(R.id.input_sms_code_met).isFocused());
        assertFalse(forget.isFinishing());
        assertEquals(200, TestAccounts.loginCode(phone, "before12"));
    }

    /**
     * Sets the text straight on the field, so no key events are involved.
     */
    private static void type(ForgetPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
