/*
 * Shows the draft stamps list as this screen's only fragment, and makes system back close the
 * whole screen while that list is on top.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.MyDraftStampsFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts MyDraftStampsFm (the user's stamp drafts) in the shared single-container layout.
 */
public class MyDraftStampsActivity extends FragmentHostActivity {

    @Override
    protected void setData() {
        addFragment(new MyDraftStampsFm(), "MyDraftStampsFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen when MyDraftStampsFm is on top, as its own back button does. A
        // fragment opened above it is popped as usual.
        Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
        // Even after finish, super still runs, so the base activity also sees this back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && currFragment instanceof MyDraftStampsFm) {
            finish();
            // Dropped from AppFragmentManager's records too, so currentFragment no longer returns
            // the closed list.
            AppFragmentManager.getAppManager().removeFragment(MyDraftStampsFm.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
