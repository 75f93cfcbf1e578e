/*
 * Lets the user bind or unbind a WeChat official account by app id and secret, driven by a status
 * string. Status "1" shows the editable verify form, and "2" shows the bound id with a locked
 * secret field and an unbind button. setData restores a cached bound id from preferences and then
 * asks the server, whose answer overwrites both the UI and the cache. onClick routes the single
 * button by status to verifyRequest, or to unbindRequest after a confirmation dialog. Every
 * request shares the one subscription field, so starting a new request unsubscribes the previous
 * one.
 */
package com.hotel.ddms.fragments;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.models.WechatBindInfoModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 绑定微信公众号  界面
 */
public class WechatBindFm extends BaseFragment implements View.OnClickListener {

    /**
     * 1 显示认证   2 显示解绑
     */
    private String status = "1";

    /**
     * wechatAccountAppIdEt  微信公众号的 appid
     * wechatAccountAppSecretEt  微信公众号的 appsecret
     */
    private EditText wechatAccountAppIdEt, wechatAccountAppSecretEt;

    /**
     * verifyBt 认证 / 解绑 按钮
     */
    private Button verifyBt;

    /**
     * 帮助引导 布局
     */
    private RelativeLayout wechatGuideRl;
    /**
     * 保存 填写的 AppId 留给接口使用
     */
    private String wechatAccountAppId;
    /**
     * 保存 填写的  secret
     */
    private String wechatAccountAppSecret;


    @Override
    protected int initLayoutId() {
        return R.layout.wechat_bind;
    }

    @Override
    public void initView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(titleTv, mainGroup.getString(R.string.stamp_synchronize_publish));

        wechatAccountAppIdEt = (EditText) view.findViewById(R.id.wechat_account_appid_et);
        wechatAccountAppSecretEt = (EditText) view.findViewById(R.id.wechat_account_appsecret_et);
        verifyBt = (Button) view.findViewById(R.id.verify_bt);

        TextView click_get_help_tv = (TextView) view.findViewById(R.id.wechat_public_click_get_help_tv);
        // The help text is two HTML blocks, with the second holding the highlighted click-for-help
        // prompt. Tapping this view reveals the guide layout.
        click_get_help_tv.setText(Html.fromHtml("<div>" + mainGroup.getString(R.string.wechat_bind) + "</div><div style=\"height: 30px; margin-top: 12px; line-height: 30px\" >(<font color=\"#4ABDCC\">"
                + mainGroup.getString(R.string.click_get_help) + "</font>)</div>"));

