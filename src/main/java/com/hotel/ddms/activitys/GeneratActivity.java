/*
 * Shows the link-to-stamp fragment as this screen's only fragment, and makes system back close the
 * whole screen while that fragment is on top.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.GeneratFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts GeneratFm (generate a stamp from a web link) in the shared single-container layout.
 */
public class GeneratActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        addFragment(new GeneratFm(), "GeneratFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen when GeneratFm is on top, as its own back button does. A
        // fragment opened above it is popped as usual.
        Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
        // This path still falls through to super after finishing, so the base activity also
        // handles the press.
        if (keyCode == KeyEvent.KEYCODE_BACK && currFragment instanceof GeneratFm) {
            finish();
            // Dropped from AppFragmentManager's records too, so currentFragment no longer returns
            // it.
            AppFragmentManager.getAppManager().removeFragment(GeneratFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
