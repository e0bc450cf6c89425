/*
 * Base pager adapter that adds getIconString, the per-page label TMTabBar places on each tab it
 * creates.
 */
package com.pritarex.tmevent.common.views;

import android.support.v4.app.FragmentManager;

import com.velsavo.app.TaggedFragmentStatePagerAdapter;

public abstract class TMTabBarSupportedPagerAdapter extends TaggedFragmentStatePagerAdapter {

    public TMTabBarSupportedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract String getIconString(int index);
}
