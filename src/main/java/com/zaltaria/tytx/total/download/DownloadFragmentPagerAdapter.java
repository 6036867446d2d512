/*
 * Serves a fixed list of fragments as pager pages and labels each tab with the fragment's stored
 * title.
 */
package com.zaltaria.tytx.total.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaltaria.tytx.total.fragment.MyFragment;

import java.util.List;

/**
 * Pages of MyFragments, each tab titled with the fragment's own title.
 */
public class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<MyFragment> fragments;

    public DownloadFragmentPagerAdapter(FragmentManager fm, List<MyFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the existing instance; FragmentPagerAdapter only asks when no fragment is
        // attached for the position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fragment whose title was never set yields null.
        return fragments.get(position).getTitle();
    }
}
