package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.BuySuccessFm;
import com.hotel.ddms.models.PaySuccessModel;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

/**
 * Hosts BuySuccessFm after a successful payment. MainGroupActivity starts it with the extras
 * "orderId", "fromPage" and "isServiceGoods"; the pay-success details come from the cache that the
 * paying screen wrote before payment.
 */
public class BuySuccessActivity extends BaseFragmentActivity {

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {
        String orderId = getStringExtra("orderId");
        String fromPage = getStringExtra("fromPage");
        boolean isServiceGoods = getIntent().getBooleanExtra("isServiceGoods", false);
        // Read before the fragment is added: BuySuccessFm clears this cache when it opens.
        PaySuccessModel paySuccessModel = StampCacheUtil.getPaySuccessModelCache();
        addFragment(new BuySuccessFm(), "BuySuccessFm", orderId, paySuccessModel, fromPage, isServiceGoods);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen when BuySuccessFm is on top, as its own back button does.
        Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK && currFragment instanceof BuySuccessFm) {
            finish();
            AppFragmentManager.getAppManager().removeFragment(BuySuccessFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment tagged as current, if it exists.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }

}
