package com.EvvaTia.OSLauncher.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;

/** Edit mode, drag and drop, folders and back. */
public class EditTest extends LauncherTestBase {

    /** The system hands a drag event to the view under the finger. */
    static void drag(View view, int action, float x, float y) {
        view.onDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
    }

    static String label(LauncherActivity activity, int page, int index) {
        FolderInfo slot = activity.pages.get(page).get(index);
        return slot.items.isEmpty() ? null : slot.items.get(0).label;
    }

    /** Long-presses the cell, and the system tells every cell that the drag started. */
    static void startDrag(LauncherActivity activity, CustomCellView cell) {
        cell.performLongClick();
        for (java.util.List<CustomCellView> page : activity.cellGrid.cells) {
            for (CustomCellView each : page) {
                drag(each, DragEvent.ACTION_DRAG_STARTED, 0, 0);
            }
        }
    }

    /** Hovers the point of the cell long enough for the code's timer. */
    static void hover(CustomCellView cell, float x, float y, long millis) throws InterruptedException {
        drag(cell, DragEvent.ACTION_DRAG_LOCATION, x, y);
        Thread.sleep(millis);
        drag(cell, DragEvent.ACTION_DRAG_LOCATION, x, y);
        settle();
    }

    @Test
    public void dragShiftsCellsWithinThePageAndTheOrderIsKept() throws Exception {
        installThree();
        LauncherActivity activity = start();
        String first = label(activity, 0, 0);
        String third = label(activity, 0, 2);
        CustomCellView dragged = activity.cellGrid.cells.get(0).get(0);

        startDrag(activity, dragged);
        assertTrue(LauncherActivity.editMode);
        assertNotNull(cell(activity, "Clock").animator);
        assertEquals(View.VISIBLE, cell(activity, "Clock").deleteButton.getVisibility());
        cell(activity, "Clock").deleteButton.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.clock", delete.getDataString());

        // The edge of the third cell, outside its folder zone.
        hover(activity.cellGrid.cells.get(0).get(2), 1, 1, 400);
        assertEquals(first, label(activity, 0, 2));
        assertEquals(third, label(activity, 0, 1));

        // An empty slot takes the dragged cell at the end of the page's items.
        hover(activity.cellGrid.cells.get(0).get(10), 1, 1, 250);
        assertEquals(first, label(activity, 0, 3));

        drag(activity.cellGrid.cells.get(0).get(3), DragEvent.ACTION_DROP, 10, 10);
        settle();
        assertFalse(LauncherActivity.isDragging);
        assertEquals(first, activity.cellGrid.cells.get(0).get(3).titleText.getText().toString());
        for (CustomCellView each : activity.cellGrid.cells.get(0)) {
            assertEquals(1f, each.getScaleX(), 0);
            assertEquals(1f, each.getScaleY(), 0);
        }

        // Back after a drag on the page ends edit mode.
        activity.onBackPressed();
        assertFalse(LauncherActivity.editMode);
        assertNull(cell(activity, "Clock").animator);
        // Otherwise back lists the apps again.
        install("com.example.radio", "Radio");
        activity.onBackPressed();
        settle();
        assertNotNull(cell(activity, "Radio"));

        controller.pause().stop().destroy();
        LauncherActivity next = start();
        assertEquals(first, label(next, 0, 3));
    }

    @Test
    public void dragAcrossPagesScrollsInsertsAndMakesANewPageWhenTheLastOverflows() throws Exception {
        for (int i = 0; i < 17; i++) {
            install("com.example.app" + i, "App" + i);
        }
        LauncherActivity activity = start();
        assertEquals(2, activity.pages.size());
        for (int i = 0; i < activity.pages.get(1).size(); i++) {
            if (activity.pages.get(1).get(i).items.isEmpty()) {
                activity.pages.get(1).set(i, new FolderInfo(new AppInfo("Filler" + i, null, i)));
            }
        }
        activity.cellGrid.refreshAll();
        String dragged = label(activity, 0, 0);
        String shifted = label(activity, 1, 1);
        startDrag(activity, activity.cellGrid.cells.get(0).get(0));

        // Near the right edge of the last column the pager turns to the next page.
        CustomCellView last = activity.cellGrid.cells.get(0).get(3);
        drag(last, DragEvent.ACTION_DRAG_LOCATION, last.getWidth() - 1, 1);
        settle();
        assertEquals(1, activity.viewPager.getCurrentItem());

        hover(activity.cellGrid.cells.get(1).get(1), 1, 1, 400);
        assertEquals(dragged, label(activity, 1, 1));
        assertEquals(shifted, label(activity, 1, 2));
        assertNull(label(activity, 0, 15));
        assertEquals(3, activity.pages.size());
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals("Filler15", label(activity, 2, 0));

        // Back onto the first page, whose last slot is empty: that slot goes and no page grows.
        String second = label(activity, 0, 1);
        hover(activity.cellGrid.cells.get(0).get(1), 1, 1, 400);
        assertEquals(dragged, label(activity, 0, 1));
        assertEquals(second, label(activity, 0, 2));
        drag(activity.cellGrid.cells.get(0).get(1), DragEvent.ACTION_DROP, 10, 10);
        settle();
        // Onto the full first page: its last item goes to the front of the next page.
        String pushed = label(activity, 0, 15);
        String moved = label(activity, 1, 0);
        startDrag(activity, activity.cellGrid.cells.get(1).get(0));
        hover(activity.cellGrid.cells.get(0).get(1), 1, 1, 400);
        assertEquals(moved, label(activity, 0, 1));
        assertEquals(pushed, label(activity, 1, 0));
        for (java.util.List<FolderInfo> page : activity.pages) {
            assertEquals(16, page.size());
        }
    }

