/*
 * Shares a ShareModel to one of several social platforms through ShareSDK and relays the outcome
 * to an OnShareListener. share picks the target from the model's name and, for three of the
 * targets, checks that the needed app is installed. It then fills platform-specific ShareParams
 * and hands them to the SDK with this object as the action listener. SDK callbacks, and the error
 * and in-app paths decided inside share, post result Messages through UIHandler back to this
 * object's handleMessage. handleMessage then calls the matching listener method.
 */
package com.hotel.ddms.platform.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hotel.ddms.R;
import com.hotel.ddms.models.ShareModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.mob.MobSDK;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareApi implements PlatformActionListener, Handler.Callback {

    private static final String TAG = "SHAREFM";
    /**
     * Message codes for handleMessage; each maps to exactly one OnShareListener method.
     */
    private final static int SHARE_SUCCESS = 0X1;
    private final static int SHARE_ERROR = 0X2;
    private final static int SHARE_CANCEL = 0X3;
    /**
     * Context used for the SDK, app install checks, toasts and the launcher-icon fallback image.
     */
    private Context mainGroup;
    private String shareType;
    private String shareDataId;
    private String[] sharePlatform;
    private Platform sina;
    private Fragment fragment;
    /**
     * Share parameters are rebuilt on every share call; these fields only hold the last ones
     * built.
     */
    private Platform.ShareParams sinaSp;
    private Platform.ShareParams wechatMonentsSp;
    private Platform.ShareParams wechatSp;
    private Facebook.ShareParams facebookSp;
    private OnShareListener shareListener;
    private ShareModel shareModel;

    public ShareApi(Context context, Fragment fragment, ShareModel shareModel) {
        // MobSDK is initialised here, so share can fetch platforms without further setup.
        MobSDK.init(context);
        this.mainGroup = context;
        this.shareModel = shareModel;
    }

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Expects at least three values in this order: type, data id and a String array of platforms.
     * The type and id go through toString, so a null there throws. A shorter array throws
     * ArrayIndexOutOfBoundsException, and a third value that is not a String[] throws
     * ClassCastException.
     */
    public void setData(Object... data) {
        shareType = data[0].toString();
        shareDataId = data[1].toString();
        sharePlatform = (String[]) data[2];
    }

    public void share() {
        // Without a model, the error still goes through handleMessage, so the listener gets
        // onError rather than nothing.
        if (shareModel==null){
            Message message = new Message();
            message.what = SHARE_ERROR;
            UIHandler.sendMessage(message, this);
            return;
        }
        // Switching on a null name throws NullPointerException; a name matching no case falls to
        // default and no listener method is called.
        switch (shareModel.getName()) {
            case "WECHAT":
                // onSharing fires before the install check. When the app is missing, the listener
                // sees onSharing followed only by a toast, with no complete, error or cancel call.
                if (shareListener != null) {
                    shareListener.onSharing();
                }
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_wechat_msg));
                    return;
                }
                wechatSp = new Platform.ShareParams();
                wechatSp.setShareType(Platform.SHARE_WEBPAGE);
                wechatSp.setTitle(shareModel.getShareTitle());
                wechatSp.setText(shareModel.getWechatFriendContent());
                // An image URL gets a fixed query suffix appended; without one, the launcher icon
                // is decoded and sent as bitmap data instead.
                if (!StringUtils.isEmpty(shareModel.getShareImageUrl())) {
                    wechatSp.setImageUrl(shareModel.getShareImageUrl() + "?imageMogr/thumbnail/250x/size-limit/31k!");
                } else {
                    wechatSp.setImageData(
                            BitmapFactory.decodeResource(mainGroup.getResources(), R.mipmap.ic_launcher));
                }
                // The model's H5 page is the link that the web-page share points to.
                wechatSp.setUrl(shareModel.getShareH5Page());
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(wechatSp);
                break;
            case "WECHATMONENTS":
                if (shareListener != null) {
                    shareListener.onSharing();
                }
                // Unlike the friend share, there is no install check and no text, and the moments
                // content becomes the title.
                wechatMonentsSp = new Platform.ShareParams();
                wechatMonentsSp.setShareType(Platform.SHARE_WEBPAGE);
                wechatMonentsSp.setTitle(shareModel.getMomentsContent());
                if (!StringUtils.isEmpty(shareModel.getShareImageUrl())) {
                    wechatMonentsSp.setImageUrl(shareModel.getShareImageUrl() + "?imageMogr/thumbnail/250x/size-limit/31k!");
                } else {
                    wechatMonentsSp.setImageData(
                            BitmapFactory.decodeResource(mainGroup.getResources(), R.mipmap.ic_launcher));
                }
                wechatMonentsSp.setUrl(shareModel.getShareH5Page());
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(this);
                wechatMoments.share(wechatMonentsSp);
                break;
            case "SINA":
                if (shareListener != null) {
                    shareListener.onSharing();
                }
                if (!CommonUtils.installed(mainGroup, "com.sina.weibo")) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_sina_msg));
                    return;
                }
                // Sina shares only text and an image, with no share type or link. It takes the
                // Weibo image field rather than the shared image URL, and sends that URL without a
                // suffix.
                sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaSp = new Platform.ShareParams();
                sinaSp.setText(shareModel.getMicroBlogSinaContent());
                if (!StringUtils.isEmpty(shareModel.getWeiboShareImg())) {
                    sinaSp.setImageUrl(shareModel.getWeiboShareImg());
                } else {
                    sinaSp.setImageData(
                            BitmapFactory.decodeResource(mainGroup.getResources(), R.mipmap.ic_launcher));
                }
                sina.setPlatformActionListener(this);
                sina.share(sinaSp);
                break;
            case "FACEBOOK":
                if (shareListener != null) {
                    shareListener.onSharing();
                }
                if (!CommonUtils.installed(mainGroup, "com.facebook.katana")) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_facebook_msg));
                    return;
                }
                facebookSp = new Facebook.ShareParams();
                facebookSp.setText(shareModel.getFacebookContent());
                // Facebook uses its own image field and a larger fixed thumbnail suffix than the
                // WeChat shares.
                if (!TextUtils.isEmpty(shareModel.getFacebookShareImg())) {
                    facebookSp.setImageUrl(shareModel.getFacebookShareImg() + "?imageMogr/thumbnail/1000x/size-limit/200k!");
                } else {
                    facebookSp.setImageData(
                            BitmapFactory.decodeResource(mainGroup.getResources(), R.mipmap.ic_launcher));
                }
                Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
                facebook.setPlatformActionListener(this);
                facebook.share(facebookSp);
                break;
            // No SDK is involved: success is posted at once, so the listener gets onSharing and
            // then onComplete.
            case "TOURWAY":
                if (shareListener != null) {
                    shareListener.onSharing();
                }
                Message message = new Message();
                message.what = SHARE_SUCCESS;
                UIHandler.sendMessage(message, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // SDK callbacks are turned into messages, so the listener is always reached through
        // handleMessage and never directly from the SDK callback.
        Message message = new Message();
        message.what = SHARE_SUCCESS;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message message = new Message();
        message.what = SHARE_ERROR;
        // The stored platform account is removed on error, and likewise on cancel, before the
        // result is posted.
        platform.removeAccount(true);
        UIHandler.sendMessage(message, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message message = new Message();
        message.what = SHARE_CANCEL;
        platform.removeAccount(true);
        UIHandler.sendMessage(message, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case SHARE_SUCCESS:
                if (shareListener != null) {
                    shareListener.onComplete();
                }
                break;
            case SHARE_ERROR:
                if (shareListener != null) {
                    shareListener.onError();
                }
                break;
            case SHARE_CANCEL:
                if (shareListener != null) {
                    shareListener.onCancel();
                }
                break;
        }
        // Returning false leaves the message unclaimed, so UIHandler can continue its own
        // handling.
        return false;
    }
}
