/*
 * Shows the coupon web page as this screen's only fragment, and passes the system back key to that
 * fragment while it is on top.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.MyCouponFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts MyCouponFm (the coupon web page) in the shared single-container layout. No data is handed
 * on, so the fragment loads its default coupon page.
 */
public class MyCouponActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        // The tag is the fragment's simple name, which MyCouponFm takes as its root page.
        addFragment(new MyCouponFm(), "MyCouponFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof MyCouponFm) {
                // The fragment goes back in its web history or closes this screen itself.
                ((MyCouponFm) currFragment).onBackPressed();
                // Returning false without calling super leaves the fragment's choice, going back
                // in history or closing, as the only effect of this press.
                return false;
            }
        }
        // Other keys, or back while another fragment is on top, go to the base activity.
        return super.onKeyDown(keyCode, event);
    }
}
