/*
 * Shows which of four third-party accounts (WeChat, Weibo, Facebook, QQ) are linked to the
 * signed-in user and lets the user link or unlink each one. setData fetches the user's linked
 * accounts, and showBindingInfo gives each linked platform's button the unbind look. A click
 * checks that the platform app is installed and asks for storage permission. It then either sends
 * an unlink request or starts a platform login. After a login, the platform avatar is downloaded
 * and uploaded, and the link request is sent with the uploaded path, or with an empty avatar when
 * there is no icon or the upload token or upload fails. The type field is set on each click and
 * read by every later step and by both result observers, and each button's text records its state.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.models.UserModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.hotel.moudle.user_moudle.models.UserThirdAccounts;
import com.hotel.moudle.user_moudle.platform.login.LoginApi;
import com.hotel.moudle.user_moudle.platform.login.OnLoginListener;
import com.hotel.moudle.user_moudle.platform.login.UserInfo;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.mob.MobSDK;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the upload listener so that the avatar upload started in uploadImage reports back to
 * this fragment.
 */
public class ThreeBindingFm extends BaseFragment implements View.OnClickListener
        ,UploadTask.OnUploadSuccessListener{

    /**
     * Key passed to MobSDK.init in setData, before any platform lookup.
     */
    private static final String SHARE_SDK_APP_KEY = "YOUR_SHARESDK_APP_KEY";
    /**
     * Buttons whose text and colours record whether each platform is linked; the bindX methods
     * read that text back.
     */
    private TextView wechat;
    private TextView weibo;
    private TextView facebook;
    private TextView qq;
    /**
     * Platform codes sent to the server; they equal the integer userSource values matched in
     * showBindingInfo and getOpenId, e.g. WEIXIN_TYPE "2" pairs with userSource 2.
     */
    private static final String WEIXIN_TYPE = "2";
    private static final String WEIBO_TYPE = "5";
    private static final String QQ_TYPE = "3";
    private static final String FACEBOOK_TYPE = "4";
    /**
     * Platform code of the last accepted click. threeBindRequest and both observers read it after
     * asynchronous work finishes, so another click before a response arrives changes which button
     * they update.
     */
    private String type = "";
    /**
     * Profile values copied from the platform's PlatformDb in onLogin and sent later by
     * threeBindRequest.
     */
    private String userId,nickName,sex;
    /**
     * Linked accounts from the server, kept for getOpenId; it stays null until the user-info
     * request succeeds with data.
     */
    private ArrayList<UserThirdAccounts> accountsList;

    @Override
    protected int initLayoutId() {
        return R.layout.three_binding;
    }

    @Override
    protected void initView(View view) {
        //标题
        setTitleText((TextView) view.findViewById(R.id.title_tv),getString(R.string.associated_three_login));
        wechat = (TextView) view.findViewById(R.id.wechat_binding_tv);
        weibo = (TextView) view.findViewById(R.id.weibo_binding_tv);
        facebook = (TextView) view.findViewById(R.id.facebook_binding_tv);
        qq = (TextView) view.findViewById(R.id.qq_binding_tv);
    }

    /**
     * Registers this fragment as the click handler for all four buttons, using the fields assigned
     * in initView.
     */
    @Override
    protected void initEvent(View view) {
        //返回
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        //微信
        wechat.setOnClickListener(this);
        //新浪微博
        weibo.setOnClickListener(this);
        //facebook
        facebook.setOnClickListener(this);
        //qq
        qq.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // MobSDK is initialised here, before any click can reach ShareSDK.getPlatform in the bindX
        // methods.
        MobSDK.init(mainGroup,SHARE_SDK_APP_KEY);
        //查询绑定信息
        unsubscribe();
        // Skips the request when the fragment is not attached, since the observer calls getString
        // and uses mainGroup.
        if (getActivity() != null && isAdded()) {
            subscription = Network.getUserApi()
                    .getUsrInfo(RequestUtil
                            .getUserInfo(mainGroup, PreferencesUtils.getString(mainGroup,"access_token")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getUserInfo);
        }
    }

    /**
     * Gives each linked platform's button the unbind look. Sources other than 2 to 5 are ignored,
     * and buttons for platforms absent from the list are left unchanged.
     */
    private void showBindingInfo(ArrayList<UserThirdAccounts> accountsList) {
        this.accountsList = accountsList;
        for (int i=0; i<accountsList.size(); i++) {
            int type = accountsList.get(i).getUserSource();
            switch (type) {
                case 2:
                    //微信
                    unBind(wechat);
                    break;
                case 3:
                    //QQ
                    unBind(qq);
                    break;
                case 4:
                    //facebook
                    unBind(facebook);
                    break;
                case 5:
                    //微博
                    unBind(weibo);
                    break;
            }
        }
    }


    //设置解除绑定
    private void bind(TextView textView) {
        // Not-linked look: set_binding text on a sky-blue background. The bindX methods treat any
        // text other than the unbind string as not linked.
        textView.setText(getString(R.string.set_binding));
        textView.setBackgroundColor(getResources().getColor(R.color.blue_sky));
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Maps a platform code string to its button; an unknown code changes nothing.
     */
    private void bind(String type) {
        if (type.equals(WEIXIN_TYPE)) {
            //微信
            bind(wechat);
        } else if (type.equals(WEIBO_TYPE)) {
            //微博
            bind(weibo);
        } else if (type.equals(FACEBOOK_TYPE)) {
            //FACEBOOK
            bind(facebook);
        } else if (type.equals(QQ_TYPE)){
            //QQ
            bind(qq);
        }
    }

    //设置绑定
    private void unBind(TextView textView) {
        // Linked look; bindWechat and the other bindX methods compare the button text with this
        // unbind string to decide whether a click unlinks or logs in.
        textView.setText(getString(R.string.unbind));
        textView.setBackgroundColor(getResources().getColor(R.color.gray_f0));
        textView.setTextColor(getResources().getColor(R.color.gray_9));
    }

    /**
     * Same mapping as bind(String), but applies the linked look.
     */
    private void unBind(String type) {
        if (type.equals(WEIXIN_TYPE)) {
            //微信
            unBind(wechat);
        } else if (type.equals(WEIBO_TYPE)) {
            //微博
            unBind(weibo);
        } else if (type.equals(FACEBOOK_TYPE)) {
            //FACEBOOK
            unBind(facebook);
        } else if (type.equals(QQ_TYPE)){
            //QQ
            unBind(qq);
        }
    }

    /**
     * Returns the open id of the account whose userSource equals type, taking the last match if
     * there are several. It returns an empty string while accountsList is still null, and null
     * when the list has no match.
     */
    private String getOpenId(int type) {
        String openId = null;
        if (accountsList != null) {
            for (int i=0; i<accountsList.size(); i++) {
                if (accountsList.get(i).getUserSource() == type) {
                    openId = accountsList.get(i).getUserOpenId();
                }
            }
        } else {
            return "";
        }
        return openId;
    }

    /**
     * Starts a platform login for the given platform. Only its name is passed on, and the callback
     * looks the platform up again by that name.
     */
    private void threeLogin(Platform platform) {
        LoginApi api = new LoginApi();
        api.setPlatform(platform.getName());
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platformName, HashMap<String, Object> res) {
                Platform platform = ShareSDK.getPlatform( platformName);
                if (platform != null) {
                    PlatformDb db = platform.getDb();//获取数平台数据DB
                    userId = db.getUserId();//获取平台用户id，用户来源
                    nickName = db.getUserName();//昵称
                    sex = db.getUserGender();//性别
                    String icon = db.getUserIcon();//用户头像
                    // Without a platform user id there is nothing to link, so the flow stops here;
                    // the progress dialog is first shown later, in getHradImg.
                    if (userId!=null) {
                        getHradImg(icon);
                    }
                }
                return true;
            }

            @Override
            public boolean onError() {
                // Error and cancel dismiss the progress dialog and show a toast, ending the link
                // attempt.
                cancelProgressDialog();
                ToastUtils.showToast(mainGroup,getString(R.string.platform_login_error));
                return false;
            }

            @Override
            public boolean onCancel() {
                cancelProgressDialog();
                ToastUtils.showToast(mainGroup,getString(R.string.platform_login_cancel));
                return false;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                return true;
            }
        });
        api.login(mainGroup);
    }

    /**
     * Shows the progress dialog that the link observer later dismisses, then gets the avatar to
     * upload. An empty icon URL skips the download and sends the link request at once with an
     * empty avatar.
     */
    private void getHradImg(String url) {
        showProgressDialog("");
        if (StringUtils.isEmpty(url)) {
            threeBindRequest("");
        } else {
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            // enqueue runs these callbacks on an OkHttp worker thread, so saving the file and
            // requesting the upload token both happen off the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    cancelProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Names the cached file after the current time in milliseconds, so successive
                    // downloads get distinct files in the cache directory.
                    String filePath = CommonUtils.getCachePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                    ImageUtils.saveImage(filePath,response.body().byteStream());
                    uploadImage(2,filePath);
                }
            });
        }

    }

    /**
     * Gets an upload token first and only then uploads. This fragment is the listener, so
     * onUploadSuccess or onUploadError continues to threeBindRequest.
     */
    private void uploadImage(int uploadType,String imagePath) {
        //获取上传凭证
        UploadTokenTask uploadTokenTask = new UploadTokenTask();
        uploadTokenTask.getUploadToken(mainGroup, uploadType, imagePath, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadModel, List<UploadModel> imageUrl, List<UploadModel> supplementary) {
                //上传图片
                UploadTask uploadTask = new UploadTask(uploadModel);
                uploadTask.setOnUploadSuccessListener(ThreeBindingFm.this);
                uploadTask.uploadImage();
            }

            @Override
            public void onError() {
                // Without an upload token, binding goes ahead with an empty avatar.
                threeBindRequest("");
            }
        });
    }

    /**
     * 三方绑定
     */

    private void threeBindRequest(String avatar) {
        // Replaces any running request in the shared subscription field; the attached check below
        // guards the getString calls in sex and in the observer.
        unsubscribe();
        if (getActivity() != null && isAdded()) {
            // Sends the code held in type together with the profile saved in onLogin; the gender
            // is normalised by sex first.
            subscription = Network.getUserApi().bindThird(RequestUtil.bindThirdLogin(mainGroup, type, userId, nickName, sex(sex), avatar))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bindObserver);
        }
    }

    /**
     * Maps the platform gender to a localized label. Empty, "m" or "男" give boy; "女" and any other
     * value, e.g. "f", give girl.
     */
    private String sex(String sex) {
        if (StringUtils.isEmpty(sex)) {
            return getString(R.string.boy);
        } else if (sex.equals("m")) {
            return getString(R.string.boy);
        } else if (sex.equals("男")){
            return getString(R.string.boy);
        } else if (sex.equals("女")){
            return getString(R.string.girl);
        }  else {
            return getString(R.string.girl);
        }
    }

    /**
     * Handles the link response; each callback dismisses the progress dialog opened in getHradImg.
     */
    Observer<BaseModel> bindObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            ToastUtils.showToast(mainGroup,getString(R.string.no_http));
        }

        @Override
        public void onNext(BaseModel responseModel) {
            cancelProgressDialog();
            // Only code 200 counts as success; other codes show the server message, or
            // server_error when that message is empty.
            if (responseModel.getCode() == 200) {
                //更改绑定状态
                unBind(type);
                ToastUtils.showToast(mainGroup, responseModel.getMessage());
                // Kept so that getOpenId finds the account just linked when it is unlinked.
                if (accountsList != null) {
                    UserThirdAccounts account = new UserThirdAccounts();
                    // type holds a numeric code such as "2", so parseInt gives the userSource
                    // value 2 that getOpenId later matches.
                    account.setUserSource(Integer.parseInt(type));
                    account.setUserOpenId(userId);
                    accountsList.add(account);
                }
            } else {
                String message = responseModel.getMessage();
                ToastUtils.showToast(mainGroup,StringUtils.isEmpty(message) ? getString(R.string.server_error) : message);
            }
        }
    };

    /**
     * Each branch first checks that the platform's app package is installed. It then stores the
     * platform code in type before preBind, so the later observers update the right button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_binding_tv:
                //微信
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                    return;
                }
                type = WEIXIN_TYPE;
                preBind(WEIXIN_TYPE);
                break;
            case R.id.weibo_binding_tv:
                //新浪微博
                if (!CommonUtils.installed(mainGroup, "com.sina.weibo")) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_sina_msg));
                    return;
                }
                type = WEIBO_TYPE;
                preBind(WEIBO_TYPE);
                break;
            case R.id.facebook_binding_tv:
                //facebook
                if (!CommonUtils.installed(mainGroup, "com.facebook.katana")) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_facebook_msg));
                    return;
                }
                type = FACEBOOK_TYPE;
                preBind(FACEBOOK_TYPE);
                break;
            case R.id.qq_binding_tv:
                String qqLite = "com.tencent.qqlite";
                String qqIntent = "com.tencent.mobileqqi";
                String qq = "com.tencent.mobileqq";
                // Passes when any of the three QQ packages is installed; the next check then
                // rejects the lite and international packages.
                if (!CommonUtils.installed(mainGroup, qq) && !CommonUtils.installed(mainGroup, qqLite) && !CommonUtils.installed(mainGroup, qqIntent)) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_qq_msg));
                    return;
                }

                // The rejection applies even when full QQ is also present: with both the full and
                // lite packages installed, the first check passes and this one shows the toast.
                if (CommonUtils.installed(mainGroup, qqLite) || CommonUtils.installed(mainGroup, qqIntent)) {
                    //手机上安装了qq轻聊版等
                    ToastUtils.showToast(mainGroup,getString(R.string.no_support_qq_version));
                    return;
                }
                type = QQ_TYPE;
                preBind(QQ_TYPE);
                break;
        }
    }

    /**
     * Requests storage read permission before any platform work. When it is granted, the matching
     * bindX method runs; when it is denied, a dialog offers this app's system settings page. A
     * permission error is only printed.
     */
    public void preBind(final String type) {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // The parameter type shadows the field but holds the same value, because
                    // onClick sets the field just before calling preBind.
                    switch (type) {
                        case WEIXIN_TYPE:
                            bindWechat();
                            break;
                        case WEIBO_TYPE:
                            bindWeiBo();
                            break;
                        case FACEBOOK_TYPE:
                            bindFaceBook();
                            break;
                        case QQ_TYPE:
                            bindQQ();
                            break;
                    }
                } else {
                    // autoDismiss is turned off below, so each button callback has to dismiss the
                    // dialog itself.
                    new MaterialDialog.Builder(mainGroup)
                            .title(R.string.set_permissions)
                            .content(R.string.set_permissions_content_storage)
                            .positiveText(R.string.go_setting)
                            .negativeText(android.R.string.cancel)
                            .positiveColorRes(R.color.dark_gray)
                            .negativeColorRes(R.color.dark_gray)
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    /**
     * The button text decides the action. The unbind text sends an unlink request with the stored
     * open id for source 2; any other text starts a WeChat login.
     */
    private void bindWechat() {
        if (wechat.getText().toString().equals(getString(R.string.unbind))) {
            //解除绑定
            unsubscribe();
            subscription = Network.getUserApi()
                    .unBindThird(RequestUtil
                            .unBindThird(mainGroup, getOpenId(2), WEIXIN_TYPE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unbindObserver);
        } else {
            threeLogin(ShareSDK.getPlatform(Wechat.NAME));
        }
    }

    /**
     * Same pattern as bindWechat, using source 5 and the Weibo platform.
     */
    private void bindWeiBo() {
        if (weibo.getText().toString().equals(getString(R.string.unbind))) {
            //解除绑定
            unsubscribe();
            subscription = Network.getUserApi()
                    .unBindThird(RequestUtil
                            .unBindThird(mainGroup, getOpenId(5), WEIBO_TYPE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unbindObserver);
        } else {
            threeLogin(ShareSDK.getPlatform( SinaWeibo.NAME));
        }
    }

    /**
     * Same pattern as bindWechat, using source 4 and the Facebook platform.
     */
    private void bindFaceBook() {
        if (facebook.getText().toString().equals(getString(R.string.unbind))) {
            //解除绑定
            unsubscribe();
            subscription = Network.getUserApi()
                    .unBindThird(RequestUtil
                            .unBindThird(mainGroup, getOpenId(4), FACEBOOK_TYPE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unbindObserver);
        } else {
            threeLogin(ShareSDK.getPlatform( Facebook.NAME));
        }
    }

    /**
     * Same pattern as bindWechat, using source 3 and the QQ platform.
     */
    private void bindQQ() {
        if (qq.getText().toString().equals(getString(R.string.unbind))) {
            //解除绑定
            unsubscribe();
            subscription = Network.getUserApi()
                    .unBindThird(RequestUtil
                            .unBindThird(mainGroup, getOpenId(3), QQ_TYPE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unbindObserver);
        } else {
            threeLogin(ShareSDK.getPlatform(QQ.NAME));
        }
    }

    /**
     * Handles unlink responses. On code 200, the button named by type returns to the not-linked
     * look, so the next click starts a login.
     */
    Observer<BaseModel> unbindObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            ToastUtils.showToast(mainGroup,getString(R.string.no_http));
        }

        @Override
        public void onNext(BaseModel responseModel) {
            cancelProgressDialog();
            if (responseModel.getCode() == 200) {
                //更改绑定状态
                bind(type);
                ToastUtils.showToast(mainGroup, responseModel.getMessage());
            } else {
                String message = responseModel.getMessage();
                ToastUtils.showToast(mainGroup,StringUtils.isEmpty(message) ? getString(R.string.server_error) : message);
            }
        }
    };

    /**
     * Handles the user-info request from setData. A 200 response with data is cast to UserModel,
     * and its third-party accounts set the button states.
     */
    Observer<BaseModel> getUserInfo = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            ToastUtils.showToast(mainGroup,getString(R.string.no_http));
        }

        @Override
        public void onNext(BaseModel responseModel) {
            cancelProgressDialog();
            if (responseModel.getCode() == 200) {
                if (responseModel.getData()!=null) {
                    UserModel userModel = (UserModel) responseModel.getData();
                    showBindingInfo(userModel.getUserThirdAccounts());
                }
            } else {
                String message = responseModel.getMessage();
                ToastUtils.showToast(mainGroup,StringUtils.isEmpty(message) ? getString(R.string.server_error) : message);
            }
        }
    };

    /**
     * Left empty: this screen uploads a single image and continues only through onUploadSuccess
     * and onUploadError.
     */
    @Override
    public void successList(List<UploadModel> imageSucceed, List<UploadModel> supplementarySucceed) {

    }

    /**
     * Uses the uploaded image path as the avatar in the link request.
     */
    @Override
    public void onUploadSuccess(String fileName, String imagePath) {
        threeBindRequest(imagePath);
    }

    @Override
    public void onUploadError(String errorMessage) {
        // A failed upload still sends the link request, with an empty avatar.
        threeBindRequest("");
    }
}
