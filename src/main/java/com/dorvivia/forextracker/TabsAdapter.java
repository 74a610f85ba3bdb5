package com.dorvivia.forextracker;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Pages of a TabLayout + ViewPager screen. All pages stay alive, because each fragment looks its
 * views up through the host activity.
 */
class TabsAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;
    private final String[] titles;

    private TabsAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    static void setUp(FragmentManager fm, ViewPager viewPager, TabLayout tabLayout, Fragment[] fragments, String[] titles) {
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new TabsAdapter(fm, fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
