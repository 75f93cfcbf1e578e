/*
 * Signs a user in, either with a phone number or email plus password sent to the user API, or
 * through a social platform authorized by ShareSDK and then confirmed by the server. The base
 * activity calls initLayoutId, initView, initEvent and setData. initView has to run before
 * initEvent, because the touch listener set in initEvent uses the gesture detector that initView
 * creates. Third-party login is a chain: threeLogin, then getHradImg, then an optional avatar
 * download and upload, then threeLoginRequest. The platform profile travels along that chain in
 * the userId, nickName, sex and type fields. Both login paths store the access token in
 * preferences and hand back result 1011 with isLoginSuccess before finishing.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.models.LoginModel;
import com.hotel.moudle.user_moudle.net.Network;
import com.hotel.moudle.user_moudle.net.RequestUtil;
import com.hotel.moudle.user_moudle.platform.login.LoginApi;
import com.hotel.moudle.user_moudle.platform.login.OnLoginListener;
import com.hotel.moudle.user_moudle.platform.login.UserInfo;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.RegexUtils;
import com.huaerlala.cu.utils.Utils;
import com.infrastructure.AppManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.mob.MobSDK;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also acts as the avatar upload listener. Every upload outcome ends in exactly one
 * threeLoginRequest call, with either the uploaded key or an empty image.
 */
