/*
 * Hosts StampPreviewFm in one of two modes: a full preview when the intent carries a cover,
 * content, stamp id and categories, or a bare mode otherwise. It also pays for stamp orders
 * through WeChat. weichatPay fetches a WeChat order for an order id, caches the pay-success
 * details and the order id in preferences, and then starts the WeChat payment. The progress dialog
 * it opens is closed here on errors and failures, or later through cancelDialog. The back key and
 * activity results are passed to the current fragment.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.WeChatOrderModel;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AndroidBug5497Workaround;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/****************************************
 * 功能说明:印花预览页(支持微信支付)
 ****************************************/
public class StampPreviewActivity extends BaseFragmentActivity {
    /**
     * True only when the latest intent carried all four required stamp fields; it is set again on
     * every new intent.
     */
    public boolean isPreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    protected void setData() {
        init(getIntent());
    }

    /**
     * 初始化数据
     */
    private void init(Intent intent) {
        String cover = intent.getStringExtra("stampCover");
        String content = intent.getStringExtra("stampContent");
        String stampId = intent.getStringExtra("stampId");
        String cards = intent.getStringExtra("stampCards");
        String categorys = intent.getStringExtra("stampCategorys");
        String isPublic = intent.getStringExtra("stampIsPublic");
        String shapeInfo = intent.getStringExtra("stampShapeInfo");
        String productInfo = intent.getStringExtra("stampProductInfo");
        String couponInfo = intent.getStringExtra("stampCouponInfo");
        String activityId = intent.getStringExtra("stampActivityId");
        // Cards, visibility, shape, product, coupon and activity id are optional and are passed
        // through as received, even when empty.
        if (!StringUtils.isEmpty(cover) && !StringUtils.isEmpty(content) && !StringUtils.isEmpty(stampId) && !StringUtils.isEmpty(categorys)) {
            isPreView = true;
            addFragment(new StampPreviewFm(), "StampPreviewFm", cover, content, stampId, cards, categorys, isPublic, shapeInfo, productInfo, couponInfo, activityId);
        } else {
            // If any required field is missing, the fragment is added without stamp arguments.
            isPreView = false;
            addFragment(new StampPreviewFm(), "StampPreviewFm");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof StampPreviewFm) {
                // The tag check means only the fragment added here as "StampPreviewFm" receives
                // back presses; any other instance falls through to the default handling.
                if (!StringUtils.isEmpty(currFragment.getTag()) && currFragment.getTag().equals("StampPreviewFm")) {
                    ((StampPreviewFm) currFragment).onBackPressed();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment under currFragmentTag, if one exists.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * <p>
     * 微信支付
     *
     * @param orderId
     */

    public void weichatPay(final String orderId) {
        showProgressDialog("");
        // Cancels any earlier request, so only one payment order is fetched at a time.
        unsubscribe();
        subscription = Network.getPayApi().getWeChatOrder(RequestUtil.getPayOrder(this, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error closes the dialog and shows the no-network message;
                        // nothing is cached.
                        cancelProgressDialog();
                        ToastUtils.showToast(StampPreviewActivity.this, getString(R.string.no_http));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseModel model) {

                        // The dialog closes here only if an earlier payment already stored this
                        // key; on a first 200 response it stays open and is left for cancelDialog.
                        if (!StringUtils.isEmpty(PreferencesUtils.getString(StampPreviewActivity.this, "cache_order_id_from_page"))) {
                            cancelProgressDialog();
                        }


                        // The pay-success data is cached only for a 200 response. Any other code
                        // leaves the preferences unchanged, closes the dialog and shows the
                        // server's message.
                        if (model.getCode() == 200) {
                            WXOrderModel wxOrderModel = (WXOrderModel) model.getData();
                            // The cached record holds the hotel's name and phone numbers from the
                            // order, the order id and the localized success text, and it is
                            // written before payment starts.
                            PaySuccessModel paySuccessModel = new PaySuccessModel();
                            paySuccessModel.setDeliveryTypeOption(-1);
                            paySuccessModel.setHotelName(wxOrderModel.getHotelName());
                            paySuccessModel.setHotelMobile(wxOrderModel.getHotelMobileArr());
                            paySuccessModel.setOrderId(orderId);
                            paySuccessModel.setStatusDes(getString(R.string.pay_success));
                            PreferencesUtils.putString(StampPreviewActivity.this, "cache_model_user_pay_success_cache", new Gson().toJson(paySuccessModel).toString());
                            // Marks StampPreviewFm as the page that started this order, which also
                            // makes the dialog close early on the next call.
                            PreferencesUtils.putString(StampPreviewActivity.this, "cache_order_id_from_page", "StampPreviewFm");
                            PreferencesUtils.putString(getApplicationContext(), "cache_order_id", orderId);
                            // The same response data is cast to the payment library's order type
                            // and handed to WeChat.
                            WeChatAPI.weChatPay(StampPreviewActivity.this, (WeChatOrderModel) model.getData());
                        } else {
                            cancelProgressDialog();
                            // Falls back to the pay-fail text when the server message is empty.
                            ToastUtils.showToast(StampPreviewActivity.this, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.pay_fail) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消进度条
     */
    public void cancelDialog() {
        // Lets callers outside the activity close the dialog that weichatPay left open.
        cancelProgressDialog();
    }
}
