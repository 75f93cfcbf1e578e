/*
 * Hosts RoomOrderDetailsFm for the order in the "orderId" extra and offers a public weichatPay
 * that requests a WeChat payment order for it. On code 200 it stores a PaySuccessModel, the order
 * UNID and the origin tag "RoomOrderDetailsFm" in preferences, then launches WeChat Pay. On any
 * other code it shows the server message and calls RefreshTask.refreshOrderDetailsFm(). Back
 * finishes the activity and removes RoomOrderDetailsFm from AppFragmentManager only when that
 * fragment is current.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.cohen.paylib.API.WeChatAPI;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.RoomOrderDetailsFm;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 客房订单详情
 */
public class RoomOrderDetailsActivity extends BaseFragmentActivity {
    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setData() {
        String orderId = getStringExtra("orderId");
        addFragment(new RoomOrderDetailsFm(), orderId);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment tempFragment = AppFragmentManager.getAppManager().currentFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK && tempFragment instanceof RoomOrderDetailsFm) {
            finish();
            AppFragmentManager.getAppManager().removeFragment(RoomOrderDetailsFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * orderId is used to build the pay-order request. orderUNID is only stored under
     * "cache_order_id" once the order comes back with code 200.
     */
    public void weichatPay(final String orderId, final String orderUNID) {
        showProgressDialog("");
        unsubscribe();
        subscription = Network.getPayApi().getWeChatOrder(RequestUtil.getPayOrder(this, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    // Leaves the dialog open. It is closed by onError, by onNext in some cases, or
                    // through cancelDialog.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtils.showToast(RoomOrderDetailsActivity.this, getString(R.string.no_http));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseModel<WXOrderModel> baseModel) {

                        // The dialog is closed here only when "cache_order_id_from_page" already
                        // holds a value from an earlier call. On the first success it stays up
                        // after WeChat is launched.
                        if (!StringUtils.isEmpty(PreferencesUtils.getString(RoomOrderDetailsActivity.this, "cache_order_id_from_page"))) {
                            cancelProgressDialog();
                        }
                        if (baseModel.getCode() == 200) {
                            //先缓存支付成功信息
                            PaySuccessModel paySuccessModel = new PaySuccessModel();
                            // Stores a newly constructed PaySuccessModel serialized by Gson; none
                            // of its fields are set in this method.
                            PreferencesUtils.putString(RoomOrderDetailsActivity.this, "cache_model_user_pay_success_cache", new Gson().toJson(paySuccessModel).toString());

                            // Both keys are written before WeChatAPI.weChatPay is called, so they
                            // are already in preferences once WeChat is launched.
                            PreferencesUtils.putString(RoomOrderDetailsActivity.this, "cache_order_id", orderUNID);
                            PreferencesUtils.putString(RoomOrderDetailsActivity.this, "cache_order_id_from_page", "RoomOrderDetailsFm");
                            WeChatAPI.weChatPay(RoomOrderDetailsActivity.this, baseModel.getData());
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(RoomOrderDetailsActivity.this, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.pay_fail) : baseModel.getMessage());
                            // A failure refreshes the order details through RefreshTask instead of
                            // closing the screen.
                            RefreshTask.refreshOrderDetailsFm();
                        }
                    }
                });

    }
    /**
     * Public wrapper so that code outside this class can close the base class's progress dialog.
     */
    public void cancelDialog() {
        cancelProgressDialog();
    }

}
