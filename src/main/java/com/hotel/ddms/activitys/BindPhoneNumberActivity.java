/*
 * Shows the phone-binding fragment as this screen's only content, and makes system back close the
 * whole screen after the fragment has run its own back handling.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.BindingFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts BindingFm (bind a phone number to the account) in the shared single-container layout.
 * Started with no extras from every bind-phone gate.
 */
public class BindPhoneNumberActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        addFragment(new BindingFm(), "BindingFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof BindingFm) {
                // System back runs the fragment's own back handling, then closes the binding
                // screen as the on-screen back button does.
                ((BindingFm) currFragment).onBackPressed();
                finish();
                // Also dropped from AppFragmentManager's records, so a later currentFragment
                // lookup cannot return the closed BindingFm.
                AppFragmentManager.getAppManager().removeFragment(BindingFm.class);
                // Returning false skips super, so the base activity does not handle a back press
                // for a screen that is already finishing.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
