/*
 * Shared Robolectric setup for the launcher tests: it fakes installed apps in the shadow package
 * manager, starts LauncherActivity through an ActivityController kept in a field, and pumps the
 * main looper. Subclasses call install or installThree before start so the first listing sees
 * those apps, use the controller field for later lifecycle steps, and call settle or frames after
 * any action whose effect is posted or animated.
 */
package com.EvvaTia.OSLauncher.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Registers launchable apps and starts the launcher as the system does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    /**
     * Replaced by each call to start, so lifecycle steps always reach the most recently started
     * activity.
     */
    protected ActivityController<LauncherActivity> controller;

    /** Each test is a new process: the launcher's static state starts clear. */
    @Before
    public void newProcess() {
        // Static fields keep their values between tests run in one JVM, so these three are reset
        // before each test.
        LauncherActivity.editMode = false;
        LauncherActivity.folderOpen = false;
        LauncherActivity.isDragging = false;
    }

    /**
     * Fakes a package with one activity named packageName + ".Main"; for example
     * "com.example.clock" gives the component com.example.clock/com.example.clock.Main that
     * LaunchTest expects.
     */
    protected static void install(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        // nonLocalizedLabel gives the activity its label without needing a string resource.
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addOrUpdateActivity(activity);
        // The MAIN/LAUNCHER filter is what makes the activity appear in a query for launchable
        // apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** Clock, Maps and Notes, the apps most tests start with. */
    protected static void installThree() {
        install("com.example.clock", "Clock");
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
    }

    protected static void uninstall(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The component name must follow the same ".Main" rule as install, or the activity is left
        // registered.
        shadowOf(pm).removeActivity(new ComponentName(packageName, packageName + ".Main"));
        shadowOf(pm).removePackage(packageName);
    }

    protected LauncherActivity start() {
        // setup runs create, start, post-create, resume and makes the window visible; settle then
        // lets the first app listing finish.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        settle();
        return controller.get();
    }

    /** The home-screen cell that shows the label, or null. */
    protected static CustomCellView cell(LauncherActivity activity, String label) {
        // Pages and cells are scanned in order and the first title equal to the label wins.
        for (java.util.List<CustomCellView> page : activity.cellGrid.cells) {
            for (CustomCellView cell : page) {
                if (label.equals(cell.titleText.getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** The host draws no frames by itself; the sliding panel moves as frames are drawn. */
    protected static void frames(LauncherActivity activity) {
        // A 1×1 canvas is enough because only the side effects of drawing matter here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty rounds of 40 ms give 1.6 s of looper time, with a frame drawn after each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Lets the launcher's worker threads finish and runs what they post, animations included. */
    protected static void settle() {
        // Each of the five rounds sleeps 60 ms of real time so worker threads can run, then
        // advances the main looper by 1.5 s; in all about 300 ms real and 7.5 s of looper time.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt during the wait turns into a test failure rather than being
                // ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
    }
}
