/*
 * Registers an account with an email address and a password. initView binds and filters the
 * fields, initEvent attaches listeners, and setData puts the agreement in its checked state.
 * Tapping register, or the keyboard's send action on the password field, goes through
 * agreeAndRegisterToRequest, which either asks the user to accept the agreement or validates both
 * fields and posts the registration. On success the access token and default phone-binding values
 * are saved to preferences and the login model is returned to the caller as the activity result.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.models.LoginModel;
import com.hotel.moudle.user_moudle.net.Network;
import com.hotel.moudle.user_moudle.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邮箱注册
 */
public class EMailRegisterActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private MaterialEditText inputEMailMet;
    private MaterialEditText inputPasswordMet;
    private ImageView agree; //同意隐私政策
    private Button agreeAndRegisterBt;
    /**
     * Mirrors the agreement checkbox; while false the register button has no click listener and
     * looks greyed out.
     */
    private boolean isAgree = true;

    @Override
    protected int initLayoutId() {
        return R.layout.email_register;
    }

    @Override
    protected void initView() {
        inputEMailMet = (MaterialEditText) findViewById(R.id.input_email_met);
        inputPasswordMet = (MaterialEditText) findViewById(R.id.input_password_met);
        agree = (ImageView) findViewById(R.id.agree);
        agreeAndRegisterBt = (Button) findViewById(R.id.agree_and_register_bt);

        //禁止输入表情
        inputEMailMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        inputPasswordMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        //禁止输入超过16位
        AddLengthFilterUtils.lengthFilter(this, inputPasswordMet, 16, getString(R.string.max_16_text));

    }

    @Override
    protected void initEvent() {
        findViewById(R.id.back_login_iv).setOnClickListener(this);
        //点击空白处
        findViewById(R.id.root_container).setOnClickListener(this);
        //同意按钮
        findViewById(R.id.agree_and_register_bt).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        agreeAndRegisterBt.setOnClickListener(this);
        agree.setOnClickListener(this);
        inputEMailMet.setOnEditorActionListener(this);
        inputPasswordMet.setOnEditorActionListener(this);
    }

    @Override
    protected void setData() {
        agreeAndRegisterBt.setOnClickListener(this);
        // Starts in the agreed state, matching isAgree's initial value of true.
        agree.setImageResource(R.mipmap.check_box_checked);
        ((GradientDrawable) agreeAndRegisterBt.getBackground()).setColor(getResources().getColor(R.color.white));
        agreeAndRegisterBt.setTextColor(getResources().getColor(R.color.blue_sky));
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning true consumes the IME action; false lets the system apply its default
        // behaviour for other actions and fields.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                // Send on the password field checks only the password here; the full email and
                // password check runs later in getRegisterRequest, and only once the agreement is
                // accepted.
                if (textView.getId() == R.id.input_password_met) {
                    //注册表单校验
                    if (registerPasswordVerify(inputPasswordMet.getText().toString())) {
                        agreeAndRegisterToRequest();
                    } else {
                        //重新获取焦点
                        inputPasswordMet.setFocusable(true);
                        inputPasswordMet.requestFocus();
                    }
                    // Consumed even when validation fails, so the system does not run its default
                    // send handling.
                    return true;
                }
                break;
            case  EditorInfo.IME_ACTION_NEXT:
                // Next on the email field moves focus to the password only when the email is
                // valid; the action is consumed either way, so an invalid email keeps the focus
                // where it is.
                if (textView.getId() == R.id.input_email_met) {
                    // 注册邮箱验证
                    if(registerEmailVerify(inputEMailMet.getText().toString())){
                        inputPasswordMet.setFocusable(true);
                        inputPasswordMet.requestFocus();
                    }
                    return true;
                }
                break;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.root_container) {
            //点击空白头隐藏键盘
            KeyboardUtils.setHideInputMethod(this);
        } else if (id == R.id.back_login_iv || id == R.id.back_login_tv) {
            finish();
        } else if (id == R.id.agree) {
            // Unchecking removes the register button's listener and greys it out, so taps do
            // nothing; checking restores the listener and colours. The send action on the password
            // field still reaches agreeAndRegisterToRequest while unchecked.
            if (isAgree) {
                agreeAndRegisterBt.setOnClickListener(null);
                isAgree = false;
                agree.setImageResource(R.mipmap.check_box_un_check);
                ((GradientDrawable) agreeAndRegisterBt.getBackground()).setColor(getResources().getColor(R.color.gray_a));
                agreeAndRegisterBt.setTextColor(getResources().getColor(R.color.white));
            } else {
                agreeAndRegisterBt.setOnClickListener(this);
                isAgree = true;
                agree.setImageResource(R.mipmap.check_box_checked);
                ((GradientDrawable) agreeAndRegisterBt.getBackground()).setColor(getResources().getColor(R.color.white));
                agreeAndRegisterBt.setTextColor(getResources().getColor(R.color.blue_sky));
            }
        } else if (id == R.id.agree_and_register_bt) {
            agreeAndRegisterToRequest();
        } else if (id == R.id.agreement) {
            openActivity(ShowAuthorityActivity.class);
        }
    }

    private void agreeAndRegisterToRequest() {
        if (isAgree) {//注册
            getRegisterRequest();
        } else {//弹窗提醒
            // The dialog's positive button only restores the agreed state; the user has to trigger
            // registration again.
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.title_tip)
                    .setMessage(R.string.please_read_and_agree)
                    .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            agreeAndRegisterBt.setOnClickListener(EMailRegisterActivity.this);
                            isAgree = true;
                            agree.setImageResource(R.mipmap.check_box_checked);
                            ((GradientDrawable) agreeAndRegisterBt.getBackground()).setColor(getResources().getColor(R.color.white));
                            agreeAndRegisterBt.setTextColor(getResources().getColor(R.color.blue_sky));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 注册表单校验
     */
    private boolean registerFormVerify( String emailStr, String passWordStr) {
        //注册邮箱验证
        if(!registerEmailVerify(emailStr)){
            //重新获取焦点
            inputEMailMet.setFocusable(true);
            inputEMailMet.requestFocus();
            // Stops at the first failing field, so only one toast appears and focus goes to that
            // field.
            return false;
        }

        //注册密码验证
        if(!registerPasswordVerify(passWordStr)){
            //重新获取焦点
            inputPasswordMet.setFocusable(true);
            inputPasswordMet.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * 注册邮箱验证
     * @param emailStr
     * @return
     */
    private boolean registerEmailVerify(String emailStr){
        // Empty and malformed addresses get different messages; the format rule is whatever
        // StringUtils.isEmail accepts.
        if (StringUtils.isEmpty(emailStr)) {
            ToastUtils.showToast(this, getString(R.string.please_input_email));
            return false;
        } else if (!StringUtils.isEmail(emailStr)) {
            ToastUtils.showToast(this, getString(R.string.input_email));
            return false;
        }
        return true;
    }

    //验证注册密码
    private boolean registerPasswordVerify(String passWordStr) {
        // The password rule lives in StringUtils.isPassWord; any failure shows the same message
        // used for the 16-character input limit.
        if (!StringUtils.isPassWord(passWordStr)) {
            ToastUtils.showToast(this, getString(R.string.max_16_text));
            return false;
        }
        return true;
    }

    /**
     * 注册请求数据初始化
     */
    private void getRegisterRequest() {
        //获取文本框的数据
        String emailStr = inputEMailMet.getText().toString();
        String passWordStr = inputPasswordMet.getText().toString();
        //注册表单校验
        if (registerFormVerify(emailStr, passWordStr)) {
            // No request is sent when either field fails; the verifier has already shown its toast
            // and moved focus.
            registerRequest(emailStr, passWordStr);
        }
    }

    /**
     * 邮箱注册网络请求
     */
    private void registerRequest(String mobilePhone, String password) {
        // The email address arrives in the parameter named mobilePhone and is passed as the third
        // argument of RequestUtil.getRegister, with empty strings in the second and fifth.
        showProgressDialog(getResources().getString(R.string.loading));
        // Drops any earlier registration request still running before the new one is stored in
        // subscription.
        unsubscribe();
        subscription = Network.getUserApi().toRegister(RequestUtil.getRegister(this, "", mobilePhone, password, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        // Every terminal path closes the progress dialog: onNext, onCompleted and
                        // onError each cancel it.
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Any error delivered to onError shows the no_http message.
                        ToastUtils.showToast(EMailRegisterActivity.this, getString(R.string.no_http));
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // 提交成功
                        if (baseModel.getCode() == 200) {
                            // The data is cast to LoginModel, so a 200 reply must carry one; the
                            // token is stored as "" + value, so a null token is saved as the text
                            // "null", and the phone binding is reset to "false" with an empty
                            // number.
                            LoginModel loginModel = (LoginModel) baseModel.getData();
                            //将凭证持久化
                            PreferencesUtils.putString(EMailRegisterActivity.this, "access_token", "" + loginModel.getAccessToken());
                            //当前登录的是否绑定了手机号
                            PreferencesUtils.putString(EMailRegisterActivity.this, "is_bind_mobile_phone", "false");
                            //手机号码
                            PreferencesUtils.putString(EMailRegisterActivity.this,"mobile_phone_num", "");
                            //注册成功 返回登录状态成功
                            registerSuccess(loginModel);
                            ToastUtils.showToast(EMailRegisterActivity.this, getString(R.string.register_success));
                        } else if (baseModel.getCode() == 7077) {
                            // Code 7077 additionally returns focus to the email field; its
                            // message, or the server_error fallback when empty, is shown like any
                            // other error.
                            inputEMailMet.setFocusable(true);
                            inputEMailMet.requestFocus();
                            ToastUtils.showToast(EMailRegisterActivity.this, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        } else {
                            // Other codes show the server message, falling back to server_error
                            // when it is empty.
                            ToastUtils.showToast(EMailRegisterActivity.this, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the login model with isLoginSuccess true under result code 12002, then closes;
     * LoginModel must be Parcelable or Serializable for putExtra to accept it.
     */
    public void registerSuccess(LoginModel loginModel){
        Intent intent = new Intent();
        intent.putExtra("loginModel",loginModel);
        intent.putExtra("isLoginSuccess", true);
        setResult(12002, intent);
        finish();
    }

}
