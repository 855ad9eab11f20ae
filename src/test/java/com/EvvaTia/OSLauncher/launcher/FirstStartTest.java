/*
 * Starts the launcher with three apps, prints each page's cell labels, checks the pager, page
 * size, labels, wallpaper and saved file, then writes a picture of the home screen. It then moves
 * a slot in memory, restarts the activity and expects that slot to lead the first page, which
 * holds only if the pages are read back from storage rather than built again.
 */
package com.EvvaTia.OSLauncher.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.RockSolidOS.Launcher.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The first start builds, saves and shows the pages; the README's start command runs it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest extends LauncherTestBase {

    @Test
    public void firstStartShowsTheAppsAndSecondStartLoadsTheSavedPages() throws Exception {
        installThree();
        LauncherActivity activity = start();

        ArrayList<String> labels = new ArrayList<String>();
        for (int page = 0; page < activity.cellGrid.cells.size(); page++) {
            StringBuilder line = new StringBuilder("page " + page + ":");
            for (CustomCellView cell : activity.cellGrid.cells.get(page)) {
                String text = cell.titleText.getText().toString().trim();
                line.append(" [").append(text).append("]");
                labels.add(text);
            }
            System.out.println(line);
        }
        assertEquals(activity.pages.size(), activity.pagerAdapter.getCount());
        // Each page holds cell_per_screen slots, empty ones included, so this count does not
        // depend on the number of apps.
        assertEquals(activity.getResources().getInteger(R.integer.cell_per_screen), activity.cellGrid.cells.get(0).size());
        assertTrue(labels.containsAll(java.util.Arrays.asList("Clock", "Notes", "Maps")));
        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.clouds));
        // loadAppPages gives null when nothing is saved, so a value here shows the first start
        // wrote the pages.
        assertNotNull(LauncherUtils.loadAppPages(activity.getApplication()));
        savePicture(activity, new File("target/home.png"));

        // A second start takes the saved pages, in their saved order, instead of building them.
        activity.pages.get(0).add(0, activity.pages.get(0).remove(2));
        controller.pause().stop().destroy();
        // Apps fill slots from 0, so slot 2 held the third app; moving it to the front turns [A,
        // B, C, ...] into [C, A, B, ...], and this reads C.
        String moved = activity.pages.get(0).get(0).items.get(0).label;
        LauncherActivity second = start();
        assertEquals(moved, second.pages.get(0).get(0).items.get(0).label);
    }

    /** The host shows no wallpaper behind the window, so the picture draws the one that was set. */
    private static void savePicture(LauncherActivity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable wallpaper = activity.getResources().getDrawable(R.drawable.clouds);
        wallpaper.setBounds(0, 0, view.getWidth(), view.getHeight());
        // The wallpaper is drawn first so that the window, drawn over it, shows it through its
        // transparent parts.
        wallpaper.draw(canvas);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen picture: " + file.getAbsolutePath());
    }
}
