package com.EvvaTia.OSLauncher.launcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class PageAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public int position;
    FragmentManager fragmentManager;


    public PageAdapter(FragmentManager fm, int inputPosition) {
        super(fm);
        fragmentManager = fm;
        position = inputPosition;
    }

    @Override
    public int getCount() {
        return position;
    }

    @Override
    public Fragment getItem(int position){
        Fragment f = PageFragment.newInstance(position);
        return f;
    }



    /**
     * Calls notifyDataSetChanged() only on a real change.
     */
    public void setPosition(int i){
        if (position != i){
            position = i;
            notifyDataSetChanged();

        }
    }
}
