/*
 * Pages the home screen by a pageCount field that callers may change directly or through
 * setPageCount.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class PageAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public int pageCount;
    FragmentManager fragmentManager;


    public PageAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        fragmentManager = fm;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position){
        // Each call builds a new PageFragment that carries its page index as an argument.
        return PageFragment.newInstance(position);
    }



    /**
     * Calls notifyDataSetChanged() only on a real change.
     */
    public void setPageCount(int i){
        // Leaves the pager untouched when the count has not changed.
        if (pageCount != i){
            pageCount = i;
            notifyDataSetChanged();

        }
    }
}
