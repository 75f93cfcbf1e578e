package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.BindingFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

/**
 * Hosts BindingFm (bind a phone number to the account) in the shared single-container layout.
 * Started with no extras from every bind-phone gate.
 */
public class BindPhoneNumberActivity extends BaseFragmentActivity {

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
                AppFragmentManager.getAppManager().removeFragment(BindingFm.class);
                return false;
            }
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
