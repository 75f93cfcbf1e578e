package com.hotel.moudle.user_moudle.models;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.hotel.moudle.user_moudle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The registration screens hand the login reply on to LoginActivity as the "loginModel" extra.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginModelTest {

    @Test
    public void loginModelSurvivesTheIntentThatRegistrationSends() {
        LoginModel model = new LoginModel();
        model.setAccessToken(42);
        model.setIsBindMobilePhone("true");
        model.setMobilePhone("13800000000");
        Intent intent = new Intent().putExtra("loginModel", model);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(LoginModel.class.getClassLoader());
        LoginModel back = received.getParcelableExtra("loginModel");

        assertEquals(42, back.getAccessToken());
        assertEquals("true", back.getIsBindMobilePhone());
        assertEquals("13800000000", back.getMobilePhone());
        assertNull(back.getIntegral());
        // The module reads the one resource set through its own R, which aapt wrote.
        assertEquals("图记", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
