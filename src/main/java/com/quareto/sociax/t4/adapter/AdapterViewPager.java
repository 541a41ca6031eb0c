/*
 * Serves a list of page fragments to a ViewPager by position.
 */
package com.quareto.sociax.t4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quareto.sociax.t4.android.fragment.FragmentSociax;

import java.util.ArrayList;
import java.util.List;

public class AdapterViewPager extends FragmentPagerAdapter {
    /**
     * Empty until bindData, so the pager shows no pages before then.
     */
    private List<FragmentSociax> fragments = new ArrayList<FragmentSociax>();

    public AdapterViewPager(FragmentManager fm) {
        super(fm);
    }

    public void bindData(List<FragmentSociax> fragments) {
        // The caller's list is kept, not copied, so its later changes show after the next
        // notifyDataSetChanged.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
