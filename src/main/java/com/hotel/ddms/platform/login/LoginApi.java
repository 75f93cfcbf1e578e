/*
 * Runs a third-party login through ShareSDK and reports the outcome to an OnLoginListener on the
 * main thread. Callers set the platform name and the listener, then call login. login looks up the
 * platform, attaches a PlatformActionListener and requests the user's info. The SDK callbacks for
 * that user-info action are packed into Messages and posted to a Handler bound to the main looper.
 * handleMessage runs there, unpacks each message and calls the matching listener method.
 */
package com.hotel.ddms.platform.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import java.util.HashMap;

public class LoginApi implements Handler.Callback {
    /**
     * Message codes for handleMessage; arg2 carries the action code, which is always
     * ACTION_USER_INFOR because only that action is forwarded.
     */
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    private String platform;
    private Handler handler;
    private OnLoginListener loginListener;
    private Context context;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        loginListener = onLoginListener;
    }

    public LoginApi() {
        // Bound to the main looper, so listener methods run on the UI thread whichever thread the
        // SDK reports on; this object handles the messages.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void login(Context context) {
        // Keeping the application context rather than the one passed in avoids holding on to a
        // caller such as an Activity.
        this.context = context.getApplicationContext();
        // With no platform name set, login does nothing and no listener method fires.
        if (platform == null) {
            return;
        }
        MobSDK.init(context);
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            return;
        }
        // An already authorized platform has its account removed and login returns without
        // requesting user info, so no listener method is called on this path.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
            return;
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only results for the user-info action are forwarded and others are dropped; the
                // platform name and info map travel together in an Object array that handleMessage
                // unpacks by position.
                if (i == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_COMPLETE;
                    msg.arg2 = i;
                    msg.obj = new Object[]{platform.getName(), hashMap};
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (i == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_ERROR;
                    msg.arg2 = i;
                    msg.obj = throwable;
                    handler.sendMessage(msg);
                }
                // The stack trace prints for every error, including errors for actions that are
                // not forwarded.
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (i == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_CANCEL;
                    msg.arg2 = i;
                    msg.obj = platform;
                    handler.sendMessage(msg);
                }
            }
        });
        // Triggers the user-info request whose results reach the listener attached above.
        plat.showUser(null);
    }


    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_AUTH_ERROR: {
                if (loginListener != null) {
                    loginListener.onError();
                }
            }
            break;
            case MSG_AUTH_CANCEL: {
                if (loginListener != null) {
                    loginListener.onCancel();
                }
            }
            break;
            case MSG_AUTH_COMPLETE: {
                // Element 0 is the platform name and element 1 the info map, in the order
                // onComplete packs them.
                Object[] objects = (Object[]) message.obj;
                String platform = (String) objects[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objects[1];
                if (loginListener != null) {
                    loginListener.onLogin(platform, res);
                }
            }
            break;
        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;
    }
}
