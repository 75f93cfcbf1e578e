/*
 * Receives the WeChat SDK's callback for a payment and reports the outcome inside the app. setData
 * creates the API object and passes it the launching intent, and onNewIntent does the same for any
 * later intent; the SDK then calls onResp. A success, failure or cancel code on a payment response
 * each sends a package-scoped broadcast and shows a toast, and any payment response closes the
 * activity.
 */
package com.hotel.ddms.wxapi;

import android.content.Intent;

import com.hotel.ddms.R;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity  extends BaseFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected int initLayoutId() {
        return R.layout.pay_result;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        // handleIntent hands the intent to the SDK, which calls back onReq or onResp on this
        // object.
        api.handleIntent(getIntent(), this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.animation);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the latest launch; the next
        // line relies on setData having already created api.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the activity open.
        if (ConstantsAPI.COMMAND_PAY_BY_WX == resp.getType()) {
            if (resp.errCode == 0) {
                Intent intent = new Intent();
                intent.setAction("com.hotel.ddms.MainGroupActivity.buy_success");
                // Limiting the broadcast to this package means only receivers inside this app get
                // the result.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                ToastUtils.showToast(this,getString(R.string.pay_success));
            } else if (resp.errCode == -1) {
                Intent intent = new Intent();
                intent.setAction("com.hotel.ddms.MainGroupActivity.pay_fail");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                ToastUtils.showToast(this,getString(R.string.pay_fail));
            } else if (resp.errCode == -2) {
                Intent intent = new Intent();
                intent.setAction("com.hotel.ddms.MainGroupActivity.pay_cancel");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                ToastUtils.showToast(this,getString(R.string.pay_cancel));
            }
            // Runs for every payment response, including error codes other than 0, -1 and -2,
            // which send no broadcast and show no toast.
            finish();
        }
    }
}
