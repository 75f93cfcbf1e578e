/*
 * Screen where the user changes their password. It takes the old password and the new one twice,
 * checks them locally, then sends them with the token to the user API. setData(Object...) must
 * supply the token as its first argument before any submit, because a submit with an empty token
 * stops quietly. The confirm button and the keyboard Send action on the last field both call
 * modifyPasswordRequest. That method validates the input, shows a progress dialog and runs the
 * request on an IO thread, with the result handled on the main thread; on success the fragment
 * pops itself off the back stack.
 */
package com.hotel.moudle.user_moudle.fragments;

import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.hotel.moudle.user_moudle.R;
import com.hotel.moudle.user_moudle.net.Network;
import com.hotel.moudle.user_moudle.net.RequestUtil;
import com.infrastructure.fragments.BaseFragment;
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
 * 类目：修改密码
 */

public class ModifyPasswordFm extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    //旧密码输入框
    private MaterialEditText oldPasswordMet;
    //新密码输入框
    private MaterialEditText newPasswordMet;
    //再次输入新密码框
    private MaterialEditText newpasswordAgainMet;
    //提交
    private Button confirmBt;
    //用户token
    private String token;

    @Override
    protected int initLayoutId() {
        return R.layout.modify_password;
    }

    /**
     * Binds the three password fields and the button. Only the two new-password fields get the
     * emoji filter and the 16-character cap; the old-password field accepts whatever the user
     * types.
     */
    @Override
    protected void initView(View viewContainer) {
        oldPasswordMet = (MaterialEditText) viewContainer.findViewById(R.id.input_password_old_met);
        newPasswordMet = (MaterialEditText) viewContainer.findViewById(R.id.input_new_password_met);
        newpasswordAgainMet = (MaterialEditText) viewContainer.findViewById(R.id.input_new_password_again_met);
        confirmBt = (Button) viewContainer.findViewById(R.id.confirm_bt);
        //输入框过滤非法符号
        newPasswordMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        //输入框过滤非法符号
        newpasswordAgainMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});

        //输入框字符长度限制，最长16（汉字也只当单个字符）
        AddLengthFilterUtils.lengthFilter(mainGroup, newPasswordMet, 16, getString(R.string.max_16_text));
        AddLengthFilterUtils.lengthFilter(mainGroup, newpasswordAgainMet, 16, getString(R.string.max_16_text));
    }

    /**
     * One listener instance serves all three fields, so onEditorAction has to tell them apart by
     * view id. The back button uses the inherited onClickListenerBack.
     */
    @Override
    protected void initEvent(View viewContainer) {
        confirmBt.setOnClickListener(this);
        viewContainer.findViewById(R.id.back_ibt).setOnClickListener(onClickListenerBack);
        oldPasswordMet.setOnEditorActionListener(this);
        newPasswordMet.setOnEditorActionListener(this);
        newpasswordAgainMet.setOnEditorActionListener(this);
    }

    /**
     * The cast assumes the button's background is a GradientDrawable shape; any other drawable
     * type throws ClassCastException here.
     */
    @Override
    protected void setData() {
        ((GradientDrawable) confirmBt.getBackground()).setColor(getResources().getColor(R.color.white));
    }

    /**
     * data[0] becomes the token. An empty array throws ArrayIndexOutOfBoundsException, a
     * non-String value throws ClassCastException, and a null value leaves the token empty so
     * submits never reach the network.
     */
    @Override
    public void setData(Object... data) {
        super.setData(data);
        token = (String) data[0];
    }

    /**
     * Next on the old field moves focus to the new field, Next on the new field moves it to the
     * repeat field, and Send on the repeat field submits. Returning true consumes the action; any
     * other pairing returns false so the system handles the key as usual.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (v.getId() == R.id.input_password_old_met) {
                newPasswordMet.setFocusable(true);
                newPasswordMet.requestFocus();
                return true;
            } else if (v.getId() == R.id.input_new_password_met) {
                newpasswordAgainMet.setFocusable(true);
                newpasswordAgainMet.requestFocus();
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (v.getId() == R.id.input_new_password_again_met) {
                modifyPasswordRequest();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // In the shown code, confirmBt is the only view registered with this listener, so the id
        // check lets nothing else through.
        if (v.getId() == R.id.confirm_bt) {
            modifyPasswordRequest();
        }
    }

    /**
     * 密码格式验证
     */
    private boolean modifyPasswordFormVerify(String passwordOld, String passwordNew, String passwordNewAgain) {
        // Checks run in order and stop at the first failure, which focuses the field at fault and
        // shows a toast. Example: old "abc", new "12345", repeat "12345" passes all three
        // emptiness checks, then fails the length check because 5 < 6.
        if (StringUtils.isEmpty(passwordOld)) {
            oldPasswordMet.setFocusable(true);
            oldPasswordMet.requestFocus();
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.input_password_old));
            return false;
        } else if (StringUtils.isEmpty(passwordNew)) {
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.input_password_new));
            return false;
        } else if (StringUtils.isEmpty(passwordNewAgain)) {
            newpasswordAgainMet.setFocusable(true);
            newpasswordAgainMet.requestFocus();
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.please_input_password_new_again));
            return false;
        } else if (passwordNew.length() < 6) {
            newPasswordMet.setFocusable(true);
            newPasswordMet.requestFocus();
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.password_length));
            return false;
        } else if (!passwordNew.equals(passwordNewAgain)) {
            newpasswordAgainMet.setFocusable(true);
            newpasswordAgainMet.requestFocus();
            ToastUtils.showToast(mainGroup, mainGroup.getResources().getString(R.string.not_same));
            return false;
        }
        return true;
    }

    /**
     * 修改密码提交
     */
    private void modifyPasswordRequest() {
        //旧密码
        String passwordOld = oldPasswordMet.getText().toString().trim();
        //新密码
        String passwordNew = newPasswordMet.getText().toString().trim();
        //新密码验证
        String passwordNewAgain = newpasswordAgainMet.getText().toString().trim();
        // The values are trimmed before validation, so a field holding only spaces counts as
        // empty, and leading or trailing spaces are never sent.
        if (!modifyPasswordFormVerify(passwordOld, passwordNew, passwordNewAgain)) {
            return;
        }

        //token为空则不提交
        if (StringUtils.isEmpty(token)) {
            return;
        }

        //显示等待状态
        showProgressDialog(getResources().getString(R.string.sending));

        // Releases the inherited subscription before it is reassigned below, so an earlier pending
        // request is not left attached.
        unsubscribe();
        // The request is built with token, new password, old password, in that order. It runs on
        // Schedulers.io(), and callbacks arrive on the main thread because they touch views,
        // toasts and the fragment manager.
        subscription = Network.getUserApi().toUpdatePassword(RequestUtil.getUpdatePassword(mainGroup, token, passwordNew, passwordOld))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    // On failure the dialog is closed and the subscription released; no message is
                    // shown to the user.
                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        unsubscribe();
                    }

                    // The progress dialog is also closed in onCompleted, so it can be cancelled
                    // twice for one response. Code 200 shows a success toast and pops the back
                    // stack at once. Code 7076 moves focus back to the old-password field. Every
                    // non-200 code shows the server message, or the server_error string when that
                    // message is empty.
                    @Override
                    public void onNext(BaseModel data) {
                        cancelProgressDialog();
                        //获取code
                        if (data.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getResources().getString(R.string.change_success));
                            getFragmentManager().popBackStackImmediate();
                        } else if (data.getCode() == 7076) {
                            oldPasswordMet.setFocusable(true);
                            oldPasswordMet.requestFocus();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(data.getMessage()) ? getString(R.string.server_error) : data.getMessage());
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(data.getMessage()) ? getString(R.string.server_error) : data.getMessage());
                        }
                    }
                });
    }
}
