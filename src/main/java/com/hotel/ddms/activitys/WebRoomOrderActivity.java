/*
 * Hosts WebRoomOrderFm, adding it once while the views are set up, and forwards the back key and
 * activity results to it.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.WebRoomOrderFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.AndroidBug5497Workaround;

public class WebRoomOrderActivity extends BaseFragmentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview_activity;
    }

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(WebRoomOrderActivity.this);
        // The fragment is added in initView rather than setData; since onNewIntent is not
        // overridden, a new intent does not add another one.
        addFragment(new WebRoomOrderFm(), "WebRoomOrderFm");

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            // Back goes to WebRoomOrderFm's own handler when it is current; returning without
            // calling super skips the default back behaviour.
            if (currFragment instanceof WebRoomOrderFm) {
                ((WebRoomOrderFm) currFragment).onBackPressed();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the fragment under currFragmentTag, if one exists.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }

    

}
