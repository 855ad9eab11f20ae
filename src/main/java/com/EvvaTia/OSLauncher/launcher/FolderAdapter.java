/*
 * Supplies a folder grid with exactly nine cell views and binds the folder's items to the first
 * slots. Slots past the last item are bound to null and so show as empty cells. Reuses a recycled
 * view whenever the grid offers one.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    ArrayList<View> views;
    LauncherActivity activity;
    public FolderInfo folder;
    boolean folderMode;
    AbsListView.LayoutParams layoutParams;
    public FolderAdapter(LauncherActivity launcherActivity, AbsListView.LayoutParams layoutParams, FolderInfo folder, boolean folderMode){
        super();
        activity = launcherActivity;
        this.layoutParams = layoutParams;
        this.folder = folder;
        this.folderMode = folderMode;
    }
    @Override
    public int getCount() {
        // This fixed count of 9 matches the limit of fewer than 9 items that DragController checks
        // before merging into a folder.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // The item bound at that slot, or null past the folder's items, as in getView.
        return position < folder.items.size() ? folder.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomCellView c;

        if (convertView == null){
            c = new CustomCellView(activity, folderMode);
        } else{
            c = (CustomCellView) convertView;
        }

        // Binding null rather than skipping the slot resets a reused view that still shows an
        // earlier item.
        if (position<folder.items.size()){
            c.bindItem(activity, folder.items.get(position), folderMode);
        } else {
            c.bindItem(activity, null, folderMode);
        }
        c.setLayoutParams(layoutParams);
        return c;
    }
}
