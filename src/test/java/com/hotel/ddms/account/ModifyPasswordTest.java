/*
 * setUp registers and signs in a phone account with "old12345", then opens the "mine" tab, the
 * profile screen and its change-password row, which leaves ModifyPasswordFm on top. fill()
 * overwrites all three fields and taps confirm, so every call stands alone. One test checks that
 * the server then accepts only the new password and that the form closes back to the profile. The
 * other checks the local refusals in order, then an old password the server rejects.
 */
package com.hotel.ddms.account;

import android.widget.EditText;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.PersonalInfoFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.fragments.ModifyPasswordFm;
import com.infrastructure.AppFragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Changing the password from the profile screen (shown there once a phone is bound).
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    private String phone;
    private MainGroupActivity main;
    private PersonalInfoFm info;
    private ModifyPasswordFm form;

    @Before
    public void setUp() {
        // A phone account, because the change-password row is shown only when a phone is bound.
        phone = TestAccounts.registerPhone("old12345");
        Host.signIn(phone, "old12345");
        main = Screens.openMine();
        main.findViewById(R.id.user_info_ll).performClick();
        info = Screens.top(PersonalInfoFm.class);
        info.getView().findViewById(R.id.update_password_rl).performClick();
        form = Screens.top(ModifyPasswordFm.class);
    }

    @Test
    public void theNewPasswordReplacesTheOldOne() {
        fill("old12345", "new12345", "new12345");
        // The form removes itself once the server accepts the change.
        Host.waitFor(() -> !form.isAdded());
        assertEquals(main.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // Closing returns to the profile screen it was opened from.
        assertSame(info, AppFragmentManager.getAppManager().currentFragment());
        assertEquals(200, TestAccounts.loginCode(phone, "new12345"));
        // The old password no longer logs in and gets 7071.
        assertEquals(7071, TestAccounts.loginCode(phone, "old12345"));
    }

    @Test
    public void aWrongOldPasswordOrABadNewOneIsRefused() {
        fill("", "new12345", "new12345");
        assertEquals(main.getString(R.string.input_password_old), ShadowToast.getTextOfLatestToast());
        // "new12", five characters, is refused with password_length; "new12345", eight characters,
        // passes.
        fill("old12345", "new12", "new12");
        assertEquals(main.getString(R.string.password_length), ShadowToast.getTextOfLatestToast());
        fill("old12345", "new12345", "new12346");
        assertEquals(main.getString(R.string.not_same), ShadowToast.getTextOfLatestToast());
        // On a mismatch, focus goes to the repeat field so it can be typed again.
        assertTrue(form.getView().findViewById(R.id.input_new_password_again_met).isFocused());

        fill("wrong123", "new12345", "new12345");
        Host.waitFor(() -> "The old password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refusal from the server moves focus to the old-password field and keeps the form open;
        // the password is unchanged.
        assertTrue(form.getView().findViewById(R.id.input_password_old_met).isFocused());
        assertTrue(form.isAdded());
        assertEquals(200, TestAccounts.loginCode(phone, "old12345"));
    }

    /**
     * Each call replaces the text of all three fields before clicking, so an earlier call leaves
     * nothing behind.
     */
    private void fill(String old, String password, String again) {
        ((EditText) form.getView().findViewById(R.id.input_password_old_met)).setText(old);
        ((EditText) form.getView().findViewById(R.id.input_new_password_met)).setText(password);
        ((EditText) form.getView().findViewById(R.id.input_new_password_again_met)).setText(again);
        form.getView().findViewById(R.id.confirm_bt).performClick();
    }
}
