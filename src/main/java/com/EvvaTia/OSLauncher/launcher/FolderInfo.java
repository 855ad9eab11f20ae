/*
 * A grid slot holding a list of apps and an optional title; an empty list marks an empty slot.
 */
package com.EvvaTia.OSLauncher.launcher;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderInfo implements Serializable {
    public ArrayList<AppInfo> items = new ArrayList<AppInfo>();
    public String title;

    public FolderInfo(AppInfo item){
        items.add(item);
    }
    public FolderInfo(){

    }
}
