/*
 * Drives the launcher through Robolectric to check that taps on home cells and dock buttons start
 * the expected components, and that package broadcasts keep the home pages in step with what is
 * installed. Each test registers apps with the base class's install, starts the activity, acts,
 * then reads the result from the shadow's started-activity queue, the latest toast, the activity's
 * page lists and the pages stored through LauncherUtils. Package changes go through
 * packageChanged, which sends the broadcast straight to the manifest's receiver and then calls
 * settle, so background work and posted updates finish before any assertion.
 */
package com.EvvaTia.OSLauncher.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.EvvaTia.OSLauncher.system.PackageChangesReceiver;
import com.RockSolidOS.Launcher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Launching from cells and the dock, and the pages following installs and removals. */
public class LaunchTest extends LauncherTestBase {

    @Test
    public void tappingCellsStartsTheirApps() {
        // Apps are registered before start so that the launcher's first listing already contains
        // them.
        install("com.example.clock", "Clock");
        install("com.example.notes", "Notes");
        LauncherActivity activity = start();

        cell(activity, "Clock").performClick();
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // launch that follows it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), started.getComponent());

        // An entry whose position is set is a shortcut, found by its label among the launchable apps.
        CustomCellView notes = cell(activity, "Notes");
        notes.currentInfo.items.get(0).position = 3;
        notes.performClick();
        assertEquals("com.example.notes.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With a label that no installed app carries, the lookup finds nothing, so no intent is
        // queued and the launch-error toast is shown instead.
        notes.currentInfo.items.get(0).label = "Gone";
        notes.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to launch this application", ShadowToast.getTextOfLatestToast());

        // An empty cell takes no tap.
        assertFalse(cell(activity, " ").performClick());
        // The performClick above returned false, meaning the cell found by its blank title has no
        // click listener; this also confirms no launch was queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dockButtonStartsTheAppItsTagNamesOrShowsTheLaunchError() {
        install("com.example.browser", "Browser");
        LauncherActivity activity = start();
        // Dock buttons are found by their tag, which these checks treat as the label of the app to
        // launch.
        LinearLayout dock = (LinearLayout) activity.findViewById(R.id.strip_bar);

        dock.findViewWithTag("Browser").performClick();
        assertEquals("com.example.browser", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // No app labelled Contacts is installed in this test, so the tap ends in the launch-error
        // toast.
        dock.findViewWithTag("Contacts").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to launch this application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installsAndRemovalsReachTheRunningAndTheStoppedLauncher() {
        install("com.example.clock", "Clock");
        LauncherActivity activity = start();
        // The slot count of the first page is kept so the removal below can be shown to leave the
        // page the same size.
        int slots = activity.pages.get(0).size();

        install("com.example.maps", "Maps");
        // Maps is registered before the broadcast so the receiver's lookup can find its launchable
        // activity.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertNotNull(cell(activity, "Maps"));
        // saved reads the stored pages, so this checks the new app was persisted and not only
        // shown.
        assertTrue(saved(activity).contains("Maps"));

        // A package without a launchable activity is refused.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.service");
        // com.example.service was never installed, so it has no MAIN/LAUNCHER activity to place.
        assertEquals("can't add application to home screen", ShadowToast.getTextOfLatestToast());

        // An update of an app in a folder leaves it there.
        FolderInfo folder = activity.pages.get(0).get(0);
        // Moves the app held by cell 1 into cell 0's folder, leaving that folder with two entries
        // and cell 1 empty.
        folder.items.add(activity.pages.get(0).get(1).items.remove(0));
        // An app update arrives as PACKAGE_REMOVED then PACKAGE_ADDED, both with EXTRA_REPLACING
        // true; the asserts show the entry stays in the folder and is not placed again in a free
        // cell.
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", true);
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", true);
        assertEquals(2, folder.items.size());
        assertTrue(activity.pages.get(0).get(1).items.isEmpty());

        uninstall("com.example.clock");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.clock");
        assertNull(cell(activity, "Clock"));
        assertFalse(saved(activity).contains("Clock"));
        // Removing Clock empties its slot; the page keeps its size.
        assertEquals(slots, activity.pages.get(0).size());

        // With the launcher gone, the saved pages change.
        controller.pause().stop().destroy();
        install("com.example.notes", "Notes");
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertTrue(saved(activity).contains("Notes"));
        uninstall("com.example.maps");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
        assertFalse(saved(activity).contains("Maps"));
    }

    @Test
    public void aFullHomeScreenGetsANewPageForTheInstalledApp() {
        LauncherActivity activity = start();
        // Every empty cell on every page gets a placeholder app, so no slot is free when Maps
        // arrives.
        for (ArrayList<FolderInfo> page : activity.pages) {
            for (int i = 0; i < page.size(); i++) {
                if (page.get(i).items.isEmpty()) {
                    page.set(i, new FolderInfo(new AppInfo("Filler" + i, null, i)));
                }
            }
        }
        int pages = activity.pages.size();
        install("com.example.maps", "Maps");
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        // Both the page list and the pager adapter grow by exactly one page.
        assertEquals(pages + 1, activity.pages.size());
        assertEquals(pages + 1, activity.pagerAdapter.getCount());
        // The new page's index equals the old page count, and Maps is the first app in its first
        // cell.
        assertEquals("Maps", activity.pages.get(pages).get(0).items.get(0).label);
        assertNotNull(cell(activity, "Maps"));
    }

    @Test
    public void resumeListsTheAppsAgain() {
        install("com.example.clock", "Clock");
        LauncherActivity activity = start();
        // The changes below happen while the launcher is stopped and no broadcast is sent, so only
        // the relisting on resume can bring them in.
        controller.pause().stop();
        install("com.example.maps", "Maps");
        uninstall("com.example.clock");
        controller.restart().start().resume();
        // settle lets the relisting started on resume finish before the cells are read.
        settle();
        assertNotNull(cell(activity, "Maps"));
        assertNull(cell(activity, "Clock"));
    }

    /**
     * The manifest routes the system's broadcast to the receiver; the host's own delivery drops the
     * filter's data scheme, so the broadcast goes to the receiver that the manifest names.
     */
    private static void packageChanged(String action, String packageName) {
        // replacing false is the flag for a fresh install or a full removal.
        packageChanged(action, packageName, false);
    }

    private static void packageChanged(String action, String packageName, boolean replacing) {
        // Package broadcasts carry a "package:" URI naming the package; EXTRA_REPLACING is always
        // set, true only for the update case.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing);
        Context app = RuntimeEnvironment.getApplication();
        // queryBroadcastReceivers resolves against the manifest filters, so the assert below fails
        // if the manifest stops routing this action to PackageChangesReceiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(PackageChangesReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Naming the class makes the broadcast explicit, so its delivery no longer depends on the
        // filter's data scheme.
        app.sendBroadcast(intent.setClassName(app, receivers.get(0).activityInfo.name));
        settle();
    }

    /**
     * Flattens the labels of every app in every folder of the stored pages, in page order and
     * keeping duplicates.
     */
    private static ArrayList<String> saved(LauncherActivity activity) {
        ArrayList<String> labels = new ArrayList<String>();
        for (ArrayList<FolderInfo> page : LauncherUtils.loadAppPages(activity.getApplication())) {
            for (FolderInfo folder : page) {
                for (AppInfo app : folder.items) {
                    labels.add(app.label);
                }
            }
        }
        return labels;
    }
}
