/*
 * Builds the signed parameter maps that the user endpoints receive as their request bodies: login,
 * third-party login, SMS code, forgotten password, registration and password change. Every method
 * follows the same pattern. It starts from getBaseRequestParams(context), adds a timestamp in
 * seconds and its own fields, and then fills a separate signMap with "client"="Android", the same
 * timestamp and the same field values. Signature.getSign(signMap) is stored under "sign". Any
 * field added to the result but not to signMap travels unsigned, so the two maps have to be kept
 * in step whenever a field changes.
 */
package com.hotel.moudle.user_moudle.net;

import android.content.Context;

import com.huaerlala.cu.utils.MD5;
import com.infrastructure.net.BaseRequestUtil;
import com.infrastructure.net.Signature;
import com.infrastructure.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对请求api数据进行操作的工具类
 */
public class RequestUtil extends BaseRequestUtil {

    /**
     * 登录请求参数
     *
     * @param loginAccount  账号
     * @param loginMobile   手机
     * @param loginPassword 密码
     */
    public static Map<String, String> getLogin(Context context, String loginAccount, String loginMobile, String loginPassword) {
        // The map from BaseRequestUtil is the one returned and sent, and it is filled in place
        // here.
        Map<String, String> result = getBaseRequestParams(context);
        // Milliseconds are truncated to whole seconds: 12345678 ms becomes 12345.
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        // The account wins when it is non-empty; otherwise the mobile number is sent under the
        // same "loginAccount" key. If both are empty, whatever loginMobile holds, even null, is
        // stored, because HashMap accepts null values.
        if (!StringUtils.isEmpty(loginAccount))
            result.put("loginAccount", loginAccount);
        else
            result.put("loginAccount", loginMobile);
        // Only the MD5 of the password goes into the map, never the plain text.
        result.put("loginPassword", MD5.md5(loginPassword));

        // Only the literal client value and this request's own fields are signed, not the other
        // base params. Each value must be the exact string put into result.
        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        // currTimestamp is computed once and reused, so the signed timestamp always equals the
        // sent one even if the clock ticks to the next second in between.
        signMap.put("timestamp", currTimestamp + "");
        // The same account/mobile choice is repeated so that the signed loginAccount matches the
        // one sent.
        if (!StringUtils.isEmpty(loginAccount))
            signMap.put("loginAccount", loginAccount);
        else
            signMap.put("loginAccount", loginMobile);
        signMap.put("loginPassword", MD5.md5(loginPassword));
        // "sign" is added only to result, after signMap is complete, so the signature never covers
        // itself.
        result.put("sign", Signature.getSign(signMap));

        return result;
    }

    /**
     * 第三方登录
     */
    public static Map<String, String> getThirdLogin(Context context, String userSource, String userOpenId, String userNickname,
                                                    String userGender, String userProfilePhoto) {
        // All five profile fields are copied unchecked; a null argument is stored as a null value
        // in both maps.
        Map<String, String> result = getBaseRequestParams(context);
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        result.put("userSource", userSource);
        result.put("userOpenId", userOpenId);
        result.put("userNickname", userNickname);
        result.put("userGender", userGender);
        result.put("userProfilePhoto", userProfilePhoto);

        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        signMap.put("timestamp", currTimestamp + "");
        signMap.put("userSource", userSource);
        signMap.put("userOpenId", userOpenId);
        signMap.put("userNickname", userNickname);
        signMap.put("userGender", userGender);
        signMap.put("userProfilePhoto", userProfilePhoto);
        result.put("sign", Signature.getSign(signMap));

        return result;
    }

    /**
     * 请求短信验证码
     *
     * @param mobilePhone 手机号
     * @param type        类型
     */
    public static Map<String, String> getSMSCode(Context context, String mobilePhone, String type) {
        Map<String, String> result = getBaseRequestParams(context);
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        result.put("mobilePhone", mobilePhone);
        result.put("type", type);

        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        signMap.put("timestamp", currTimestamp + "");
        signMap.put("mobilePhone", mobilePhone);
        signMap.put("type", type);
        result.put("sign", Signature.getSign(signMap));

        return result;
    }

    /**
     * 忘记密码
     *
     * @param loginAccount    账号
     * @param loginNewPassword 新密码
     * @param messageCode      验证码
     */
    public static Map<String, String> getForgetPassword(Context context, String loginAccount, String loginNewPassword,
                                                        String messageCode) {
        Map<String, String> result = getBaseRequestParams(context);
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        // Unlike login and registration, there is no mobile fallback here: loginAccount is sent
        // exactly as passed.
        result.put("loginAccount", loginAccount);
        result.put("loginNewPassword", MD5.md5(loginNewPassword));
        result.put("messageCode", messageCode);

        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        signMap.put("timestamp", currTimestamp + "");
        signMap.put("loginAccount", loginAccount);
        signMap.put("loginNewPassword", MD5.md5(loginNewPassword));
        signMap.put("messageCode", messageCode);
        result.put("sign", Signature.getSign(signMap));

        return result;
    }

    /**
     * 注册
     *
     * @param loginAccount  账号
     * @param loginMobile   手机
     * @param loginPassword 密码
     * @param messageCode   验证码
     */
    public static Map<String, String> getRegister(Context context, String loginAccount, String loginMobile,
                                                  String loginPassword, String messageCode) {
        Map<String, String> result = getBaseRequestParams(context);
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        if (!StringUtils.isEmpty(loginAccount))
            result.put("loginAccount", loginAccount);
        else
            result.put("loginAccount", loginMobile);
        result.put("loginPassword", MD5.md5(loginPassword));
        // The verification code is optional. When it is empty, the "messageCode" key is left out
        // of both maps, so the signature still matches.
        if (!StringUtils.isEmpty(messageCode))
            result.put("messageCode", messageCode);

        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        signMap.put("timestamp", currTimestamp + "");
        if (!StringUtils.isEmpty(loginAccount))
            signMap.put("loginAccount", loginAccount);
        else
            signMap.put("loginAccount", loginMobile);
        signMap.put("loginPassword", MD5.md5(loginPassword));
        if (!StringUtils.isEmpty(messageCode))
            signMap.put("messageCode", messageCode);
        result.put("sign", Signature.getSign(signMap));

        return result;
    }

    /**
     * 修改密码
     *
     * @param atoken          token
     * @param loginNewPassword 新密码
     * @param oldloginPassword 旧密码
     */
    public static Map<String, String> getUpdatePassword(Context context, String atoken, String loginNewPassword,
                                                        String oldloginPassword) {
        Map<String, String> result = getBaseRequestParams(context);
        long currTimestamp = System.currentTimeMillis() / 1000;
        result.put("timestamp", currTimestamp + "");
        // The old password is hashed and sent under "loginPassword", the same key login uses,
        // while the new one goes under "loginNewPassword".
        result.put("accessToken", atoken);
        result.put("loginNewPassword", MD5.md5(loginNewPassword));
        result.put("loginPassword", MD5.md5(oldloginPassword));

        Map<String, String> signMap = new HashMap<>();
        signMap.put("client", "Android");
        signMap.put("timestamp", currTimestamp + "");
        signMap.put("accessToken", atoken);
        signMap.put("loginNewPassword", MD5.md5(loginNewPassword));
        signMap.put("loginPassword", MD5.md5(oldloginPassword));
        result.put("sign", Signature.getSign(signMap));

        return result;
    }
}
