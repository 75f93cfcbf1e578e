/*
 * Base for the single-fragment screens: it supplies the shared layout, leaves the view and event
 * hooks empty, and passes activity results on to the fragment that is current. Subclasses only add
 * their fragment in setData.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hotel.ddms.R;
import com.infrastructure.activitys.BaseFragmentActivity;

/**
 * A screen that hosts one fragment in the shared single-container layout; the subclass adds its
 * fragment in setData.
 */
abstract class FragmentHostActivity extends BaseFragmentActivity {

    @Override
    protected int initLayoutId() {
        // Every subclass shares this layout; a host that needs different views would override this
        // method.
        return R.layout.stamp_preview_activity;
    }

    /**
     * Left empty because the hosted fragment builds every view these screens show.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment tagged as current, if it exists.
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        // When no fragment carries the current tag, for example before setData has added one, the
        // result is dropped.
        if (currFragment != null)
            currFragment.onActivityResult(requestCode, resultCode, data);
    }
}
