/*
 * Creates and inspects accounts on the shared ApiServer for the account tests. Each register
 * helper first picks an identifier no account has yet (newPhone probes the log-in endpoint,
 * newEmail uses the clock), then sends the password MD5-hashed as the app does and asserts code
 * 200. loginCode and profile read back what the server holds, and installApp makes a package
 * appear installed to Robolectric's package manager.
 */
package com.hotel.ddms.account;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.MD5;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts of the account tests' own, made on the shared server as the app's register screens
 * make them (the server is never reset, so each test takes a new phone number or e-mail).
 */
public final class TestAccounts {
    private static final Random RANDOM = new Random();

    private TestAccounts() {
    }

    /** A mobile number no account on the server has. */
    public static synchronized String newPhone() {
        while (true) {
            // "135" plus eight zero-padded digits always gives eleven digits: nextInt yields 0 to
            // 99999999, so 42 becomes 13500000042.
            String phone = "135" + String.format("%08d", RANDOM.nextInt(100000000));
            // A log-in attempt serves as the probe; the password is never checked by this code,
            // only the reply code is read.
            JsonObject reply = Host.server().call("oauth2/authorize/login",
                    "loginAccount", phone, "loginPassword", MD5.md5("x"));
            // Code 7070 is the reply taken as "number is free"; any other code draws another
            // number, with no limit on tries.
            if (reply.get("code").getAsInt() == 7070) {
                return phone;
            }
        }
    }

    /** A new e-mail address. */
    public static String newEmail() {
        // The nanoTime value in hex gives each call its own local part, and the leading "j" makes
        // it start with a letter.
        return "j" + Long.toHexString(System.nanoTime()) + "@example.com";
    }

    /** Registers a new phone account (with the SMS code the server sends) and returns its number. */
    public static String registerPhone(String password) {
        ApiServer server = Host.server();
        String phone = newPhone();
        // The send has to come before getSmsCode, which reads the code the server made for this
        // number; register needs that code as messageCode.
        server.call("oauth2/sms/send", "mobilePhone", phone, "type", "1");
        // The password is hashed here and in loginCode the same way, so a later log-in with the
        // same plain text matches.
        JsonObject reply = server.call("oauth2/authorize/register", "loginAccount", phone,
                "loginPassword", MD5.md5(password), "messageCode", server.getSmsCode(phone));
        assertEquals(200, reply.get("code").getAsInt());
        return phone;
    }

    /** Registers a new e-mail account (no phone bound) and returns its address. */
    public static String registerEmail(String password) {
        String email = newEmail();
        // Unlike registerPhone, no SMS step and no messageCode; the register call must still
        // answer 200.
        JsonObject reply = Host.server().call("oauth2/authorize/register", "loginAccount", email,
                "loginPassword", MD5.md5(password));
        assertEquals(200, reply.get("code").getAsInt());
        return email;
    }

    /** The server's answer to a log-in with this account and password: its code. */
    public static int loginCode(String account, String password) {
        return Host.server().call("oauth2/authorize/login", "loginAccount", account,
                "loginPassword", MD5.md5(password)).get("code").getAsInt();
    }

    /** The profile the server holds for an access token (the data of baseInfo/authority). */
    public static JsonObject profile(String accessToken) {
        // Fails the test unless the server answers 200 for the token; callers then read fields
        // such as userThirdAccounts or userProfilePhoto from the data object.
        JsonObject reply = Host.server().call("oauth2/users/baseInfo/authority", "accessToken", accessToken);
        assertEquals(200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** Puts an app (a sign-in platform's client) on the device, for CommonUtils.installed. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Both PackageInfo.packageName and applicationInfo.packageName are filled, so a lookup by
        // either field finds the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
