/*
 * Checks the launcher's options menu, PrefsActivity, the default-home choice and the WallPaper
 * screen through Robolectric. Menu tests click items on the started launcher and read the intent
 * left in the shadow's started-activity queue. Preference tests build PrefsActivity directly,
 * sometimes with a camera extra or after a sticky battery broadcast, and call the preferences'
 * listeners by hand. The wallpaper test compares the shadow WallpaperManager's system bitmap after
 * a first and a second tap.
 */
package com.EvvaTia.OSLauncher.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;

import com.EvvaTia.OSLauncher.system.FakeHome;
import com.EvvaTia.OSLauncher.system.PrefsActivity;
import com.EvvaTia.OSLauncher.system.WallPaper;
import com.RockSolidOS.Launcher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The options menu, the preferences, the default-launcher choice and the wallpaper screen. */
public class OptionsTest extends LauncherTestBase {

    @Test
    public void optionsMenuOpensItsScreens() {
        LauncherActivity activity = start();
        // clickMenuItem runs the activity's options-item handler for the given id.
        shadowOf(activity).clickMenuItem(R.id.action_prefernces);
        assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_Settings);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
        // The wallpaper item starts a chooser; the intent it wraps is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent wallpaper = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SET_WALLPAPER, wallpaper.getAction());
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(wallpaper, 0);
        // The app's own WallPaper activity resolves first for ACTION_SET_WALLPAPER, so the
        // manifest's filter for it is in place.
        assertEquals(WallPaper.class.getName(), targets.get(0).activityInfo.name);

        // Rate: the store app, else the store's web page, else a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.app_rate);
        // Both targets failed, so nothing was queued and the toast is the only result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to open google play application", ShadowToast.getTextOfLatestToast());
        // A resolver is registered for the market URI, built with the same createViewIntent
        // helper, so the first choice now succeeds.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                LauncherUtils.createViewIntent("market://details?id=" + activity.getPackageName()), new ResolveInfo());
        shadowOf(activity).clickMenuItem(R.id.app_rate);
        // The market URI carries the launcher's own package name.
        assertEquals(Uri.parse("market://details?id=com.RockSolidOS.Launcher"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void preferencesFitTheDeviceAndWarnOnLowBattery() {
        LauncherActivity launcher = start();
        // The camera extra set to false tells PrefsActivity there is no camera.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class,
                new Intent(launcher, PrefsActivity.class).putExtra("camera", false)).setup().get();
        // This app is the home app: no default-launcher entry; without a camera, no transparency.
        assertNull(prefs.findPreference("launcher_default"));
        // The transparency entry is disabled whenever the camera extra is false.
        assertFalse(prefs.findPreference("transparent").isEnabled());

        // A sticky broadcast stays stored, so the PrefsActivity built next reads a level of 20 out
        // of 100, that is 20%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 20).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // Built without the camera extra, the transparency entry is enabled.
        prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        Preference transparent = prefs.findPreference("transparent");
        assertTrue(transparent.isEnabled());
        // Turning transparency on at 20% is refused with the low-battery toast.
        transparent.getOnPreferenceChangeListener().onPreferenceChange(transparent, true);
        assertEquals("Low battery, please charge to enable transparency", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultLauncherEntryShowsTheHomeChooser() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A second home activity is registered, so this time PrefsActivity shows the
        // default-launcher entry.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.example.home";
        other.activityInfo.name = "com.example.home.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, other);
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();

        Preference choice = prefs.findPreference("launcher_default");
        assertNotNull(choice);
        // The click listener is called directly; it starts a home intent and leaves the FakeHome
        // component disabled.
        choice.getOnPreferenceClickListener().onPreferenceClick(choice);
        Intent started = shadowOf(prefs).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, prefs.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(prefs, FakeHome.class)));
    }

    @Test
    public void wallpaperButtonSetsTheWallpaperOnce() throws Exception {
        // One tap sets a system wallpaper, returns RESULT_OK and finishes the screen.
        WallPaper screen = Robolectric.buildActivity(WallPaper.class).setup().get();
        WallpaperManager manager = WallpaperManager.getInstance(screen);
        screen.findViewById(R.id.set_wallPaper).performClick();
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Another bitmap is set outside the screen; a second tap must not replace it, since the
        // screen already did its work.
        Bitmap other = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        manager.setBitmap(other);
        screen.findViewById(R.id.set_wallPaper).performClick();
        assertEquals(other, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