        wechatGuideRl = (RelativeLayout) view.findViewById(R.id.wechat_guide_rl);

    }

    @Override
    public void initEvent(View view) {
        // 返回按钮点击监听
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        // The help text and the guide overlay both go through onClick: the text shows the overlay,
        // and tapping the overlay hides it again.
        view.findViewById(R.id.wechat_public_click_get_help_tv).setOnClickListener(this);
        verifyBt.setOnClickListener(this);
        wechatGuideRl.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The cache key is the current access token followed by weChat_public_number, so each
        // token has its own entry. For example, token abc gives the key abcweChat_public_number.
        String wechatPublicNumber = PreferencesUtils.getString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "weChat_public_number");
        // A cached id shows the bound state at once, before the server check returns. The secret
        // itself is never stored, so the secret field shows the wechat_password string and both
        // fields are locked.
        if (!StringUtils.isEmpty(wechatPublicNumber)) {
            status = "2";
            verifyBt.setText(mainGroup.getString(R.string.unbind));
            wechatAccountAppIdEt.setText(wechatPublicNumber);
            wechatAccountAppSecretEt.setText(mainGroup.getString(R.string.wechat_password));
            wechatAccountAppSecretEt.setEnabled(false);
            wechatAccountAppIdEt.setEnabled(false);

        }
        // The server is always checked, even when a cached id exists, and its answer replaces the
        // cached state.
        loadData();
    }


    /**
     * 绑定( 已绑定) 查询网络获取结果回调
     */
    Observer<BaseModel> checkIsBindWechatPublicNumberObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            // onCompleted and onNext both close the progress dialog, and onError closes it on
            // failure, so the dialog never stays open after a request ends.
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // The error page is added only when none is registered or the registered one is
            // hidden, so repeated failures do not stack several copies.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }
        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            // Code 200 means an account is bound: its app id from the server is cached and the
            // bound state is shown. Any other code clears the fields, returns to status 1 and
            // writes an empty string to the cache, so the next visit opens on the form.
            if (model.getCode() == 200) {
                String wechatAppId = ((WechatBindInfoModel) model.getData()).getWechatAppId();

                PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", wechatAppId);
                status = "2";
                verifyBt.setText(mainGroup.getString(R.string.unbind));
                wechatAccountAppIdEt.setText(wechatAppId);
                wechatAccountAppSecretEt.setText(mainGroup.getString(R.string.wechat_password));
                wechatAccountAppSecretEt.setEnabled(false);
                wechatAccountAppIdEt.setEnabled(false);
            } else {
                wechatAccountAppIdEt.setText("");
                wechatAccountAppSecretEt.setText("");
                status = "1";
                verifyBt.setText(mainGroup.getString(R.string.verify));
                wechatAccountAppSecretEt.setEnabled(true);
                wechatAccountAppIdEt.setEnabled(true);
                PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", "");
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_bt:
                // Status 1 validates and submits the typed id and secret. Status 2 asks for
                // confirmation before unbinding.
                switch (status) {
                    case "1":
                        // The values are trimmed, so input made only of spaces counts as empty.
                        // They are kept in fields because the bind observer writes the app id to
                        // the cache and to the field on success.
                        wechatAccountAppId = wechatAccountAppIdEt.getText().toString().trim();
                        wechatAccountAppSecret = wechatAccountAppSecretEt.getText().toString().trim();

                        if (veriftWechatAccont(wechatAccountAppId, wechatAccountAppSecret)) {
                            verifyRequest(wechatAccountAppId, wechatAccountAppSecret);
                        }
                        break;
                    case "2":
                        new MaterialDialog.Builder(mainGroup).
                                title(R.string.title_tip).
                                content(R.string.unbind_confirm).
                                negativeText(R.string.cancel).
                                positiveText(R.string.submit).
                                positiveColorRes(R.color.dark_gray).
                                negativeColorRes(R.color.dark_gray).
                                onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The unbind request starts before the dialog is
                                        // dismissed, and its observer updates the form once the
                                        // reply arrives.
                                        unbindRequest();
                                        dialog.dismiss();
                                    }
                                }).
                                onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;

                }
                break;
            case R.id.wechat_public_click_get_help_tv:
                wechatGuideRl.setVisibility(View.VISIBLE);
                break;
            case R.id.wechat_guide_rl:
                wechatGuideRl.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Cancels any request still in flight, so only one observer updates the views at a time.
        unsubscribe();
        // 准备加载Dialog
        showProgressDialog(getString(R.string.loading));
        // The request runs on the io scheduler, and results are delivered on the main thread,
        // where the observer changes views.
        subscription = Network.getWechatApi().checkIsBindWechatPublicNumber(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(checkIsBindWechatPublicNumberObserver);
    }

    /**
     * 绑定( 未绑定)验证 查询网络获取结果回调
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }
            // verifyRequest switched the button to the verifying text and colour. On error, both
            // are restored and status returns to 1, while the typed input is left in place.
            status = "1";
            verifyBt.setText(mainGroup.getString(R.string.verify));
            verifyBt.setBackgroundResource(R.drawable.touch_bg_bottom_bt);
        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            if (model.getCode() == 200) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.bind_success));
                // On success, the cache gets the id the user entered rather than a value from the
                // server, and the screen switches to the bound state.
                verifyBt.setBackgroundResource(R.drawable.touch_bg_bottom_bt);
                PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", wechatAccountAppId);
                status = "2";
                verifyBt.setText(mainGroup.getString(R.string.unbind));
                wechatAccountAppIdEt.setText(wechatAccountAppId);
                wechatAccountAppSecretEt.setText(mainGroup.getString(R.string.wechat_password));
                wechatAccountAppIdEt.setEnabled(false);
                wechatAccountAppSecretEt.setEnabled(false);
            } else {
                // A non-200 reply clears the input and the cache. The toast shows the server's
                // message, or the generic server error text when that message is empty.
                wechatAccountAppIdEt.setText("");
                wechatAccountAppSecretEt.setText("");
                status = "1";
                verifyBt.setText(mainGroup.getString(R.string.verify));
                verifyBt.setBackgroundResource(R.drawable.touch_bg_bottom_bt);
                wechatAccountAppSecretEt.setEnabled(true);
                wechatAccountAppIdEt.setEnabled(true);
                PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", "");
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
            }
        }
    };

    /**
     * 解绑网络获取结果回调
     */
    Observer<BaseModel> unBindWechatPublicNumberObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }
        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            // Success clears the cache and reopens the form. On failure, status stays 2 with the
            // fields locked, so unbinding can be retried, and the toast follows the same message
            // rule as binding.
            if (model.getCode() == 200) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.unbind_success));
                wechatAccountAppIdEt.setText("");
                wechatAccountAppSecretEt.setText("");
                status = "1";
                verifyBt.setText(mainGroup.getString(R.string.verify));
                wechatAccountAppSecretEt.setEnabled(true);
                wechatAccountAppIdEt.setEnabled(true);
                verifyBt.setBackgroundResource(R.drawable.touch_bg_bottom_bt);
                PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", "");
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
            }
        }
    };


    /**
     * 验证 公众号输入的 内容
     *
     * @param accountAppId     appId
     * @param accountAppSecret secret
     */
    private boolean veriftWechatAccont(String accountAppId, String accountAppSecret) {
        // The id is checked before the secret, so when both are empty only the app id message
        // appears. Returns true only when both values are non-empty.
        if (StringUtils.isEmpty(accountAppId)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.none_wechat_account_appid));
            return false;
        }
        if (StringUtils.isEmpty(accountAppSecret)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.none_wechat_account_appsecret));
            return false;
        }
        return true;
    }

    /**
     * 验证网络访问
     *
     * @param appId     AppId
     * @param appSecret secret
     */
    private void verifyRequest(String appId, String appSecret) {
        unsubscribe();
        // 准备加载Dialog
        showProgressDialog(getString(R.string.loading));
        // The button keeps the verifying text and light colour until onNext or onError of the bind
        // observer restores the touch_bg_bottom_bt background.
        verifyBt.setText(mainGroup.getString(R.string.verifying));
        verifyBt.setBackgroundColor(Color.parseColor("#9cdbe3"));
        subscription = Network.getWechatApi().bindWechatPublicNumber(RequestUtil.getBindWechatPublicNumber(mainGroup, appId, appSecret)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 解绑网络请求
     */
    private void unbindRequest() {
        unsubscribe();
        // 准备加载Dialog
        showProgressDialog(getString(R.string.loading));
        // Unlike binding, this request sends only the common parameters from
        // RequestUtil.getRequestParams.
        subscription = Network.getWechatApi().unBindWechatPublicNumber(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(unBindWechatPublicNumberObserver);

    }
}
