/*
 * Shows the comment web page as this screen's only fragment, and hands the system back key to that
 * fragment while it is on top.
 */
package com.hotel.ddms.activitys;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hotel.ddms.fragments.CommentFm;
import com.infrastructure.AppFragmentManager;

/**
 * Hosts CommentFm (the comment web page) in the shared single-container layout. No data is handed
 * on, so the fragment loads its default comment page.
 */
public class CommentActivity extends FragmentHostActivity {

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
                // Returning false without calling super stops the base activity from popping or
                // finishing on this same press.
                return false;
            }
        }
        // Other keys, or back while some other fragment is on top, fall through to the base
        // activity.
        return super.onKeyDown(keyCode, event);
    }
}
