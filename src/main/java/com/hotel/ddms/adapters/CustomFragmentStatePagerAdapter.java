/*
 * Abstract pager base: subclasses supply getItem and getCount, and pages off screen keep only
 * their saved state.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The pager adapter of the app's tab pages: the support library's FragmentStatePagerAdapter.
 */
public abstract class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