public class LoginActivity extends BaseFragmentActivity
        implements View.OnClickListener, UploadTask.OnUploadSuccessListener, TextView.OnEditorActionListener {

    // ShareSDK
    private static final String SHARE_SDK_APP_KEY = "YOUR_SHARESDK_APP_KEY";

    // 三方登录类型
    private static final String FACEBOOK_TYPE = "4";// facebook登录
    /**
     * These type codes are sent as the type argument of RequestUtil.getThirdLogin. They are stored
     * in the type field when the matching platform button is tapped.
     */
    private static final String QQ_TYPE = "3";// qq登录
    private static final String WEIBO_TYPE = "5";// 微博登录
    private static final String WEIXIN_TYPE = "2";// 微信登录

    private LinearLayout contentLl;
    private ScrollView contentSv;
    private ImageButton weixinLogin;
    private ImageButton weiboLogin;
    private ImageButton qqLogin;
    private ImageButton faceBookLogin;
    private MaterialEditText phoneNum;
    private MaterialEditText password;
    private TextView forgetPasswordTv;
    private TextView registerUserTv;// 免费注册
    private TextView helloTv;// 欢迎你

    /**
     * These hold the profile read from the platform database in onLogin, and threeLoginRequest
     * reads them later. A new third-party attempt overwrites them, so they always describe the
     * most recent authorization.
     */
    private String userId;
    private String nickName;
    private String sex;
    /**
     * Starts empty and is assigned in onClick right after threeLogin starts. If no platform was
     * ever chosen, threeLoginRequest would send an empty type.
     */
    private String type = "";

    private Button loginNow;

    /**
     * Read from the FROM_PAGE intent extra in setData. It only picks which greeting helloTv shows.
     */
    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils.init is given this activity before super's lifecycle hooks use any of the utility
        // classes below.
        Utils.init(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.login;
    }

    @Override protected void initView() {

        // The scroll view is looked up here so initEvent can attach the gesture-based keyboard
        // hiding to it.
        contentSv = (ScrollView) findViewById(R.id.scrollView);
        // Created here, not in its field declaration, because onGestureListener is a field
        // initializer that needs the activity instance. initEvent depends on this being non-null.
        gestureDetector = new GestureDetector(this, onGestureListener);

        helloTv = (TextView) findViewById(R.id.hello_tv);
        weixinLogin = (ImageButton) findViewById(R.id.weixin_login_ib);
        weiboLogin = (ImageButton) findViewById(R.id.weibo_login_ib);
        qqLogin = (ImageButton) findViewById(R.id.qq_login_ib);
        faceBookLogin = (ImageButton) findViewById(R.id.facebook_login_ib);

        phoneNum = (MaterialEditText) findViewById(R.id.phone_num_met);
        password = (MaterialEditText) findViewById(R.id.password_met);
        forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);
        registerUserTv = (TextView) findViewById(R.id.register_user_tv);

        // Prefills the form with the last account and password that loginSuccess saved. Each field
        // is only filled when its stored value is non-empty.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this, "login_word"))) {
            phoneNum.setText(PreferencesUtils.getString(this, "login_word"));
        }
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this, "login_pass"))) {
            password.setText(PreferencesUtils.getString(this, "login_pass"));
        }
        // setFilters replaces any existing filters on the field. That is why the password length
        // limit is added afterward through AddLengthFilterUtils rather than placed in this array.
        phoneNum.setFilters(new InputFilter[] {
                new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))
        });
        password.setFilters(new InputFilter[] {
                new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))
        });
        // Caps typed passwords at 16 characters, matching the upper bound that loginFormVerify
        // checks.
        AddLengthFilterUtils.lengthFilter(this, password, 16, getString(R.string.max_16_text));
        loginNow = (Button) findViewById(R.id.login_now_bt);
    }

    @Override protected void initEvent() {
        weixinLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        faceBookLogin.setOnClickListener(this);
        loginNow.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
        registerUserTv.setOnClickListener(this);
        // Tapping the root container or the back view goes through onClick. There the first hides
        // the keyboard and the second finishes the activity.
        findViewById(R.id.root_container).setOnClickListener(this);
        findViewById(R.id.common_back).setOnClickListener(this);
        phoneNum.setOnEditorActionListener(this);
        password.setOnEditorActionListener(this);
        // The touch listener returns the detector's verdict. Every listener callback returns
        // false, so the ScrollView still receives each event and keeps scrolling normally.
        contentSv.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override protected void setData() {
        temporary();
        // MobSDK is initialized here in setData, before any platform button can be tapped, because
        // threeLogin relies on ShareSDK platforms being available.
        MobSDK.init(this, SHARE_SDK_APP_KEY);
        fromPage = getIntent().getStringExtra("FROM_PAGE");
        // With no FROM_PAGE extra the plain greeting is shown. Any non-empty value shows the
        // need-to-sign message instead.
        if (StringUtils.isEmpty(fromPage)) {
            helloTv.setText(getString(R.string.hello));
        } else {
            helloTv.setText(getString(R.string.need_to_sign));
        }
        ((GradientDrawable) loginNow.getBackground()).setColor(getResources().getColor(R.color.white));
    }

    private GestureDetector gestureDetector;
    /**
     * Hides the soft keyboard on any tap-up, or on any scroll whose vertical distance from the
     * start point is non-zero. Because it returns false, the gesture is never consumed.
     */
    private GestureDetector.OnGestureListener onGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Both events are null-checked, since the first event of a scroll can be
                    // missing. A purely horizontal drag (equal Y values) does not hide the
                    // keyboard.
                    if (e1 != null && e2 != null && Math.abs(e1.getY() - e2.getY()) > 0) {
                        KeyboardUtils.setHideInputMethod(LoginActivity.this);
                    }
                    return false;
                }

                @Override public boolean onSingleTapUp(MotionEvent e) {
                    KeyboardUtils.setHideInputMethod(LoginActivity.this);
                    return false;
                }
            };

    /**
     * 键盘动作回调：下一项切到密码框，发送则登录
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only NEXT and SEND are handled here. Any other action returns false, so the editor's
        // default behaviour runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // setFocusable(true) is called before requestFocus so the password box can
                // actually take focus when the IME's next key moves from the phone field.
                password.setFocusable(true);
                password.requestFocus();
                return true;
            case EditorInfo.IME_ACTION_SEND:
                loginRequest();
                return true;
        }
        return false;
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_back) {
            finish();
        } else if (i == R.id.root_container) {
            KeyboardUtils.setHideInputMethod(this);
        } else if (i == R.id.weixin_login_ib) {
            // Each platform button first checks that the platform's client package is installed.
            // If it isn't, the button shows a toast and returns, so neither threeLogin nor the
            // type assignment runs.
            if (!CommonUtils.installed(this, "com.tencent.mm")) {
                ToastUtils.showToast(this, getString(R.string.share_wechat_msg));
                return;
            }
            threeLogin(ShareSDK.getPlatform(Wechat.NAME));
            type = WEIXIN_TYPE;
        } else if (i == R.id.weibo_login_ib) {
            if (!CommonUtils.installed(this, "com.sina.weibo")) {
                ToastUtils.showToast(this, getString(R.string.share_sina_msg));
                return;
            }
            threeLogin(ShareSDK.getPlatform(SinaWeibo.NAME));
            type = WEIBO_TYPE;
        } else if (i == R.id.qq_login_ib) {
            // QQ needs at least one of three client packages, but the next check rejects the
            // qqlite and mobileqqi packages. Only the mobileqq package passes, and only when
            // neither of the others is installed. For example, mobileqq plus qqlite shows the
            // unsupported-version toast.
            if (!(CommonUtils.installed(this, "com.tencent.mobileqq")
                    || CommonUtils.installed(this, "com.tencent.qqlite") || CommonUtils.installed(this, "com.tencent.mobileqqi"))) {
                ToastUtils.showToast(this, getString(R.string.share_qq_msg));
                return;
            }
            if (CommonUtils.installed(this, "com.tencent.qqlite")
                    || CommonUtils.installed(this, "com.tencent.mobileqqi")) {
                ToastUtils.showToast(this, getString(R.string.no_support_qq_version));
                return;
            }
            threeLogin(ShareSDK.getPlatform(QQ.NAME));
            type = QQ_TYPE;
        } else if (i == R.id.facebook_login_ib) {
            if (!CommonUtils.installed(this, "com.facebook.katana")) {
                ToastUtils.showToast(this, getString(R.string.share_facebook_msg));
                return;
            }
            threeLogin(ShareSDK.getPlatform(Facebook.NAME));
            type = FACEBOOK_TYPE;
        } else if (i == R.id.login_now_bt) {
            // Tapping login calls temporary and then loginRequest. Validation and the network call
            // both happen inside loginRequest.
            temporary();
            loginRequest();
        } else if (i == R.id.forget_password_tv) {
            openActivity(ForgetPasswordActivity.class);
        } else if (i == R.id.register_user_tv) {
            openRegisterActivity();
        }
    }

    /**
     * Opens registration with request code 12001. onActivityResult matches that same code to route
     * the returned loginModel to registerSuccess.
     */
    private void openRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FROM_PAGE", "StampEditFm");
        startActivityForResult(intent, 12001);
    }

    // 注册页返回后，取出返回的LoginModel并按注册成功处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The resultCode is not checked. Any result for 12001 that carries non-null data is
        // treated as a successful registration.
        switch (requestCode) {
            case 12001:
                if (data != null) {
                    registerSuccess((LoginModel) data.getParcelableExtra("loginModel"));
                }
                break;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Cancelling here keeps the progress dialog from outliving the visible activity. The
        // in-flight subscription is left running.
        cancelProgressDialog();
    }

    /**
     * Maps platform gender values to localized labels. "m" and "男" map to boy, "f" and "女" map to
     * girl, and null or empty also maps to boy. Any other value, such as "x", becomes an empty
     * string.
     */
    private String sex(String sex) {
        if (StringUtils.isEmpty(sex)) {
            return getString(R.string.boy);
        } else if (sex.equals("m")) {
            return getString(R.string.boy);
        } else if (sex.equals("f")) {
            return getString(R.string.girl);
        } else if (sex.equals("男")) {
            return getString(R.string.boy);
        } else if (sex.equals("女")) {
            return getString(R.string.girl);
        } else {
            return "";
        }
    }

    /**
     * Only called for code 200 from loginRequest. baseModel.getData() is cast to LoginModel. The
     * fields are saved with string concatenation, so a null token or phone is stored as the text
     * null.
     */
    public void loginSuccess(BaseModel baseModel) {
        LoginModel loginModel = (LoginModel) baseModel.getData();
        String no = phoneNum.getText().toString();
        String ps = password.getText().toString();
        // The raw field text is saved untrimmed, so initView refills exactly what the user typed,
        // even though loginRequest validated the trimmed values.
        PreferencesUtils.putString(this, "login_word", no);
        PreferencesUtils.putString(this, "login_pass", ps);
        PreferencesUtils.putString(this, "access_token", loginModel.getAccessToken() + "");
        PreferencesUtils.putString(this, "is_bind_mobile_phone",
                loginModel.getIsBindMobilePhone() + "");
        PreferencesUtils.putString(this, "mobile_phone_num", loginModel.getMobilePhone() + "");
        openMainGoup();
    }

    /**
     * OnLoginListener 登录授权监听器，在登录过程中的不同节点会触发对应事件
     */
    private void threeLogin(Platform platform) {
        // The progress dialog shown here stays up until a threeLoginRequest callback, onError,
        // onCancel or onPause cancels it.
        showProgressDialog(getString(R.string.requesting));
        LoginApi api = new LoginApi();
        // LoginApi is given only the platform name. Authorization results come back through the
        // listener set below.
        api.setPlatform(platform.getName());
        api.setOnLoginListener(new OnLoginListener() {
            @Override public boolean onRegister(UserInfo info) {
                return true;
            }

            @Override public boolean onLogin(String platform, HashMap<String, Object> res) {
                // Reads the profile from ShareSDK's platform database, not from the res map. When
                // userId is null, no server request is made and the dialog stays until onPause.
                Platform temp = ShareSDK.getPlatform(platform);
                if (temp != null) {
                    PlatformDb platDB = temp.getDb();// 获取平台数据DB
                    userId = platDB.getUserId();
                    nickName = platDB.getUserName();
                    sex = platDB.getUserGender();
                    String imagePath = platDB.getUserIcon();
                    if (userId != null) {
                        getHradImg(imagePath);
                    }
                }
                return true;
            }

            @Override public boolean onError() {
                cancelProgressDialog();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.platform_login_error));
                // Both failure callbacks clear the dialog and show a toast. Neither reaches the
                // server.
                return false;
            }

            @Override public boolean onCancel() {
                cancelProgressDialog();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.platform_login_cancel));
                return false;
            }
        });
        api.login(this); // 登录授权
    }

    private void getHradImg(String path) {
        // Only http or https avatar URLs are downloaded. An empty or local path skips straight to
        // threeLoginRequest with no head image.
        if (!StringUtils.isEmpty(path)) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                // 异步下载头像，回调在子线程中执行
                OkHttpClient mOkHttpClient = new OkHttpClient();
                final Request request = new Request.Builder().url(path).build();
                Call headCall = mOkHttpClient.newCall(request);
                headCall.enqueue(new okhttp3.Callback() {
                    @Override public void onFailure(Call call, IOException e) {
                        threeLoginRequest("");
                    }

                    // Runs on OkHttp's callback thread. The image is written to the cache
                    // directory under a millisecond-timestamp name, such as 1700000000000.jpg, so
                    // repeated logins don't overwrite each other's files.
                    @Override public void onResponse(Call call, Response response) throws IOException {
                        String imgPath =
                                CommonUtils.getCachePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                        ImageUtils.saveImage(imgPath, response.body().byteStream());
                        // The saved file goes through uploadImage with type 2. The server request
                        // itself waits until an upload callback fires.
                        uploadImage(2, imgPath);
                    }
                });
                return;
            }
        }
        threeLoginRequest("");
    }

    /**
     * Fetches an upload token, then uploads with this activity as the listener. So onUploadSuccess
     * or onUploadError finishes the chain, and a token failure falls back to an empty head image.
     */
    private void uploadImage(final int type, String path) {
        new UploadTokenTask().getUploadToken(this, type, path, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadToken, List<UploadModel> list, List<UploadModel> newList) {
                UploadTask uploadTask = new UploadTask(uploadToken);
                uploadTask.setOnUploadSuccessListener(LoginActivity.this);
                uploadTask.uploadImage();
            }

            @Override public void onError() {
                threeLoginRequest("");
            }
        });
    }

    /**
     * Checks fields in order and stops at the first failure, focusing the bad field and opening
     * the keyboard. The account must be an email or pass StringUtils.isMobilePhone. The password
     * must be non-empty, 6 to 16 characters, and accepted by StringUtils.isPassWord.
     */
    private boolean loginFormVerify(String loginWord, String password) {
        if (StringUtils.isEmpty(loginWord)) {
            phoneNum.requestFocus();
            KeyboardUtils.setInputMethod(this, phoneNum, true);
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_non_empty));
            phoneNum.setFocusable(true);
            phoneNum.requestFocus();
            return false;
        } else if (StringUtils.isEmail(loginWord) || StringUtils.isMobilePhone(loginWord)) {
            // 邮箱或手机号
        } else {
            phoneNum.requestFocus();
            KeyboardUtils.setInputMethod(this, phoneNum, true);
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_must_correct));
            return false;
        }

        if (StringUtils.isEmpty(password)) {
            this.password.requestFocus();
            KeyboardUtils.setInputMethod(this, this.password, true);
            ToastUtils.showToast(this, getResources().getString(R.string.password_non_empty));
            this.password.setFocusable(true);
            this.password.requestFocus();
            return false;
        } else if (password.length() < 6) {
            this.password.requestFocus();
            KeyboardUtils.setInputMethod(this, this.password, true);
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            this.password.setFocusable(true);
            this.password.requestFocus();
            return false;
        } else if (password.length() > 16) {
            this.password.requestFocus();
            KeyboardUtils.setInputMethod(this, this.password, true);
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            this.password.setFocusable(true);
            this.password.requestFocus();
            return false;
        } else if (!StringUtils.isPassWord(password)) {
            this.password.requestFocus();
            KeyboardUtils.setInputMethod(this, this.password, true);
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            this.password.setFocusable(true);
            this.password.requestFocus();
            return false;
        }
        return true;
    }

    private void temporary() {
    }

    /**
     * 账号密码登录
     */
    private void loginRequest() {
        // Both values are trimmed before validation. A password padded with spaces is therefore
        // checked and sent without them.
        String userName = phoneNum.getText().toString().trim();
        String password = this.password.getText().toString().trim();
        if (!loginFormVerify(userName, password)) {
            return;
        }

        String account = "";
        String phone = "";
        int type = 0;
        // RegexUtils.isMobileExact decides the login kind: 1 for a phone number, 0 for an email.
        // An account that passed StringUtils.isMobilePhone in validation but fails the exact
        // check, and is not an email, stops here with a toast.
        if (!RegexUtils.isMobileExact(userName)) {
            if (!StringUtils.isEmail(userName)) {
                ToastUtils.showToast(this, getResources().getString(R.string.user_name_non_empty));
                phoneNum.setFocusable(true);
                phoneNum.requestFocus();
                return;
            } else {
                account = userName;
            }
        } else {
            phone = userName;
            type = 1;
        }

        showProgressDialog(getResources().getString(R.string.loading));
        // Any earlier subscription is dropped before the new one is stored. That way only the
        // latest login request can deliver a result.
        unsubscribe();
        if (type != 0) {
            // 手机登录
            subscription = Network.getUserApi()
                    .toLogin(RequestUtil.getLogin(this, phone, "", password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseModel>() {
                        @Override public void onCompleted() {
                            cancelProgressDialog();
                        }

                        @Override public void onError(Throwable e) {
                            cancelProgressDialog();
                            ToastUtils.showToast(LoginActivity.this, getString(R.string.no_http));
                        }

                        @Override public void onNext(BaseModel baseModel) {
                            cancelProgressDialog();
                            // The stored rongim_token is cleared on every server reply, whether or
                            // not the login succeeds.
                            PreferencesUtils.putString(LoginActivity.this, "rongim_token", "");
                            if (baseModel.getCode() == 200) {
                                loginSuccess(baseModel);
                            } else if (baseModel.getCode() == 7070) {
                                phoneNum.setFocusable(true);
                                phoneNum.requestFocus();
                                ToastUtils.showToast(LoginActivity.this, StringUtils.isEmpty(baseModel.getMessage())
                                        ? getString(R.string.server_error)
                                        : baseModel.getMessage());
                            } else if (baseModel.getCode() == 7071) {
                                LoginActivity.this.password.setFocusable(true);
                                LoginActivity.this.password.requestFocus();
                                ToastUtils.showToast(LoginActivity.this, StringUtils.isEmpty(baseModel.getMessage())
                                        ? getString(R.string.server_error)
                                        : baseModel.getMessage());
                            } else {
                                ToastUtils.showToast(LoginActivity.this, StringUtils.isEmpty(baseModel.getMessage())
                                        ? getString(R.string.server_error)
                                        : baseModel.getMessage());
                            }
                        }
                    });
        } else {
            // 邮箱登录
            subscription = Network.getUserApi()
                    .toLogin(RequestUtil.getLogin(this, "", account, password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseModel>() {
                        @Override public void onCompleted() {
                            cancelProgressDialog();
                        }

                        @Override public void onError(Throwable e) {
                            cancelProgressDialog();
                            ToastUtils.showToast(LoginActivity.this, getString(R.string.no_http));
                        }

                        @Override public void onNext(BaseModel baseModel) {
                            cancelProgressDialog();
                            PreferencesUtils.putString(LoginActivity.this, "rongim_token", "");
                            if (baseModel.getCode() == 200) {
                                loginSuccess(baseModel);
                            } else {
                                ToastUtils.showToast(LoginActivity.this, StringUtils.isEmpty(baseModel.getMessage())
                                        ? getString(R.string.server_error)
                                        : baseModel.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 三方登录请求服务器接口
     */
    private void threeLoginRequest(String headImage) {
        // Uses the profile fields and type saved by onLogin and onClick, with sex converted by
        // sex(). headImage is the uploaded key, or an empty string when there is no avatar.
        unsubscribe();
        subscription = Network.getUserApi()
                .toThreeLogin(RequestUtil.getThirdLogin(this, type, userId, nickName, sex(sex), headImage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.no_http));
                    }

                    @Override public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            LoginModel loginModel = (LoginModel) baseModel.getData();
                            // Stores the same preference keys as loginSuccess, except the typed
                            // account and password, which a third-party login does not have.
                            PreferencesUtils.putString(LoginActivity.this, "access_token",
                                    loginModel.getAccessToken() + "");
                            PreferencesUtils.putString(
                                    LoginActivity.this,
                                    "is_bind_mobile_phone",
                                    loginModel.getIsBindMobilePhone() + ""
                            );
                            PreferencesUtils.putString(LoginActivity.this, "mobile_phone_num",
                                    loginModel.getMobilePhone() + "");
                            openMainGoup();
                        } else {
                            ToastUtils.showToast(LoginActivity.this, StringUtils.isEmpty(baseModel.getMessage())
                                    ? getString(R.string.server_error)
                                    : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 返回登录成功结果并关闭本页
     */
    private void openMainGoup() {
        Intent intent = new Intent();
        intent.putExtra("isLoginSuccess", true);
        // Result code 1011 with isLoginSuccess true is what callers of this activity receive after
        // a login succeeds.
        setResult(1011, intent);
        finish();
    }

    /**
     * The loginModel argument is not stored. This method sets the same success result, then closes
     * this activity and both registration screens through AppManager instead of calling finish().
     */
    public void registerSuccess(LoginModel loginModel) {
        Intent intent = new Intent();
        intent.putExtra("isLoginSuccess", true);
        setResult(1011, intent);
        AppManager.getAppManager().finishActivity(LoginActivity.class);
        AppManager.getAppManager().finishActivity(RegisterActivity.class);
        AppManager.getAppManager().finishActivity(EMailRegisterActivity.class);
    }

    @Override public void successList(List<UploadModel> imags, List<UploadModel> videos) {

    }

    /**
     * The returned key becomes the head image in the third-party login request.
     */
    @Override public void onUploadSuccess(String uploadToken, String key) {
        threeLoginRequest(key);
    }

    @Override public void onUploadError(String message) {
        threeLoginRequest("");
    }
}
