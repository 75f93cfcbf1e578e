/*
 * Shows the purchase result once payment is done. setData collects the order id, the page the
 * purchase came from, the service-goods flag and the cached pay-success details, and passes them
 * all to BuySuccessFm. The cache read has to come first, because the fragment clears that cache
 * when it opens.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.BuySuccessFm;
import com.hotel.ddms.models.PaySuccessModel;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts BuySuccessFm after a successful payment. MainGroupActivity starts it with the extras
 * "orderId", "fromPage" and "isServiceGoods"; the pay-success details come from the cache that the
 * paying screen wrote before payment.
 */
public class BuySuccessActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        String orderId = getStringExtra("orderId");
        String fromPage = getStringExtra("fromPage");
        // Defaults to false when the extra is missing.
        boolean isServiceGoods = getIntent().getBooleanExtra("isServiceGoods", false);
        // Read before the fragment is added: BuySuccessFm clears this cache when it opens.
        PaySuccessModel paySuccessModel = StampCacheUtil.getPaySuccessModelCache();
        addFragment(new BuySuccessFm(), "BuySuccessFm", orderId, paySuccessModel, fromPage, isServiceGoods);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen when BuySuccessFm is on top, as its own back button does.
        Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
        // Unlike the web-page screens, this path still falls through to super after finishing, so
        // the base activity also sees the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && currFragment instanceof BuySuccessFm) {
            finish();
            // Removed from AppFragmentManager's records as well, so its currentFragment lookup no
            // longer returns this fragment.
            AppFragmentManager.getAppManager().removeFragment(BuySuccessFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
