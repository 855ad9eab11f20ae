/*
 * Static helpers of the launcher: the app pages (built, saved with Java serialization, loaded and
 * kept in step with the installed apps), cell sizes and animators, app launches and device state.
 * A page holds cellsPerScreen FolderInfo slots; an empty FolderInfo is an empty slot.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RockSolidOS.Launcher.R;
import com.EvvaTia.OSLauncher.system.ExceptionReporter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LauncherUtils {

    private static final String PAGES_FILE = "pages";

    /**
     * The saved pages, or null when none are saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<ArrayList<FolderInfo>> loadAppPages(Application application) {
        try (ObjectInputStream in = new ObjectInputStream(application.openFileInput(PAGES_FILE))) {
            return (ArrayList<ArrayList<FolderInfo>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void saveAppPages(Application application, ArrayList<ArrayList<FolderInfo>> pages) {
        try (ObjectOutputStream out = new ObjectOutputStream(application.openFileOutput(PAGES_FILE, Context.MODE_PRIVATE))) {
            out.writeObject(pages);
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
    }

    /**
     * One app a slot, page after page; the last page is padded with empty slots.
     */
    public static void buildAppPages(LauncherActivity activity, List<ResolveInfo> apps, ArrayList<ArrayList<FolderInfo>> pages) {
        PackageManager pm = activity.getPackageManager();
        for (ResolveInfo ri : apps) {
            addItem(pages, new FolderInfo(createAppInfo(ri, pm, activity)));
        }
    }

    /**
     * Lists the launchable apps again: apps that are gone leave their slots and new apps take
     * empty ones.
     */
    public static void rebuildAppPages(LauncherActivity activity, PackageManager pm, ArrayList<ArrayList<FolderInfo>> pages) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        activity.launchableApps = apps;
        Set<String> installed = new HashSet<String>();
        for (ResolveInfo ri : apps) {
            installed.add(ri.activityInfo.packageName + "/" + ri.activityInfo.name);
        }
        Set<String> shown = new HashSet<String>();
        for (ArrayList<FolderInfo> page : pages) {
            for (FolderInfo folder : page) {
                for (Iterator<AppInfo> it = folder.items.iterator(); it.hasNext(); ) {
                    AppInfo app = it.next();
                    String key = app.packageName + "/" + app.name;
                    if (installed.contains(key)) {
                        shown.add(key);
                    } else if (app.position == -1) {
                        it.remove();
                    }
                }
            }
        }
        for (ResolveInfo ri : apps) {
            if (!shown.contains(ri.activityInfo.packageName + "/" + ri.activityInfo.name)) {
                addItem(pages, new FolderInfo(createAppInfo(ri, pm, activity)));
            }
        }
        activity.refreshPages();
    }

    public static AppInfo createAppInfo(ResolveInfo ri, PackageManager pm, Context context) {
        ActivityInfo info = ri.activityInfo;
        AppInfo app = new AppInfo(ri.loadIcon(pm), ri.loadLabel(pm).toString(), info.name, info.packageName, info.enabled);
        app.isSystemApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return app;
    }

    /**
     * Puts the item in the first empty slot, or on a new page when every page is full.
     */
    public static void addItem(ArrayList<ArrayList<FolderInfo>> pages, FolderInfo item) {
        for (ArrayList<FolderInfo> page : pages) {
            int index = firstEmptyIndex(page);
            if (index != -1) {
                page.set(index, item);
                return;
            }
        }
        int size = pages.isEmpty() ? LauncherActivity.cellsPerScreen : pages.get(0).size();
        ArrayList<FolderInfo> page = new ArrayList<FolderInfo>();
        page.add(item);
        while (page.size() < size) {
            page.add(new FolderInfo());
        }
        pages.add(page);
    }

    /**
     * The package's apps leave every folder; the pages keep their sizes.
     */
    public static void removeItem(String packageName, ArrayList<ArrayList<FolderInfo>> pages) {
        for (ArrayList<FolderInfo> page : pages) {
            for (FolderInfo folder : page) {
                for (Iterator<AppInfo> it = folder.items.iterator(); it.hasNext(); ) {
                    if (packageName.equals(it.next().packageName)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * The index of the first empty slot, or -1 when the page is full.
     */
    public static int firstEmptyIndex(ArrayList<FolderInfo> page) {
        for (int i = 0; i < page.size(); i++) {
            if (page.get(i).items.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The item pushed off the last page goes into an empty slot where one is left, and the
     * overflow is emptied, so that no page is added.
     */
    public static void checkOverflow(ArrayList<ArrayList<FolderInfo>> pages, FolderInfo overflow) {
        if (overflow.items.isEmpty()) {
            return;
        }
        for (ArrayList<FolderInfo> page : pages) {
            int index = firstEmptyIndex(page);
            if (index != -1) {
                page.get(index).items.addAll(overflow.items);
                page.get(index).title = overflow.title;
                overflow.items.clear();
                return;
            }
        }
    }

    /**
     * Takes the cell size from a laid-out cell, keeps it in the preferences and computes the drag
     * zones again.
     */
    public static void initCellSize(LauncherActivity activity, DragController dragController, CustomCellView cell) {
        dragController.cellWidth = cell.getWidth();
        dragController.cellHeight = cell.getHeight();
        dragController.horizontalZone = new Point((int) (dragController.cellWidth * .25), (int) (dragController.cellWidth * .75));
        dragController.verticalZone = new Point((int) (dragController.cellHeight * .25), (int) (dragController.cellHeight * .75));
        activity.prefs.edit().putInt(activity.getString(R.string.cell_width), dragController.cellWidth)
                .putInt(activity.getString(R.string.cell_height), dragController.cellHeight).apply();
    }

    /**
     * The distance {dx, dy} from slot to, to slot from, of one page.
     */
    public static float[] cellOffset(int from, int to, int cellWidth, int cellHeight) {
        int columns = LauncherActivity.gridColumns;
        return new float[]{(from % columns - to % columns) * cellWidth, (from / columns - to / columns) * cellHeight};
    }

    private static AnimatorSet together(long duration, long delay, Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(delay);
        return set;
    }

    public static AnimatorSet scaleAnimator(View v, long duration, long delay, float from, float to) {
        return together(duration, delay, ObjectAnimator.ofFloat(v, "scaleX", from, to), ObjectAnimator.ofFloat(v, "scaleY", from, to));
    }

    public static AnimatorSet scaleAnimation(View v, float from, float to, long duration) {
        return scaleAnimator(v, duration, 0, from, to);
    }

    public static AnimatorSet translateAnimator(View v, long duration, long delay, float fromX, float toX, float fromY, float toY) {
        return together(duration, delay, ObjectAnimator.ofFloat(v, "translationX", fromX, toX), ObjectAnimator.ofFloat(v, "translationY", fromY, toY));
    }

    public static AnimatorSet moveAndScale(View v, long duration, long delay, float x, float y, float scale) {
        return together(duration, delay, ObjectAnimator.ofFloat(v, "translationX", x), ObjectAnimator.ofFloat(v, "translationY", y),
                ObjectAnimator.ofFloat(v, "scaleX", scale), ObjectAnimator.ofFloat(v, "scaleY", scale));
    }

    public static AnimatorSet moveAndScaleBetween(View v, long duration, long delay, float fromX, float toX, float fromY, float toY, float fromScale, float toScale) {
        return together(duration, delay, translateAnimator(v, duration, delay, fromX, toX, fromY, toY),
                scaleAnimation(v, fromScale, toScale, duration));
    }

    public static AnimatorSet fadeAnimation(View v, long duration, long delay, float fromAlpha, float toAlpha) {
        return together(duration, delay, ObjectAnimator.ofFloat(v, "alpha", fromAlpha, toAlpha));
    }

    /**
     * The edit-mode wiggle, held in the cell's animator.
     */
    public static void startEditAnimation(CustomCellView cell) {
        if (cell.animator == null) {
            cell.animator = ObjectAnimator.ofFloat(cell, "rotation", -2f, 2f);
            cell.animator.setDuration(150);
            cell.animator.setRepeatCount(ValueAnimator.INFINITE);
            cell.animator.setRepeatMode(ValueAnimator.REVERSE);
            cell.animator.start();
        }
    }

    public static void stopEditAnimation(CustomCellView cell) {
        if (cell.animator != null) {
            cell.animator.cancel();
            cell.animator = null;
        }
        cell.setRotation(0);
    }

    public static void resetCell(CustomCellView cell) {
        stopEditAnimation(cell);
        cell.setScaleX(1);
        cell.setScaleY(1);
    }

    /**
     * The activity's icon, or the default icon where it has none.
     */
    public static Drawable loadIcon(LauncherActivity activity, AppInfo item) {
        PackageManager pm = activity.getPackageManager();
        try {
            return pm.getActivityIcon(new ComponentName(item.packageName, item.name));
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Nothing to open, or a drag under way.
     */
    public static boolean isClickBlocked(FolderInfo folder) {
        return folder == null || folder.items.isEmpty() || LauncherActivity.isDragging;
    }

    /**
     * The launch intent of the app with that label, or null.
     */
    public static Intent createShortcutIntent(Context context, List<ResolveInfo> apps, String label) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : apps) {
            if (ri.loadLabel(pm).toString().equals(label)) {
                return launchIntent(ri);
            }
        }
        return null;
    }

    private static Intent launchIntent(ResolveInfo ri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return intent;
    }

    public static void showLaunchError(LauncherActivity activity) {
        Toast.makeText(activity, "Unable to launch this application", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the app that the dock button's tag names, or shows the launch error.
     */
    public static void launchShortcut(LauncherActivity activity, View view) {
        Intent intent = createShortcutIntent(activity, activity.launchableApps, (String) view.getTag());
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            showLaunchError(activity);
        }
    }

    /**
     * The launch intent of the first launchable app whose label holds the word, or null.
     */
    public static Intent findAppIntent(Context context, PackageManager pm, String word) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : pm.queryIntentActivities(mainIntent, 0)) {
            if (ri.loadLabel(pm).toString().contains(word)) {
                return launchIntent(ri);
            }
        }
        return null;
    }

    public static Intent createViewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static void openCamera(LauncherActivity activity, View view) {
        try {
            activity.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (ActivityNotFoundException e) {
            showLaunchError(activity);
        }
    }

    /**
     * True where the device's natural orientation is portrait: the camera sensor is landscape, so
     * the preview is turned and the screen held in portrait.
     */
    public static boolean isOrientationMismatched(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int rotation = display.getRotation();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return (size.y >= size.x) != turned;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasCamera(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * {level in percent, status} from the sticky battery intent.
     */
    public static int[] getBatteryLevelAndStatus(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return new int[]{level * 100 / scale, battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0)};
    }

    public static void setWallpaperResource(Context context, int resId) {
        try {
            WallpaperManager.getInstance(context).setResource(resId);
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
    }

    /**
     * The camera, or null when it cannot be opened.
     */
    public static Camera openCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Turns the torch on or off: through the camera preview when transparency shows it, else
     * through a preview held in fakePreview and released when off.
     */
    public static void toggleLantern(LauncherActivity activity, RelativeLayout fakePreview, boolean transparent, View button) {
        boolean on = !(Boolean) button.getTag();
        button.setTag(on);
        if (transparent && activity.cameraPreview != null && activity.cameraPreview.getVisibility() == View.VISIBLE) {
            activity.cameraPreview.setFlash(on);
        } else if (on) {
            fakePreview.addView(new FlashPreviewView(activity, true), 1, 1);
        } else if (fakePreview.getChildCount() > 0) {
            FlashPreviewView lantern = (FlashPreviewView) fakePreview.getChildAt(0);
            lantern.setFlash(false);
            lantern.releaseCamera(true);
            fakePreview.removeView(lantern);
        }
        ((ImageButton) button).setImageResource(on ? R.drawable.bottom_lantern_on : R.drawable.bottom_lantern);
    }
}
