/*
 * Runs phone-number registration: the user enters a phone number, a 4-character SMS code and a
 * password, asks the SMS API for a code, then submits everything to the user API. Both requests
 * run on the io scheduler, deliver results on the main thread and share the inherited subscription
 * field. The isAgree flag gates submission: while unchecked, the register button has no click
 * listener and the keyboard send path shows a dialog instead. On success the token and phone are
 * saved to preferences and result 12001 carries the LoginModel back to the caller. Results from
 * email registration (request 12002) are forwarded with that same result code.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.models.LoginModel;
import com.hotel.moudle.user_moudle.models.SMSModel;
import com.hotel.moudle.user_moudle.net.Network;
import com.hotel.moudle.user_moudle.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.RegexUtils;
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

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private Button getCodeBtn, agreeAndRegister;
    private MaterialEditText inputPhoneNumMet, inputCodeMet, inputPasswordMet;
    private TextView backLoginTv, agreement;

    /**
     * 60010 ms. The first onTick gets a value just under 60010, so the integer division in onTick
     * shows "60s" before counting down.
     */
    public static final int DELAY_TIME = 1000 * 60 + 10;
    /**
     * Guards the get-code button. It is set on tap and stays true through the request and the
     * countdown. It is cleared only on validation failure, a request error, a non-200 reply, or
     * when the countdown finishes.
     */
    private boolean reGetCode;
    private ImageButton backIbt;
    private ImageView agree;
    /**
     * Starts true, which matches the checked image and enabled colours that setData applies.
     */
    private boolean isAgree = true;//用户协议
    @Override
    protected int initLayoutId() {
        return R.layout.register;
    }

    @Override
    protected void initView() {
        backIbt= (ImageButton) findViewById(R.id.back_login_ibt);
        backLoginTv = (TextView) findViewById(R.id.back_login_tv);
        agreement = (TextView) findViewById(R.id.agreement);
        inputPhoneNumMet = (MaterialEditText) findViewById(R.id.input_phone_num_met);
        inputCodeMet = (MaterialEditText) findViewById(R.id.input_new_code_met);
        getCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
        inputPasswordMet = (MaterialEditText) findViewById(R.id.input_password_met);
        agreeAndRegister = (Button) findViewById(R.id.agree_and_register_bt);
        agree = (ImageView) findViewById(R.id.agree);

        // Each field gets its own filter array. The password field also gets a 16-character limit
        // on the next line.
        inputPhoneNumMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        inputCodeMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        inputPasswordMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        AddLengthFilterUtils.lengthFilter(this, inputPasswordMet, 16,
                getString(R.string.max_16_text));
    }

    @Override
    protected void initEvent() {
        agreeAndRegister.setOnClickListener(this);
        agreement.setOnClickListener(this);
        backIbt.setOnClickListener(this);

        backLoginTv.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        findViewById(R.id.root_container).setOnClickListener(this);
        findViewById(R.id.email_register).setOnClickListener(this);

        // setFilters replaces the whole filter array, so these calls overwrite the arrays set in
        // initView for these two fields.
        inputPhoneNumMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        inputPasswordMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this, getString(R.string.no_emoji))});
        AddLengthFilterUtils.lengthFilter(this, inputPasswordMet, 16,
                getString(R.string.max_16_text));
        agree.setOnClickListener(this);

        inputPhoneNumMet.setOnEditorActionListener(this);
        inputCodeMet.setOnEditorActionListener(this);
        inputPasswordMet.setOnEditorActionListener(this);

    }

    /**
     * Puts the register button in its agreed look to match isAgree's initial true. The background
     * cast requires the layout to give the button a GradientDrawable, or it throws
     * ClassCastException.
     */
    @Override
    protected void setData() {//用户协议
        agreeAndRegister.setOnClickListener(this);
        agree.setImageResource(R.mipmap.check_box_checked);
        ((GradientDrawable)agreeAndRegister.getBackground()).setColor(getResources().getColor(R.color.white));
        agreeAndRegister.setTextColor(getResources().getColor(R.color.blue_sky));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int viewId = v.getId();
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (viewId == R.id.input_phone_num_met) {
                // An invalid phone number keeps focus on the phone field; the toast comes from
                // SMSCodeFormVerify.
                if (SMSCodeFormVerify(inputPhoneNumMet.getText().toString())) {
                    inputCodeMet.setFocusable(true);
                    inputCodeMet.requestFocus();
                } else {
                    inputPhoneNumMet.setFocusable(true);
                    inputPhoneNumMet.requestFocus();
                }
                return true;
            } else if (viewId == R.id.input_new_code_met) {
                // Checks the untrimmed text here, while registerFormVerify checks the trimmed
                // code. For example, "123 " has length 4 here but fails there as "123".
                if (inputCodeMet.getText().toString().length() != 4) {
                    ToastUtils.showToast(this, getResources().getString(R.string.code_is_4));
                    inputCodeMet.setFocusable(true);
                    inputCodeMet.requestFocus();
                } else {
                    inputPasswordMet.setFocusable(true);
                    inputPasswordMet.requestFocus();
                }
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (viewId == R.id.input_password_met) {
                // Keyboard send reaches agreeAndRegisterToRequest even when the box is unchecked.
                // This is the path that shows the agreement dialog.
                agreeAndRegisterToRequest();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.root_container) {
            // Tapping the background container hides the soft keyboard.
            KeyboardUtils.setHideInputMethod(this);
        } else if (viewId == R.id.back_login_ibt || viewId == R.id.back_login_tv) {
            finish();
        } else if (viewId == R.id.agree) {//用户协议
            // Toggles agreement. Unchecking removes the register button's listener and greys it
            // out, so taps on it do nothing until the box is checked again.
            if (isAgree) {
                agreeAndRegister.setOnClickListener(null);
                isAgree = false;
                agree.setImageResource(R.mipmap.check_box_un_check);
                ((GradientDrawable)agreeAndRegister.getBackground()).setColor(getResources().getColor(R.color.gray_a));
                agreeAndRegister.setTextColor(getResources().getColor(R.color.white));
            }else{
                agreeAndRegister.setOnClickListener(this);
                isAgree = true;
                agree.setImageResource(R.mipmap.check_box_checked);
                ((GradientDrawable)agreeAndRegister.getBackground()).setColor(getResources().getColor(R.color.white));
                agreeAndRegister.setTextColor(getResources().getColor(R.color.blue_sky));
            }
        } else if (viewId == R.id.agree_and_register_bt) {
            agreeAndRegisterToRequest();
        } else if (viewId == R.id.agreement) {
            openActivity(ShowAuthorityActivity.class);
        } else if (viewId == R.id.get_verification_code_btn) {
            // Ignores taps while a code request or countdown is active. SMSCodeRequest clears the
            // flag itself if validation fails.
            if (!reGetCode) {
                reGetCode = true;
                SMSCodeRequest();
            }
        } else if (viewId == R.id.email_register) {
            openEMailRegisterActivity();
        }
    }

    private void openEMailRegisterActivity() {
        Intent intent = new Intent(this, EMailRegisterActivity.class);
        // Request code 12002 is matched in onActivityResult to forward the email registration
        // result.
        startActivityForResult(intent, 12002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode is accepted; only a non-null data Intent triggers forwarding.
        if (requestCode == 12002 && data != null) {
            registerSuccess(data);
        }
    }

    public void registerSuccess(Intent data) {
        Intent intent = new Intent();
        // The Parcelable cast selects the putExtra(String, Parcelable) overload. isLoginSuccess
        // defaults to false when absent.
        intent.putExtra("loginModel", (Parcelable) data.getParcelableExtra("loginModel"));
        intent.putExtra("isLoginSuccess", data.getBooleanExtra("isLoginSuccess", false));
        // Same result code 12001 as registerSuccess(LoginModel), so the caller handles both
        // registration paths identically.
        setResult(12001, intent);
        finish();
    }


    private void agreeAndRegisterToRequest() {//用户协议
        if (isAgree) {
            getRegisterRequest();
        }else{
            // Confirming the dialog only re-checks the box and restores the button's listener. It
            // does not submit, so the user must send again.
            new AlertDialogWrapper.Builder(RegisterActivity.this)
                    .setTitle(R.string.title_tip)
                    .setMessage(R.string.please_read_and_agree)
                    .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isAgree = true;
                            agree.setImageResource(R.mipmap.check_box_checked);
                            ((GradientDrawable)agreeAndRegister.getBackground()).setColor(getResources().getColor(R.color.white));
                            agreeAndRegister.setTextColor(getResources().getColor(R.color.blue_sky));
                            agreeAndRegister.setOnClickListener(RegisterActivity.this);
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
     * 验证获取验证码手机号码格式（检查输入框）
     */
    private boolean SMSCodeFormVerify(String phoneNum) {
        // Returns true only if the number is non-empty and passes RegexUtils.isMobileExact. Each
        // failure shows its own toast and focuses the phone field.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.phone_num_not_null));
            inputPhoneNumMet.setFocusable(true);
            inputPhoneNumMet.requestFocus();
            return false;
        } else if (!RegexUtils.isMobileExact(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_format));
            inputPhoneNumMet.setFocusable(true);
            inputPhoneNumMet.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 验证注册参数格式（检查输入框）
     */
    private boolean registerFormVerify(String phoneNum, String password, String code) {
        // Checks run in field order and stop at the first failure, which gets a toast and focus.
        // Order: phone empty, phone format, code empty, code length 4, password empty, then
        // password length 6 to 16. For example, a valid phone, code "1234" and password "abc12"
        // fails on the length-6 check.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.please_input_phone_num));
            inputPhoneNumMet.setFocusable(true);
            inputPhoneNumMet.requestFocus();
            return false;
        } else if (!RegexUtils.isMobileExact(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_format));
            inputPhoneNumMet.setFocusable(true);
            inputPhoneNumMet.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(code)) {
            ToastUtils.showToast(this, getResources().getString(R.string.input_code));
            inputCodeMet.setFocusable(true);
            inputCodeMet.requestFocus();
            return false;
        } else if (code.length() != 4) {
            ToastUtils.showToast(this, getResources().getString(R.string.code_is_4));
            inputCodeMet.setFocusable(true);
            inputCodeMet.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getResources().getString(R.string.password_non_empty));
            inputPasswordMet.setFocusable(true);
            inputPasswordMet.requestFocus();
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            inputPasswordMet.setFocusable(true);
            inputPasswordMet.requestFocus();
            return false;
        } else if (password.length() > 16) {
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            inputPasswordMet.setFocusable(true);
            inputPasswordMet.requestFocus();
            return false;
        }
        return true;
    }

    private void SMSCodeRequest() {
        String phoneNum = inputPhoneNumMet.getText().toString();
        // On failure the flag is reset so the button can be tapped again. No progress dialog has
        // been shown yet at this point.
        if (!SMSCodeFormVerify(phoneNum)) {
            cancelProgressDialog();
            reGetCode = false;
            return;
        }
        showProgressDialog(getResources().getString(R.string.sending));
        // Called before the shared subscription field is reassigned. The register request does the
        // same with this field.
        unsubscribe();
        subscription = Network.getSMSApi()
                .getSMSCode(RequestUtil.getSMSCode(this, phoneNum, "1"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SMSModel>>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        reGetCode = false;
                        ToastUtils.showToast(RegisterActivity.this, getString(R.string.no_http));
                    }

                    @Override
                    public void onNext(BaseModel<SMSModel> baseModel) {
                        cancelProgressDialog();
                        // Only a 200 reply starts the countdown, and only while reGetCode is still
                        // set. Any other code clears the flag and shows the server message, or a
                        // fallback text when it is empty.
                        if (baseModel.getCode() == 200) {//SMS code is send success
                            if (reGetCode) {
                                SMSModel smsModel = baseModel.getData();
                                // Ticks every 1000 ms for DELAY_TIME. The button stays clickable,
                                // but reGetCode blocks new requests until onFinish.
                                new CountDownTime(DELAY_TIME, 1000).start();
                            }
                        } else {
                            reGetCode = false;
                            ToastUtils.showToast(RegisterActivity.this,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    private void getRegisterRequest() {

        // All three values are trimmed before validation and sending.
        String password = inputPasswordMet.getText().toString().trim();
        String phoneNum = inputPhoneNumMet.getText().toString().trim();
        String code = inputCodeMet.getText().toString().trim();
        if (registerFormVerify(phoneNum, password, code)) {
            if (!RegexUtils.isMobileExact(phoneNum)) {
                ToastUtils.showToast(this, getString(R.string.user_name_format));
                return;
            }
            // After the form checks pass, StringUtils.isPassWord is a further gate on the password
            // before the request is sent.
            if (!StringUtils.isPassWord(password)) {
                ToastUtils.showToast(this, getString(R.string.max_16_text));
                return;
            }
            registerRequest(phoneNum, password, code);
        }
    }

    private void registerRequest(final String registerName, String password, String code) {

        showProgressDialog(getResources().getString(R.string.loading));
        unsubscribe();
        subscription = Network.getUserApi()
                .toRegister(RequestUtil.getRegister(this, registerName, "", password, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<LoginModel>>() {
                    @Override
                    public void onCompleted() {   cancelProgressDialog();}

                    @Override
                    public void onError(Throwable throwable) {

                        cancelProgressDialog();
                        ToastUtils.showToast(RegisterActivity.this, getString(R.string.no_http));
                    }

                    @Override
                    public void onNext(BaseModel<LoginModel> baseModel) {
                        cancelProgressDialog();

                        // On 200 the access token, a bind flag and the registered phone are stored
                        // as strings. String concatenation turns a null token into the text
                        // "null".
                        if (baseModel.getCode() == 200) {//update current user info
                            LoginModel user = baseModel.getData();
                            PreferencesUtils.putString(RegisterActivity.this, "access_token", "" + user.getAccessToken());
                            PreferencesUtils.putString(RegisterActivity.this, "is_bind_mobile_phone", "true");
                            PreferencesUtils.putString(RegisterActivity.this, "mobile_phone_num", registerName);
                            registerSuccess(user);
                        } else if (baseModel.getCode() ==  9081) {
                            inputCodeMet.setFocusable(true);
                            inputCodeMet.requestFocus();
                            ToastUtils.showToast(RegisterActivity.this,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }  else if (baseModel.getCode() == 7077) {

                            inputPhoneNumMet.setFocusable(true);
                            inputPhoneNumMet.requestFocus();
                            ToastUtils.showToast(RegisterActivity.this,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());

                        }  else {
                            ToastUtils.showToast(RegisterActivity.this,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }

                    }
                });

    }

    /**
     * Unlike the Intent overload, this one always reports isLoginSuccess as true and puts the
     * LoginModel in directly.
     */
    public void registerSuccess(LoginModel user) {
        Intent intent = new Intent();
        intent.putExtra("isLoginSuccess", true);
        intent.putExtra("loginModel", user);
        setResult(12001, intent);
        finish();
    }


    /**
     * Inner class so it can update getCodeBtn and clear reGetCode on the activity.
     */
    class CountDownTime extends CountDownTimer {
        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button label and re-enables code requests once the full delay has
            // passed.
            getCodeBtn.setText(R.string.get_verification_code);
            reGetCode = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining. For example, 45300 ms becomes "45s".
            getCodeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
