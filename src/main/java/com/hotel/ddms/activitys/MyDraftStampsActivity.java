package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.MyDraftStampsFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

/**
 * Hosts MyDraftStampsFm (the user's stamp drafts) in the shared single-container layout.
 */
public class MyDraftStampsActivity extends BaseFragmentActivity {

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
        addFragment(new MyDraftStampsFm(), "MyDraftStampsFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen when MyDraftStampsFm is on top, as its own back button does. A
        // fragment opened above it is popped as usual.
        Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK && currFragment instanceof MyDraftStampsFm) {
            finish();
            AppFragmentManager.getAppManager().removeFragment(MyDraftStampsFm.class);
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
