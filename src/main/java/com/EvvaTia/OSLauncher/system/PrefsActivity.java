/*
 * Builds the launcher's settings screen and reacts to a few of its entries. The preference XML is
 * chosen by two things: whether this app is currently the resolved home app, and the "camera"
 * extra, which counts as true when absent. When another app is home, a "launcher_default" entry
 * offers to switch by briefly enabling FakeHome around a HOME intent. Changes to "transparent" and
 * "pin" are routed to onPreferenceChange, which only acts while the launcher activity is running.
 */
package com.EvvaTia.OSLauncher.system;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.RockSolidOS.Launcher.R;
import com.EvvaTia.OSLauncher.launcher.LauncherActivity;
import com.EvvaTia.OSLauncher.launcher.LauncherUtils;
import com.EvvaTia.OSLauncher.launcher.MyApplication;

@SuppressWarnings("deprecation")
public class PrefsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = getPackageManager().resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
		String currentHomePackage = res.activityInfo.packageName;
		// When the resolved home package is not this app, the screens with the default-launcher
		// entry are loaded.
		if (!getPackageName().equals(currentHomePackage)) {
			if (getIntent().getBooleanExtra("camera", true))
				addPreferencesFromResource(R.xml.yaakov);
			else
				addPreferencesFromResource(R.xml.yaakov_no_camera);

			final Preference launcherDefault = findPreference("launcher_default");
			launcherDefault.setOnPreferenceClickListener(this);
		} else {
			if (getIntent().getBooleanExtra("camera", true))
				addPreferencesFromResource(R.xml.prefs);
			else
				addPreferencesFromResource(R.xml.prefs_no_camera);
		}

		final Preference transparent = findPreference("transparent");
		transparent.setOnPreferenceChangeListener(this);

		final Preference pin = findPreference("pin");
		pin.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		if (key.equals("launcher_default")) {
			PackageManager pm = this.getPackageManager();
			ComponentName componentName = new ComponentName(this, FakeHome.class);
			// FakeHome is enabled as an extra home candidate only for the moment the HOME intent
			// is started, and it is disabled again as soon as startActivity returns.
			pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

			Intent selector = new Intent(Intent.ACTION_MAIN);
			selector.addCategory(Intent.CATEGORY_HOME);
			startActivity(selector);

			pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		LauncherActivity launcherActivity = ((MyApplication) getApplication()).getActivity();
		if (launcherActivity != null) {
			// Of the two listeners registered in onCreate, "pin" does nothing here, so the default
			// branch handles only "transparent".
			switch (preference.getKey()) {
			case "belStatus":
				break;

			case "pin":
				break;
				
			default:
				if ((Boolean) newValue) {
					// Index 0 of the returned array is read as the level; for example, a level of
					// 25 is below 30 and shows the toast, while a level of 30 does not.
					int batteryLevel = LauncherUtils.getBatteryLevelAndStatus(launcherActivity)[0];
					int minWarnBatteryLevel = 30;
					if (batteryLevel < minWarnBatteryLevel)
						Toast.makeText(PrefsActivity.this, "Low battery, please charge to enable transparency", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
		// Returning true keeps the new value even when the low-battery warning was shown.
		return true;
	}
}
