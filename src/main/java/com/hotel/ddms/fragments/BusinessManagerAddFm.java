/*
 * Collects a phone number or email and a verification code for adding a business manager. The
 * get-code button is gated by the reGetCode flag: a tap sets it and runs the input check, which
 * accepts either a mobile number or an email. The CountDownTime inner class can relabel the button
 * with the seconds left and reopen the gate when it ends. The initial data load and
 * pull-to-refresh both go through loadData.
 */
package com.hotel.ddms.fragments;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.huaerlala.cu.utils.RegexUtils;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

/*******************************************************************************
 * Business manager add fragment
 */
public class BusinessManagerAddFm extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The button only acts while this is false. A failed input check or the end of the countdown
     * sets it back to false.
     */
    private boolean reGetCode;

    private EditText phoneOrEmailEt;
    private EditText inputCodeEt;
    private Button getVerificationCodeBtn;
    private TextView addManagerTv;

    public BusinessManagerAddFm() {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.business_manager_add;
    }

    @Override
    protected void initView(View view) {
        //设置Title
        TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
        // The title is read through mainGroup.getString rather than the fragment's own getString.
        setTitleText(titleTV, mainGroup.getString(R.string.manage_the_business_manager));

        phoneOrEmailEt = (EditText) view.findViewById(R.id.phone_or_email_et);
        inputCodeEt = (EditText) view.findViewById(R.id.input_code_et);
        getVerificationCodeBtn = (Button) view.findViewById(R.id.get_verification_code_btn);
        addManagerTv = (TextView) view.findViewById(R.id.add_manager_tv);
    }

    @Override
    protected void initEvent(View view) {
        // Back pops this fragment's entry from the fragment manager's back stack.
        view.findViewById(R.id.common_back).setOnClickListener(this);//设置返回

        view.findViewById(R.id.get_verification_code_btn).setOnClickListener(this);
        addManagerTv.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The first data load and a refresh both go through the same loadData method.
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.get_verification_code_btn:
                // The flag is set before SMSCodeRequest, so repeated taps are dropped until
                // something clears it.
                if (!reGetCode) {
                    reGetCode = true;
                    SMSCodeRequest();
                }
                break;
            case R.id.add_manager_tv:
                addManagerRequest();
                break;
        }
    }

    /**
     * 添加业务经理
     */
    private void addManagerRequest() {

    }

    /***
     * 验证发送验证码表单
     */
    private boolean SMSCodeFormVerify(String phoneOrEmail) {
        // Empty input fails first. Otherwise the input passes if either isMobileExact or isEmail
        // accepts it, so an address that isEmail accepts passes even though it is not a phone
        // number.
        if (StringUtils.isEmpty(phoneOrEmail)) {
            reGetCode = false;
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.phone_or_email_non_empty));
            return false;
        } else if (!RegexUtils.isMobileExact(phoneOrEmail) && !StringUtils.isEmail(phoneOrEmail)) {
            reGetCode = false;
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.phoen_email_format));
            return false;
        } else {
            return true;
        }
    }

    /***
     * 发送验证码
     */
    private void SMSCodeRequest() {
        // The dialog is shown before the check, so the failure branch has to cancel it as well as
        // reopen the gate.
        showProgressDialog(getResources().getString(R.string.sending));
        if (!SMSCodeFormVerify(phoneOrEmailEt.getText().toString())) {
            cancelProgressDialog();
            reGetCode = false;
            return;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
    }
    //倒计时
    public static final int DELAY_TIME = 60010;

    /***
     * 疯狂点击验证
     */
    class CountDownTime extends CountDownTimer {
        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Relabels the button with get_num_again and reopens the gate.
         */
        @Override
        public void onFinish() {
            //计时完毕时触发

            getVerificationCodeBtn.setText(R.string.get_num_again);
            reGetCode = false;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示

            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "s" + mainGroup.getString(R.string.get_num_again));
        }
    }
}
