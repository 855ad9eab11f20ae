/*
 * Holds the current LauncherActivity, which its onCreate sets and its onDestroy clears to null, so
 * other code can reach it through the application.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.app.Application;

public class MyApplication extends Application 
{
    private LauncherActivity activity = null;

    @Override
    public void onCreate() 
    {
        super.onCreate();
    }

    public LauncherActivity getActivity() 
    {
        return activity;
    }

    public void setActivity(LauncherActivity activity)
    {
        this.activity = activity;
    }
}
