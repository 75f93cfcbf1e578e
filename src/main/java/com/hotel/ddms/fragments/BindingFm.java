/*
 * Runs the screen that binds a phone number to the account, where the user enters a phone number,
 * an SMS code and a password twice. Tapping the code button checks the phone number and sends an
 * SMS request. On a 200 reply it starts a countdown that shows the seconds left on the button. The
 * reGetCode flag keeps repeated taps from sending again while a request or countdown is active.
 * Confirm checks every field and sends the bind request. On a 200 reply it saves the number and
 * the bind flag in preferences, closes BindPhoneNumberActivity and this fragment, and tells any
 * PersonalInfoFm on the stack to show its bind item.
 */
package com.hotel.ddms.fragments;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.RegexUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*******************************************************************************
 * <p>
 * <p>
 * 绑定手机号
 */
public class BindingFm extends BaseFragment implements View.OnClickListener {

    /**
     * Gate for the code button: onClick only sends when this is false. It is set true on the tap
     * and by every countdown tick. Any failed check in either form, a send error, a non-200 reply
     * or the end of the countdown sets it back to false.
     */
    private boolean reGetCode;
    /**
     * Operation type sent with the SMS code request.
     */
    private static final String TYPE = "4";//操作类型
    /**
     * Set from the phone field when confirm is tapped, so onNext saves the number that was
     * actually submitted, even if the field was edited while the request ran.
     */
    private String loginAccount;//手机号码

    private TextView getCodeTv;//获取验证码
    private TextView phoneNumTv;//手机号
    private TextView passwordTv;//登录密码
    private TextView passwordAgainTv;//再输入一遍
    private TextView showCodeTv;//验证码

    public BindingFm() {
    }

