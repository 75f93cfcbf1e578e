/*
 * Registers a phone account without signing in, opens the "mine" tab and taps the favourites
 * entry, which must start LoginActivity for a result with request code 1014. The test builds that
 * login screen, logs in, waits for it to finish and hands its result code and intent back to the
 * main activity itself, since Robolectric does not return results between activities. The nickname
 * the server holds for the stored access token must then show in the tab.
 */
package com.hotel.ddms.account;

import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in as the "mine" tab uses it: an entry that needs an account opens the login screen, whose
 * answer (1011, isLoginSuccess) makes the tab load the account's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MineLoginTest {

    @Test
    public void loggingInFromTheFavouritesEntryLoadsTheProfileIntoTheTab() {
        String phone = TestAccounts.registerPhone("mine1234");
        MainGroupActivity main = Screens.openMine();
        // Looked up under tab4_fm because the profile screen also has a view with the id
        // nick_name_tv.
        TextView nickname = (TextView) main.findViewById(R.id.tab4_fm).findViewById(R.id.nick_name_tv);
        main.findViewById(R.id.favorite_image_rl).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(1014, toLogin.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_num_met)).setText(phone);
        ((EditText) login.findViewById(R.id.password_met)).setText("mine1234");
        login.findViewById(R.id.login_now_bt).performClick();
        Host.waitFor(login::isFinishing);
        // Delivers the login screen's result code and intent to the main activity as
        // onActivityResult would on a phone; the tab loads the profile only after this.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // access_token is written by the login, so it is read only after the result has been
        // handed over.
        String expected = TestAccounts.profile(PreferencesUtils.getString(main, "access_token")).get("userNickname").getAsString();
        Host.waitFor(() -> expected.equals(nickname.getText().toString()));
    }
}
