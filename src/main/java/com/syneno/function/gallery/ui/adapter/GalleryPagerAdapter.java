/*
 * Feeds ViewPager pages from a list of BaseGalleryFragment that the caller holds, and encodes each
 * fragment's span count in its item id. FragmentPagerAdapter builds the tag of each fragment it
 * adds from that id, so a change in a page's span count gives that page a new id and a new tag.
 */
package com.syneno.function.gallery.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syneno.app.BaseGalleryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are BaseGalleryFragment fragments, held in the list the caller supplies.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseGalleryFragment> fragments;

    private List<String> titles;


    public GalleryPagerAdapter(FragmentManager fm, ArrayList<BaseGalleryFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public long getItemId(int position) {
        int tmp = 0;
        if (fragments!=null && position < fragments.size()) {
            tmp = fragments.get(position).getSpanCount();
        }
        // Puts the span count in the upper 32 bits above super's id; position 1 with span count 3
        // gives (3 << 32) + 1 = 12884901889. Positions outside the list use a span of 0.
        return ((long) tmp << 32) + super.getItemId(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

    public ArrayList<BaseGalleryFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when no fragment list is set.
        if (fragments != null) {
            return fragments.get(position);
        }
        return null;
    }

    public void setFragments(ArrayList<BaseGalleryFragment> fragments) {
        this.fragments = fragments;
    }

    public void refreshAll() {
        // Calls onRefresh on each page fragment in list order.
        for(BaseGalleryFragment fragment : fragments){
            fragment.onRefresh();
        }
    }
}
