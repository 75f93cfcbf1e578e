/*
 * setUp registers an e-mail account and signs it in through TestAccounts and Host, so the app sees
 * an account with no phone. The first test goes from the "mine" tab to the profile's bind row and
 * opens BindPhoneNumberActivity from the intent the click started. It fills BindingFm using the
 * code the server really sent, then checks the toast, the preferences, the profile rows and that
 * both the phone and the e-mail log in with the new password. The second test starts from the
 * prompt the main screen opens on its own, walks the form's checks in order, then leaves.
 */
package com.hotel.ddms.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.BindingFm;
import com.hotel.ddms.fragments.PersonalInfoFm;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;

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
 * Binding a phone number to an account that has none (an e-mail account), from the prompt
 * the main screen opens and from the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private ApiServer server;
    private String email;

    @Before
    public void setUp() {
        // The same server the app talks to, so a code it sent can be read straight from it.
        server = Host.server();
        // The address is kept to log in with it after binding.
        email = TestAccounts.registerEmail("mail1234");
        Host.signIn(email, "mail1234");
    }

    @Test
    public void theProfileScreensBindRowBindsTheNumberWithANewPassword() {
        MainGroupActivity main = Screens.openMine();
        main.findViewById(R.id.user_info_ll).performClick();
        PersonalInfoFm info = Screens.top(PersonalInfoFm.class);
        // While no phone is bound, the bind row shows and the change-password row is hidden; after
        // binding the reverse is asserted.
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.binding_phone_rl).getVisibility());
        assertEquals(View.GONE, info.getView().findViewById(R.id.update_password_rl).getVisibility());
        // Empties the queue of started activities, so the next read returns the intent from the
        // bind row's click rather than a prompt queued earlier.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the prompts the main screen opened on its own
        }
        info.getView().findViewById(R.id.binding_phone_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, next).setup().get();
        BindingFm form = Screens.top(BindingFm.class);

        String phone = TestAccounts.newPhone();
        type(form, R.id.input_phone_num_et, phone);
        TextView getCode = (TextView) form.getView().findViewById(R.id.get_code_tv);
        getCode.performClick();
        // The button turns into a seconds countdown such as "59s" once the send goes through,
        // after which the server holds a code for this phone.
        Host.waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        type(form, R.id.input_code_et, server.getSmsCode(phone));
        type(form, R.id.input_login_password_et, "bind1234");
        type(form, R.id.input_login_password_again_et, "bind1234");
        form.getView().findViewById(R.id.confirm_tv).performClick();
        // Confirm binds the number and then closes the activity, so finishing marks the end of the
        // request.
        Host.waitFor(bind::isFinishing);

        assertEquals(main.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, PreferencesUtils.getString(main, "mobile_phone_num"));
        assertEquals("true", PreferencesUtils.getString(main, "is_bind_mobile_phone"));
        assertEquals(View.GONE, info.getView().findViewById(R.id.binding_phone_rl).getVisibility());
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.update_password_rl).getVisibility());
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.associated_three_login_rl).getVisibility());
        // The password set while binding works for the new phone and also for the original e-mail
        // login.
        assertEquals(200, TestAccounts.loginCode(phone, "bind1234"));
        assertEquals(200, TestAccounts.loginCode(email, "bind1234"));
    }

    @Test
    public void theMainScreensPromptChecksTheFormAndCanBeLeft() {
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
        // For this unbound account, building the main screen starts the bind prompt at once, so
        // the first started intent is that prompt.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, next).setup().get();
        BindingFm form = Screens.top(BindingFm.class);

        String phone = TestAccounts.newPhone();
        // "1234" is not a valid phone number, so the code button shows user_name_format and sends
        // nothing.
        type(form, R.id.input_phone_num_et, "1234");
        form.getView().findViewById(R.id.get_code_tv).performClick();
        assertEquals(bind.getString(R.string.user_name_format), ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_phone_num_et, phone);
        // Each local check fires before the next one is reached: a three-digit code gives
        // code_is_4, then a mismatched repeat gives not_same.
        type(form, R.id.input_code_et, "123");
        type(form, R.id.input_login_password_et, "bind1234");
        type(form, R.id.input_login_password_again_et, "bind1234");
        form.getView().findViewById(R.id.confirm_tv).performClick();
        assertEquals(bind.getString(R.string.code_is_4), ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_code_et, "1234");
        type(form, R.id.input_login_password_again_et, "bind1235");
        form.getView().findViewById(R.id.confirm_tv).performClick();
        assertEquals(bind.getString(R.string.not_same), ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_login_password_again_et, "bind1234");
        form.getView().findViewById(R.id.confirm_tv).performClick();
        // A well-formed code that was never sent gets past the local checks but is refused, and
        // the prompt stays open.
        Host.waitFor(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());

        form.getView().findViewById(R.id.return_tv).performClick();
        assertTrue(bind.isFinishing());
        // Leaving through return keeps the account unbound; the phone was never registered, so
        // logging in with it gives 7070.
        assertEquals("false", PreferencesUtils.getString(main, "is_bind_mobile_phone"));
        assertEquals(7070, TestAccounts.loginCode(phone, "bind1234"));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(BindingFm form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }
}
