/*
 * Lets a user reset a forgotten password using a phone number, an SMS code and a new password
 * entered twice. Tapping the code button checks the phone number and requests a code through
 * Network.getSMSApi. On success, CountDownTime counts the button down for about 60 seconds.
 * Confirming, or the send action on the last field, validates all four fields in a fixed order and
 * submits them through Network.getUserApi. The reGetCode flag is shared by the click handler, both
 * request callbacks and the timer, and it blocks duplicate code requests. Each request replaces
 * the inherited subscription field, and its results come back on the main thread because they
 * update views.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.net.Network;
import com.hotel.moudle.user_moudle.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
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

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener,TextView.OnEditorActionListener {

    private ImageButton backIbtn;
    private TextView backLoginTv;
    /**
     * Built in initView and fed every touch on contentSv by the listener set in setData, so it is
     * only used to hide the keyboard.
     */
    private GestureDetector gestureDetector;
    private ScrollView contentSv;

    private MaterialEditText phoneNumMet;
    private MaterialEditText codeMet;
    private Button getCodeBtn;
    private MaterialEditText newPasswordMet;
    private MaterialEditText newPasswordAgainMet;
    private Button confirmBt;
    /**
     * True from the moment the code button is tapped until a check or request fails, the server
     * rejects the request, or the countdown finishes; while true, further taps on the code button
     * are ignored.
     */
    private boolean reGetCode;
    /**
     * 60*1000+10 = 60010 ms. A tick reporting slightly more than 60000 ms still divides to 60, so
     * the label starts near "60s" rather than "59s".
     */
    public static final int DELAY_TIME = 60*1000+10;

    /**
     * Every callback returns false, so the touch listener returns the detector's result without
     * consuming scrolls or taps, and the ScrollView keeps its normal behaviour.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // e1 may be null when the detector has no recorded down event, so both events are
            // checked before they are read.
            if(e1 != null && e2!= null){
                // Any vertical difference at all, even one pixel, hides the keyboard; a purely
                // horizontal scroll does not.
                if(Math.abs(e1.getY() - e2.getY()) > 0){
                    KeyboardUtils.setHideInputMethod(ForgetPasswordActivity.this);
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            KeyboardUtils.setHideInputMethod(ForgetPasswordActivity.this);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.forget_password;
    }

    @Override
    protected void initView() {
        // setData and the event handlers read these fields, so this lookup must run before them.
        backIbtn = (ImageButton) findViewById(R.id.back_login_ibt);
        backLoginTv = (TextView) findViewById(R.id.back_login_tv);

        contentSv = (ScrollView) findViewById(R.id.content_sv);
        gestureDetector = new GestureDetector(this, onGestureListener);
        phoneNumMet = (MaterialEditText) findViewById(R.id.input_phone_num_met);
        codeMet = (MaterialEditText) findViewById(R.id.input_sms_code_met);
        getCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
        newPasswordMet = (MaterialEditText) findViewById(R.id.input_new_password_met);
        newPasswordAgainMet = (MaterialEditText) findViewById(R.id.input_new_password_again_met);
        confirmBt = (Button) findViewById(R.id.confirm_bt);

        //手机号码禁止输入表情
        phoneNumMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this,getString(R.string.no_emoji))});
        //验证码禁止输入表情
        codeMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this,getString(R.string.no_emoji))});
        //密码禁止输入表情
        newPasswordMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(this,getString(R.string.no_emoji))});
        //密码最长输入16位
        AddLengthFilterUtils.lengthFilter(this,newPasswordMet,16,getString(R.string.max_16_text));
        // The 16-character cap matches the upper bound that forgetPasswordFormVerify checks again
        // before submitting.
        AddLengthFilterUtils.lengthFilter(this,newPasswordAgainMet,16,getString(R.string.max_16_text));
    }

    @Override
    protected void initEvent() {
        backIbtn.setOnClickListener(this);
        backLoginTv.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        // A tap on the background outside the fields also hides the keyboard.
        findViewById(R.id.root_container).setOnClickListener(this);
        // All four fields share onEditorAction, which validates the current field before moving
        // focus to the next one.
        phoneNumMet.setOnEditorActionListener(this);
        codeMet.setOnEditorActionListener(this);
        newPasswordMet.setOnEditorActionListener(this);
        newPasswordAgainMet.setOnEditorActionListener(this);
    }

    @Override
    protected void setData() {
        // The touch listener passes each event to gestureDetector and returns its result. It
        // relies on initView having created both contentSv and gestureDetector.
        contentSv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // The cast only succeeds when the layout gives the confirm button a shape
        // (GradientDrawable) background; any other drawable throws ClassCastException.
        GradientDrawable buttonViewDrawable = (GradientDrawable) this.confirmBt.getBackground();
        buttonViewDrawable.setColor(getResources().getColor(R.color.white));


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int id = v.getId();// 获取事件ID
        // Returning true from a NEXT branch consumes the action, so the keyboard's default focus
        // move does not run. Focus stays on the current field when its check fails.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (id == R.id.input_phone_num_met) {
                // SMSCodeFormVerify shows its own toast, so this branch only moves focus.
                if (SMSCodeFormVerify(phoneNumMet.getText().toString())) {
                    codeMet.setFocusable(true);
                    codeMet.requestFocus();
                } else {
                    phoneNumMet.setFocusable(true);
                    phoneNumMet.requestFocus();
                }
                return true;
            } else if (id == R.id.input_sms_code_met) {
                // The code must be exactly 4 characters. For example, "123" or "12345" keeps focus
                // on the code field with a toast, while "1234" moves on.
                if (codeMet.getText().toString().length()!=4) {
                    ToastUtils.showToast(this, getResources().getString(R.string.code_is_4));
                    codeMet.setFocusable(true);
                    codeMet.requestFocus();
                } else {
                    newPasswordMet.setFocusable(true);
                    newPasswordMet.requestFocus();
                }
                return true;
            } else if(id == R.id.input_new_password_met){
                if (StringUtils.isEmpty(newPasswordMet.getText().toString())) {
                    ToastUtils.showToast(this, getResources().getString(R.string.password_non_empty));
                    newPasswordMet.setFocusable(true);
                    newPasswordMet.requestFocus();
                } else {
                    newPasswordAgainMet.setFocusable(true);
                    newPasswordAgainMet.requestFocus();
                }
                return true;
            }

        }else if ( actionId == EditorInfo.IME_ACTION_SEND) {
            // SEND only submits from the last password field; any other action or field falls
            // through to false, so the default handling applies.
            if(id == R.id.input_new_password_again_met) {
                forgetPasswordRequest();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root_container) {
            KeyboardUtils.setHideInputMethod(this);
        } else if (id == R.id.back_login_tv || id == R.id.back_login_ibt) {
            finish();
        } else if (id == R.id.confirm_bt) {
            forgetPasswordRequest();
        } else if (id == R.id.get_verification_code_btn) {
            // The flag stays true through the request and the countdown, so a second tap during
            // that time does nothing.
            if (this.reGetCode) {
                return;
            }
            // The flag is set before the request starts, so a quick double tap cannot send two
            // code requests.
            this.reGetCode = true;
            SMSCodeRequest();
        }
    }

    /**
     * Checks only the phone number: it must be non-empty and match RegexUtils.isMobileExact. On
     * failure it shows a toast.
     */
    private boolean SMSCodeFormVerify(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.phone_num_not_null));
            return false;
        }

        if (!RegexUtils.isMobileExact(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_format));
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. Focus moves to the
     * field it concerns.
     */
    private boolean forgetPasswordFormVerify(String phoneNum, String code, String newPassword,String newPasswordAgain){
        if(StringUtils.isEmpty(phoneNum)){
            ToastUtils.showToast(this,getResources().getString(R.string.please_input_phone_num));
            phoneNumMet.setFocusable(true);
            phoneNumMet.requestFocus();
            return false;
        }
        if (!RegexUtils.isMobileExact(phoneNum)) {
            ToastUtils.showToast(this, getResources().getString(R.string.user_name_format));
            phoneNumMet.setFocusable(true);
            phoneNumMet.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(code)){
            ToastUtils.showToast(this, getResources().getString(R.string.input_code));
            codeMet.setFocusable(true);
            codeMet.requestFocus();
            return false;
        }

        // Example: a code of "12345" passes the emptiness check but stops here with the code field
        // focused.
        if(code.length()!=4) {
            ToastUtils.showToast(this, getResources().getString(R.string.code_is_4));
            codeMet.setFocusable(true);
            codeMet.requestFocus();
            return false;
        }

        if(StringUtils.isEmpty(newPassword)){
            ToastUtils.showToast(this, getResources().getString(R.string.password_non_empty));
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            return false;
        }

        //新密码再次输入
        if(StringUtils.isEmpty(newPasswordAgain)){
            ToastUtils.showToast(this, getResources().getString(R.string.please_input_password_new_again));
            newPasswordAgainMet.setFocusable(true);
            newPasswordAgainMet.requestFocus();
            return false;
        }

        // The valid length range is 6 to 16 characters, checked in two steps. Example: "abcde" (5)
        // stops here, and a 17-character value stops at the next check.
        if (newPassword.length() < 6) {
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            return false;
        }

        if(newPassword.length()>16){
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            return false;
        }

        // This format rule comes from StringUtils.isPassWord and runs only once the length is
        // within range.
        if(!StringUtils.isPassWord(newPassword)){
            ToastUtils.showToast(this, getResources().getString(R.string.max_16_text));
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            return false;
        }

        // Both values were trimmed by forgetPasswordRequest, so "abc123 " and "abc123" count as
        // equal.
        if(!newPassword.equals(newPasswordAgain)){
            ToastUtils.showToast(this, getResources().getString(R.string.not_same));
            newPasswordAgainMet.setFocusable(true);
            newPasswordAgainMet.requestFocus();
            return false;
        }
        return true;
    }

    private void SMSCodeRequest() {

        // This value is not trimmed, unlike the phone number read in forgetPasswordRequest.
        String phoneNum = phoneNumMet.getText().toString();
        // A failed check clears reGetCode here, so the button can be tapped again.
        if (!SMSCodeFormVerify(phoneNum)) {
            // Clearing the flag here lets the user correct the number and tap the button again.
            this.reGetCode = false;
            return;
        }
        this.showProgressDialog(getResources().getString(R.string.sending));
        // The subscription field is reassigned just below, so the earlier subscription is
        // unsubscribed first rather than simply overwritten.
        this.unsubscribe();
        this.subscription =
                Network.getSMSApi()
                        .getSMSCode(RequestUtil.getSMSCode(this, phoneNum, "2"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseModel>() {
                            @Override
                            public void onCompleted() {
                                cancelProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                // A network failure re-enables the code button immediately, and no
                                // countdown starts.
                                reGetCode = false;
                                ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.no_http));
                            }

                            @Override
                            public void onNext(BaseModel baseModel) {
                                cancelProgressDialog();
                                // Only code 200 starts the countdown; reGetCode then stays true
                                // until CountDownTime.onFinish clears it.
                                if (baseModel.getCode() == 200) {
                                    new CountDownTime(DELAY_TIME, 1000).start();
                                } else {
                                    reGetCode = false;
                                    // The server's message is shown when it has one; otherwise the
                                    // generic server_error string is used.
                                    ToastUtils.showToast(ForgetPasswordActivity.this,
                                            StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) :
                                                    baseModel.getMessage());
                                }
                            }
                        });
    }

    private void forgetPasswordRequest(){
        //当前输入的手机号
        String phoneNum = phoneNumMet.getText().toString().trim();

        //当前输入的验证码
        String code = codeMet.getText().toString().trim();

        //当前输入的密码
        String newPassword = newPasswordMet.getText().toString().trim();

        //再次输入的密码
        String newPasswordAgain = newPasswordAgainMet.getText().toString().trim();
        // The request is sent only after every check passes; a failed check has already shown its
        // toast and moved focus.
        if (!forgetPasswordFormVerify(phoneNum, code,newPassword, newPasswordAgain)) {
            return;
        }
        this.showProgressDialog(getResources().getString(R.string.sending));
        this.unsubscribe();
        this.subscription =
                Network.getUserApi()
                        .toForgetPassword(RequestUtil.getForgetPassword(this,phoneNum,newPassword,code))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseModel>() {
                            @Override
                            public void onCompleted() {
                                cancelProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                ToastUtils.showToast(ForgetPasswordActivity.this, getString(R.string.no_http));
                            }

                            @Override
                            public void onNext(BaseModel baseModel) {
                                cancelProgressDialog();
                                // Code 200 shows the success toast and closes the screen.
                                if (baseModel.getCode() == 200) {

                                    ToastUtils.showToast(ForgetPasswordActivity.this,getResources().getString(R.string.change_success));
                                    finish();

                                } else if(baseModel.getCode() == 9081){

                                    codeMet.setFocusable(true);
                                    codeMet.requestFocus();
                                    reGetCode = false;

                                    ToastUtils.showToast(ForgetPasswordActivity.this,
                                            StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                                }else if(baseModel.getCode() == 7070){
                                    reGetCode = false;

                                    phoneNumMet.setFocusable(true);
                                    phoneNumMet.requestFocus();

                                    ToastUtils.showToast(ForgetPasswordActivity.this,
                                            StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                                }else{
                                    ToastUtils.showToast(ForgetPasswordActivity.this,
                                            StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                                }
                            }
                        });
    }

    /**
     * A non-static inner class, so each tick can update getCodeBtn and the finish can reset the
     * activity's reGetCode flag.
     */
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button label and clears the flag, so the next tap can request a new
            // code.
            getCodeBtn.setText(R.string.get_verification_code);
            reGetCode = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The value uses integer division: 30500 ms remaining shows "30s", and 999 ms shows
            // "0s".
            getCodeBtn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
