/*
 * Opens the appreciation web page as this screen's only fragment, and gives the system back key to
 * that fragment while it is on top.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.AppreciationFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts AppreciationFm (the appreciation / withdrawals web page) in the shared single-container layout.
 */
public class AppreciationActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        // The keyword makes the fragment build the withdrawals page URL for the signed-in user.
        // The tag is the fragment's simple name, which AppreciationFm takes as its root page.
        addFragment(new AppreciationFm(), "AppreciationFm", "APPRECIATION");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof AppreciationFm) {
                // The fragment goes back in its web history or closes this screen itself.
                ((AppreciationFm) currFragment).onBackPressed();
                // Returning false without calling super keeps the base activity from also acting
                // on this back press.
                return false;
            }
        }
        // Other keys, or back while another fragment is on top, get the base activity's usual
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