    //=============================确认========================================//
    /***
     * 确认绑定手机号
     */
    Observer<BaseModel> bindingObserver = new Observer<BaseModel>() {


        // The completion, error and next callbacks each dismiss the progress dialog that
        // bindingRequest opened.
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // A network failure shows only the no_http toast; the form keeps its values, so the
            // user can tap confirm again.
            ToastUtils.showToast(mainGroup, getString(R.string.no_http));
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            // The Rongim token is cleared before the reply code is checked, so it is cleared after
            // success and after a server-side failure alike.
            PreferencesUtils.putString(mainGroup, "rongim_token", "");//清除Rongim Token
            // Only code 200 counts as success; any other code falls through to the message toast.
            if (baseModel.getCode() == 200) {
                ToastUtils.showToast(mainGroup, getString(R.string.bind_success));
                PreferencesUtils.putString(mainGroup, "mobile_phone_num", loginAccount);//保存电话号码
                // Closes the hosting activity and drops this fragment from AppFragmentManager's
                // records.
                AppManager.getAppManager().finishActivity(BindPhoneNumberActivity.class);
                AppFragmentManager.getAppManager().removeFragment(BindingFm.class);

                // The bind flag is stored as the string "true", not as a boolean.
                PreferencesUtils.putString(mainGroup, "is_bind_mobile_phone", "true");

                // Returns null when no PersonalInfoFm is on the stack; in that case the refresh of
                // its bind item is skipped.
                PersonalInfoFm strackFragment = (PersonalInfoFm)
                        AppFragmentManager.getAppManager().getStrackFragment(PersonalInfoFm.class);

                if (strackFragment != null) {
                    strackFragment.showBindItem();
                }
            } else {
                // Shows the server's message, or the generic server_error text when the message is
                // empty.
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())
                        ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    /**
     * 确认
     */
    private void bindingRequest() {
        loginAccount = phoneNumTv.getText().toString();
        String phoneCode = showCodeTv.getText().toString();
        String password = passwordTv.getText().toString();
        String passwordAgain = passwordAgainTv.getText().toString();
        //表单验证
        if (!forgetPasswordFormVerify(loginAccount, phoneCode, password, passwordAgain)) {
            return;
        }
        // The progress dialog opens only after every check has passed.
        showProgressDialog("");
        // The subscription field is shared with SMSCodeRequest; unsubscribe() runs before it is
        // overwritten with the new bind request.
        unsubscribe();
        // The request runs on the io scheduler, and its callbacks are delivered on the main thread
        // so the observer can touch views and show toasts.
        subscription = Network.getUserApi()
                .bindPhoneNum(RequestUtil.getBindPhoneNumResources(mainGroup, loginAccount, password, phoneCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bindingObserver);
    }


    /**
     * 绑定手机号表单验证
     *
     * @param phoneNum    手机号码
     * @param phoneCode   手机验证码
     * @param password    登录密码
     * @param passwordAgain 再输入一遍密码
     * @return false表示不通过，true表示通过
     */
    private boolean forgetPasswordFormVerify(String phoneNum, String phoneCode, String password,
                                             String passwordAgain) {
        // The checks run in a fixed order and stop at the first failure, showing one toast. Every
        // failure also clears reGetCode, which reopens the code button.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.phone_num_not_null));
            reGetCode = false;
            return false;
        }
        if (!RegexUtils.isMobileExact(phoneNum)) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.user_name_format));
            reGetCode = false;
            return false;
        }
        if (StringUtils.isEmpty(phoneCode)) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.code_non_empty));
            reGetCode = false;
            return false;
        }
        // The code must be exactly 4 characters: "12345" fails here with code_is_4, while "1234"
        // passes on to the password checks.
        if (phoneCode.length() != 4) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.code_is_4));
            reGetCode = false;
            return false;
        }
        // Both a password shorter than 6 characters and one rejected by isPassWord show
        // max_16_text. The 16-character cap itself comes from the length filter set in initEvent.
        if (password.length() < 6) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.max_16_text));
            reGetCode = false;
            return false;
        }
        if (!StringUtils.isPassWord(password)) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.max_16_text));
            reGetCode = false;
            return false;
        }
        // Comparison is exact and case-sensitive; both values come from getText().toString(), so
        // neither is null.
        if (!password.equals(passwordAgain)) {
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.not_same));
            reGetCode = false;
            return false;
        }
        return true;
    }

    //============================获取验证码=======================================//

    /**
     * 获取验证码
     */
    Observer<BaseModel> sendSMSObserver = new Observer<BaseModel>() {
        // onCompleted also runs after a successful onNext and clears the flag. The countdown's
        // onTick then sets it true again every second for as long as it runs.
        @Override
        public void onCompleted() {
            reGetCode = false;
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            reGetCode = false;
            cancelProgressDialog();
            ToastUtils.showToast(mainGroup, getString(R.string.no_http));
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                // The 60010 ms length is counted in 1000 ms steps. On the first tick about 60000
                // ms or slightly more remain, and integer division by 1000 turns that into "60s"
                // rather than "59s".
                new CountDownTime(DELAY_TIME, 1000).start();
            } else {
                // A non-200 reply reopens the button at once, since no countdown was started.
                reGetCode = false;
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())
                        ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };


    /***
     * 发送验证码
     */
    private void SMSCodeRequest() {
        // Only the phone field is checked here; the code and password fields are not needed to
        // request a code.
        String phoneNum = phoneNumTv.getText().toString();
        //表单验证
        if (!SMSCodeFormVerify(phoneNum)) {
            cancelProgressDialog();
            reGetCode = false;
            return;
        }
        // The dialog is shown only after the phone number passes its checks, and it uses the
        // "sending" text.
        showProgressDialog(getResources().getString(R.string.sending));
        unsubscribe();
        // Uses the user module's Network and RequestUtil classes, not the ones used for binding,
        // and passes TYPE with the phone number.
        subscription = com.hotel.moudle.user_moudle.net.Network.getSMSApi()
                .getSMSCode(com.hotel.moudle.user_moudle.net.RequestUtil.getSMSCode(mainGroup, phoneNum, TYPE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendSMSObserver);
    }


    /***
     * 验证发送验证码表单
     */
    private boolean SMSCodeFormVerify(String phoneNum) {
        // An empty number is reported first; a non-empty number must then match isMobileExact.
        if (StringUtils.isEmpty(phoneNum)) {
            reGetCode = false;
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.phone_num_not_null));
            return false;
        } else if (!RegexUtils.isMobileExact(phoneNum)) {
            reGetCode = false;
            ToastUtils.showToast(mainGroup, getResources().getString(R.string.user_name_format));
            return false;
        } else {
            return true;
        }
    }


    /***
     * 疯狂点击验证
     */
    class CountDownTime extends CountDownTimer {
        /**
         * The countdown drives the code button's label and the reGetCode gate until it finishes.
         */
        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //计时完毕时触发

            getCodeTv.setText(R.string.get_verification_code);
            // Restores the button text and reopens the gate, so the next tap can request a new
            // code.
            reGetCode = false;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示

            reGetCode = true;
            // Shows whole seconds left: 42300 ms remaining displays "42s".
            getCodeTv.setText(millisUntilFinished / 1000 + "s");
        }
    }
    //倒计时

    public static final int DELAY_TIME = 60010;


    @Override
    protected int initLayoutId() {
        return R.layout.binding;
    }

    @Override
    protected void initView(View view) {
        // Finds the title and the five text views; initEvent and the request methods use these
        // fields, so this must run before them.
        TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(titleTV, getString(R.string.binding_phone_num));

        getCodeTv = (TextView) view.findViewById(R.id.get_code_tv);
        phoneNumTv = (TextView) view.findViewById(R.id.input_phone_num_et);
        passwordTv = (TextView) view.findViewById(R.id.input_login_password_et);
        passwordAgainTv = (TextView) view.findViewById(R.id.input_login_password_again_et);
        showCodeTv = (TextView) view.findViewById(R.id.input_code_et);
    }

    @Override
    protected void setData() {

    }


    /**
     * 设置返回事件
     */
    @Override
    public void onBackPressed() {
        // Besides the default back handling, this closes StampEditActivity and removes StampEditFm
        // from AppFragmentManager.
        super.onBackPressed();
        AppManager.getAppManager().finishActivity(StampEditActivity.class);
        AppFragmentManager.getAppManager().removeFragment(StampEditFm.class);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);//设置返回
        view.findViewById(R.id.confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.return_tv).setOnClickListener(this);

        // Emoji are blocked in the phone and password fields only; the repeat-password and code
        // fields get no filters.
        phoneNumTv.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        passwordTv.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        // Caps the password field at 16 characters and shows max_16_text when the limit is hit.
        AddLengthFilterUtils.lengthFilter(mainGroup, passwordTv, 16, getString(R.string.max_16_text));
        getCodeTv.setOnClickListener(this);
    }

    /***
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Confirm, back/return and the code button are the only handled ids.
        switch (v.getId()) {
            case R.id.confirm_tv:
                bindingRequest();
                break;
            case R.id.common_back:
            // Back and return close the screen the same way a successful bind does, but without
            // saving anything.
            case R.id.return_tv:
                //退出
                AppManager.getAppManager().finishActivity(BindPhoneNumberActivity.class);
                AppFragmentManager.getAppManager().removeFragment(BindingFm.class);
                break;
            //获取验证码
            case R.id.get_code_tv:
                // Taps are ignored while the flag is true. It is set before the request so that a
                // second tap arriving before the reply is dropped.
                if (!reGetCode) {
                    reGetCode = true;
                    SMSCodeRequest();
                }
                break;
        }
    }

}
