package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's entry point (ShareSDK is not served): hands out one Platform per name.
 * See Platform for how actions end here.
 */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<>();
    private static final Map<String, String[]> TEST_ACCOUNTS = new HashMap<>();

    static {
        // Only these five names resolve, each to one instance shared for the whole process;
        // ShareSDK resolves every platform the app bundles.
        add(new Wechat());
        add(new WechatMoments());
        add(new SinaWeibo());
        add(new QQ());
        add(new Facebook());
    }

    private ShareSDK() {
    }

    private static void add(Platform platform) {
        PLATFORMS.put(platform.getName(), platform);
    }

    /**
     * The platform with this name, or null for a name that is not known.
     */
    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    /**
     * Test hook: from now on the named platform acts as its installed app signed in with this
     * account; showUser and share complete, and a sign-in fills the platform's PlatformDb. A null
     * userId puts the platform back to "not installed".
     */
    public static synchronized void setTestAccount(String platformName, String userId, String userName,
                                                   String userGender, String userIcon) {
        if (userId == null) {
            TEST_ACCOUNTS.remove(platformName);
        } else {
            TEST_ACCOUNTS.put(platformName, new String[]{userId, userName, userGender, userIcon});
        }
    }

    static synchronized String[] testAccount(String platformName) {
        return TEST_ACCOUNTS.get(platformName);
    }
}
