package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (ShareSDK is not served). No platform app is on this machine,
 * so showUser and share end through the listener with onError, as the SDK reports a client that
 * is not installed. A test can set an account with ShareSDK.setTestAccount; the platform then
 * completes as a signed-in app would. The listener is called on the main thread, after the call
 * returns.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Whether an account is signed in on this platform.
     */
    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /**
     * Forgets the signed-in account.
     */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; in ShareSDK, true also clears the platform's stored web
        // login cookies.
        db.clear();
    }

    /**
     * Sign-in goes through the platform's app (SSO) or its web page; neither can be reached here,
     * so the setting changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in and reads the user's profile (account null: the signed-in user).
     */
    public void showUser(String account) {
        finish(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        finish(ACTION_SHARE);
    }

    private void finish(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = ShareSDK.testAccount(getName());
                if (account == null) {
                    if (listener != null) {
                        // ShareSDK reports a missing client with its own exception classes, such
                        // as WechatClientNotExistException; here every platform gives a plain
                        // Throwable.
                        listener.onError(Platform.this, action,
                                new Throwable(getName() + " client is not installed"));
                    }
                    return;
                }
                db.set(account[0], account[1], account[2], account[3]);
                HashMap<String, Object> res = new HashMap<>();
                // ShareSDK's profile map carries the platform's own response fields; this one has
                // only these four keys.
                if (action == ACTION_USER_INFOR) {
                    res.put("userId", account[0]);
                    res.put("userName", account[1]);
                    res.put("userGender", account[2]);
                    res.put("userIcon", account[3]);
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /**
     * What to share.
     */
    public static class ShareParams {

        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private Bitmap imageData;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
