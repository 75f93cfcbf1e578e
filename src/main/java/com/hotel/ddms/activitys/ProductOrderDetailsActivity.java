/*
 * Hosts ProductOrderDetailsFm for the order id in the "orderId" extra, and adds a fresh one for
 * each new intent. initView applies AndroidBug5497Workaround to this activity. Every back press
 * removes the last ProductOrderDetailsFm from AppFragmentManager and finishes the activity.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ProductOrderDetailsFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.AndroidBug5497Workaround;

public class ProductOrderDetailsActivity extends BaseFragmentActivity {

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void setData() {
        String orderId = getStringExtra("orderId");
        addFragment(new ProductOrderDetailsFm(), orderId);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String orderId = intent.getStringExtra("orderId");
        addFragment(new ProductOrderDetailsFm(), orderId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // There is no current-fragment check here. removeLastFragment runs, then finish(), and the
        // default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppFragmentManager.getAppManager().removeLastFragment(ProductOrderDetailsFm.class);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
