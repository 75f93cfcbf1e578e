/*
 * Hosts a ProductBuyFm in the stamp_preview_activity layout for the product id passed in the
 * "productId" extra. When a running instance receives a new intent, addFragment is called again
 * with a fresh ProductBuyFm for the new id. Pressing back while a ProductBuyFm is the current
 * fragment in AppFragmentManager finishes the activity and removes ProductBuyFm from that manager.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ProductBuyFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

public class ProductBuyActivity extends BaseFragmentActivity {
    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setData() {
        String productId = getStringExtra("productId");
        addFragment(new ProductBuyFm(), productId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String productId = intent.getStringExtra("productId");
        addFragment(new ProductBuyFm(), productId);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment tempFragment = AppFragmentManager.getAppManager().currentFragment();
        // With any other current fragment, or any other key, only the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && tempFragment instanceof ProductBuyFm) {
            finish();
            AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
