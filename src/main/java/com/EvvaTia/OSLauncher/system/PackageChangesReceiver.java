/*
 * Keeps the saved home-screen pages in step with package installs and removals. It takes the pages
 * from the running launcher activity if there is one, and otherwise loads them from storage. A
 * newly installed package with a launchable activity gets its own one-app folder, and a removed
 * package has its items dropped. Broadcasts flagged as replacing are skipped. In every other case
 * the pages are saved and any live activity is refreshed.
 */
package com.EvvaTia.OSLauncher.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.EvvaTia.OSLauncher.launcher.AppInfo;
import com.EvvaTia.OSLauncher.launcher.FolderInfo;
import com.EvvaTia.OSLauncher.launcher.LauncherActivity;
import com.EvvaTia.OSLauncher.launcher.LauncherUtils;
import com.EvvaTia.OSLauncher.launcher.MyApplication;

import java.util.ArrayList;

public class PackageChangesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MyApplication app = ((MyApplication) context.getApplicationContext());
			
			ArrayList<ArrayList<FolderInfo>> pages;
			LauncherActivity activity = app.getActivity();
			if (activity == null) {
				pages = LauncherUtils.loadAppPages(app);
			} else {
				// This is the activity's own list, so the edits below change what it holds even
				// before the refresh.
				pages = activity.pages;
			}

			// The data URI has the form package:<name>, so its scheme-specific part is the bare
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName == null) {
				packageName = intent.getData().toString();
			}
			// An update sends a removal and an add flagged as replacing; the app keeps its place.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return;
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				
				// added package
				
				PackageManager pm	= context.getPackageManager();
				Intent intent2		= pm.getLaunchIntentForPackage(packageName);
				// An activity is resolved only when the package has a launch intent, so a null
				// launch intent and an unresolvable one both end up in the branch below.
				ResolveInfo ri		= intent2 == null ? null : pm.resolveActivity(intent2, 0);
				
				if (ri == null) {
					// package has no launchable activity
					if (activity != null)
						Toast.makeText(activity, "can't add application to home screen", Toast.LENGTH_SHORT).show();
				} else {
					
					// package has a launchable activity
					
					AppInfo app2 = LauncherUtils.createAppInfo(ri, pm, context);
					FolderInfo folder = new FolderInfo(app2);
					LauncherUtils.addItem(pages, folder);
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				
				// package removed
				
				LauncherUtils.removeItem(packageName, pages);
			}
			// This also runs when the action is neither an add nor a removal, and when nothing
			// could be added.
			LauncherUtils.saveAppPages(app, pages);
			if (activity != null)
				activity.refreshPages();
			
		} catch (NullPointerException e) {
			// A null data URI or a null action lands here, and the pages are then neither saved
			// nor refreshed.
			e.printStackTrace();
		}
	}

}
