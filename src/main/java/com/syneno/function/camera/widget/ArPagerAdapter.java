/*
 * Supplies a list of ArBaseFragment pages to a ViewPager through FragmentPagerAdapter.
 * setFragments swaps in a new list and records the first page's id as an offset that is added to
 * every item id. Because getItemPosition reports every page as stale, the pager rebuilds its pages
 * after the list changes.
 */
package com.syneno.function.camera.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ArBaseFragment> fragments;
    private long idOffset;
    private List<String> titles;

    public ArPagerAdapter(FragmentManager fm, ArrayList<ArBaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    // Item ids are shifted by the id of the first page in the current set
    @Override
    public long getItemId(int i) {
        // The base id is the position, so with a first page id of 100, position 2 yields 102;
        // FragmentPagerAdapter tags fragments by this id, so a different offset keeps fragments of
        // an earlier set from being reused.
        return super.getItemId(i) + this.idOffset;
    }

    @Override
    public int getCount() {
        if (this.fragments == null) {
            return 0;
        }
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so
        // a list swapped in by setFragments is shown.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        if (this.titles != null) {
            return this.titles.get(i);
        }
        return super.getPageTitle(i);
    }

    public void setFragments(ArrayList<ArBaseFragment> fragments) {
        // An empty list keeps the previous offset.
        if (fragments.size() > 0) {
            this.idOffset = fragments.get(0).getPageId();
        }
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        if (this.fragments != null) {
            return this.fragments.get(i);
        }
        return null;
    }
}