    @Test
    public void foldersMergeOpenRenameAndGiveItemsBack() throws Exception {
        installThree();
        LauncherActivity activity = start();
        CustomCellView maps = cell(activity, "Maps");
        startDrag(activity, cell(activity, "Clock"));
        hover(maps, maps.getWidth() / 2, maps.getHeight() / 2, 600);

        CustomFolderView folderView = activity.dragController.folderView;
        assertNotNull(folderView);
        assertEquals("Folder", folderView.folderInfo.title);
        assertEquals(2, folderView.folderInfo.items.size());
        assertNull(cell(activity, "Clock"));
        // The new folder takes no delete badge, and the rest of its page hides behind it.
        assertEquals(View.GONE, cell(activity, "Folder").deleteButton.getVisibility());
        assertEquals(View.INVISIBLE, cell(activity, "Notes").getVisibility());
        assertEquals(1f, cell(activity, "Notes").getScaleX(), 0);
        assertEquals("Maps", ((AppInfo) folderView.folderGrid.getItemAtPosition(0)).label);
        // In edit mode the open folder's apps show the delete badge, which asks to uninstall.
        CustomCellView inFolder = (CustomCellView) folderView.folderGrid.getChildAt(0);
        assertEquals(View.VISIBLE, inFolder.deleteButton.getVisibility());
        inFolder.deleteButton.performClick();
        assertEquals("package:com.example.maps", shadowOf(activity).getNextStartedActivity().getDataString());
        drag(folderView, DragEvent.ACTION_DROP, 10, 10);
        settle();

        // Back: the expanded panel first, then the open folder closes and edit mode ends.
        activity.slidingLayout.setPanelState(PanelState.EXPANDED);
        frames(activity);
        assertEquals(PanelState.EXPANDED, activity.slidingLayout.getPanelState());
        activity.onBackPressed();
        frames(activity);
        assertEquals(PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
        assertNotNull(activity.dragController.folderView);
        activity.onBackPressed();
        settle();
        assertNull(activity.dragController.folderView);
        assertFalse(LauncherActivity.editMode);

        // A tap on the folder's preview opens it; a tap on an app in it starts the app.
        CustomCellView folderCell = cell(activity, "Folder");
        long down = SystemClock.uptimeMillis();
        folderCell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        folderCell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 20, 20, 0));
        settle();
        folderView = activity.dragController.folderView;
        assertEquals(2, folderView.folderInfo.items.size());
        folderView.folderGrid.getChildAt(0).performClick();
        assertEquals("com.example.maps.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        folderView.titleView.performClick();
        folderView.nameEditor.setText("Tools");
        // Only Done or Enter takes the name; the keyboard's other actions come without a key event.
        folderView.nameEditor.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.VISIBLE, folderView.nameEditor.getVisibility());
        folderView.nameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        folderView.titleView.performClick();
        folderView.nameEditor.setText("");
        folderView.nameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Tools", folderView.titleView.getText().toString());
        activity.cellGrid.refreshAll();
        assertEquals("Tools", folderCell.titleText.getText().toString());

        // An item dragged out of the folder takes the page's first empty slot and the folder closes.
        int empty = LauncherUtils.firstEmptyIndex(activity.pages.get(0));
        CustomCellView item = (CustomCellView) folderView.folderGrid.getChildAt(0);
        String out = item.titleText.getText().toString();
        item.performLongClick();
        drag(folderView, DragEvent.ACTION_DRAG_EXITED, 0, 0);
        settle();
        assertNull(activity.dragController.folderView);
        assertEquals(out, label(activity, 0, empty));
        assertEquals(1, folderCell.currentInfo.items.size());
        drag(activity.cellGrid.cells.get(0).get(empty), DragEvent.ACTION_DROP, 10, 10);
        settle();
        assertFalse(LauncherActivity.isDragging);
        assertEquals(out, activity.cellGrid.cells.get(0).get(empty).titleText.getText().toString());
    }

    @Test
    public void anItemDraggedOutOfAFolderOnAFullPagePushesTheLastCellOn() throws Exception {
        for (int i = 0; i < 16; i++) {
            install("com.example.app" + i, "App" + i);
        }
        LauncherActivity activity = start();
        FolderInfo folder = activity.pages.get(0).get(0);
        folder.items.add(activity.pages.get(1).get(0).items.remove(0));
        folder.title = "Folder";
        activity.cellGrid.refreshAll();
        String last = label(activity, 0, 15);

        cell(activity, "Folder").performClick();
        settle();
        CustomFolderView folderView = activity.dragController.folderView;
        CustomCellView item = (CustomCellView) folderView.folderGrid.getChildAt(1);
        String out = item.titleText.getText().toString();
        item.performLongClick();
        drag(folderView, DragEvent.ACTION_DRAG_EXITED, 0, 0);
        settle();
        assertEquals(out, label(activity, 0, 15));
        assertEquals(last, label(activity, 1, 0));
        assertEquals(2, activity.pages.size());
        assertEquals(16, activity.pages.get(0).size());
    }
}
