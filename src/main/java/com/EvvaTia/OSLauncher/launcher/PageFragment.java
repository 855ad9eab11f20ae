/*
 * Builds one pager page from the grid_page layout and tags its root view with the page index. The
 * index travels in the fragment's arguments, so it is still there when the system rebuilds the
 * fragment.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment extends Fragment{

    static PageFragment newInstance(int position) {

        PageFragment f = new PageFragment();
// Supply position input as an argument.
        Bundle args = new Bundle();
        // The "mPosition" key has to match the reads in onCreateView and onDestroy.
        args.putInt("mPosition", position);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(com.RockSolidOS.Launcher.R.layout.grid_page,container, false);
        //tag the page view with its position
        v.setTag(getArguments().getInt("mPosition"));
        return v;
    }
    @Override
    public void onDestroy() {
        // Logs the index of each page fragment that is destroyed.
        Log.d("fragmentDestroied", Integer.toString(getArguments().getInt("mPosition")));
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
