/*
 * Pays for the order whose id arrives in the "cache_order_id" extra, by Alipay or by WeChat Pay.
 * Each choice asks the pay API for a payment order for that id. On code 200 it hands the returned
 * model to the matching pay wrapper. setData starts the WeChat request as soon as the screen
 * opens, and the WeChat row starts it again. Both requests go through the base class's
 * subscription field, and each one calls unsubscribe first.
 */
package com.hotel.ddms.activitys;

import android.view.View;
import android.widget.TextView;

import com.cohen.paylib.API.AliAPI;
import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.AliOrderModel;
import com.hotel.ddms.R;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayModeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set once in setData from the intent extra. It is null if the extra is missing and is passed
     * as is to RequestUtil.getPayOrder.
     */
    private String orderId;

    @Override
    protected int initLayoutId() {
        return R.layout.pay_mode;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.pay_line));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.alipay_rl).setOnClickListener(this);
        findViewById(R.id.weichat_rl).setOnClickListener(this);

    }

    @Override
    protected void setData() {
        // orderId must be read before weichatPay runs, because the request is built from it.
        orderId = getIntent().getStringExtra("cache_order_id");
        weichatPay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay_rl:
                aliPay();
                break;
            case R.id.common_back:
                finish();
                break;
            case R.id.weichat_rl:
                weichatPay();
                break;
        }
    }

    /**
     * 支付宝
     */
    private void aliPay() {
        // The dialog has no message. It is closed from onNext, onCompleted or onError, whichever
        // runs.
        showProgressDialog("");
        unsubscribe();
        subscription = Network.getPayApi().getAiLiOrder(RequestUtil.getPayOrder(this, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<AliOrderModel>>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // This path shows the raw exception text, while the WeChat path shows the
                        // no_http string.
                        ToastUtils.showToast(PayModeActivity.this, e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseModel<AliOrderModel> baseModel) {
                        cancelProgressDialog();
                        // Any code other than 200 only closes the dialog, and the screen stays
                        // open.
                        if (baseModel.getCode() == 200) {
                            // This path does not call finish(), so the screen stays open after
                            // Alipay is launched.
                            new AliAPI().aliPay(PayModeActivity.this, baseModel.getData());
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    private void weichatPay() {

        showProgressDialog("");
        unsubscribe();
        subscription = Network.getPayApi().getWeChatOrder(RequestUtil.getPayOrder(this, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtils.showToast(PayModeActivity.this, getString(R.string.no_http));
                        e.printStackTrace();
                    }


                    @Override
                    public void onNext(BaseModel<WXOrderModel> baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            WeChatAPI.weChatPay(PayModeActivity.this, baseModel.getData());
                            // The activity closes right after handing off to WeChat; this screen
                            // does not wait for the payment result.
                            finish();
                        }
                    }
                });

    }

    /**
     * Only calls the base implementation.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

}
