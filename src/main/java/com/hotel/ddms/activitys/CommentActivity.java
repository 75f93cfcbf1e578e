package com.hotel.ddms.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.CommentFm;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;

/**
 * Hosts CommentFm (the comment web page) in the shared single-container layout. No data is handed
 * on, so the fragment loads its default comment page.
 */
public class CommentActivity extends BaseFragmentActivity {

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
        // The tag is the fragment's simple name, which CommentFm takes as its root page.
        addFragment(new CommentFm(), "CommentFm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = AppFragmentManager.getAppManager().currentFragment();
            if (currFragment instanceof CommentFm) {
                // The fragment goes back in its web history or closes this screen itself.
                ((CommentFm) currFragment).onBackPressed();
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
