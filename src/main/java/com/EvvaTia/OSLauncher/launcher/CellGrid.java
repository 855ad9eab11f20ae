package com.EvvaTia.OSLauncher.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Each inner list holds the cell views of one page, indexed in step with activity.pages, so
 * cells.get(p).get(i) shows activity.pages.get(p).get(i).
 */
public class CellGrid {
    ArrayList<ArrayList<CustomCellView>> cells = new ArrayList<ArrayList<CustomCellView>>();
    LauncherActivity activity;
    int columns = 4;

    public CellGrid(LauncherActivity launcherActivity){
        activity = launcherActivity;
    }

    /**
     * Only one new row is appended per call, so rows must be added in order; skipping ahead (row 2
     * while only row 0 exists) makes the get below throw.
     */
    public void addCell(int row, CustomCellView cell){
        if (cells.size()<=row){
            cells.add(new ArrayList<CustomCellView>());
        }
        cells.get(row).add(cell);
    }

    /**
     * An out-of-range row is ignored rather than throwing.
     */
    public void removeRow(int row){
        if (row<cells.size()){
            cells.remove(row);
        }
    }

    public void refreshCell(CustomCellView cell){
        cell.refresh();
    }

    public void refreshAll(){
        for (ArrayList<CustomCellView> cellList:cells){
            for (CustomCellView cell:cellList){
                refreshCell(cell);
            }
        }
    }

    //make shift inline edit spread across scrolling
    public void swapCellsAcrossPages(int page1, int page2, int index1, int index2, DragController dragController){
        //change the model to swap the items
        FolderInfo temp = activity.pages.get(page1).remove(index1);
        // Padding the source page with an empty FolderInfo keeps its size unchanged after the
        // remove, so every index on that page still matches a cell view.
        activity.pages.get(page1).add(new FolderInfo());
        // Overwrites the target slot, so whatever was at index2 on page2 is dropped from the
        // model; callers pass the first empty index.
        activity.pages.get(page2).set(index2, temp);

        //change the view positions to match
        CustomCellView cell1 = cells.get(page1).get(index1);
        CustomCellView cell2 = cells.get(page2).get(index2);

        // Views are rebound from the model before being fetched for animation, so cell1 and cell2
        // already show the new contents.
        refreshAll();

        cell1.setVisibility(View.VISIBLE);
        cell2.setVisibility(View.INVISIBLE);


        // The shift animates from the last slot of the target page, where the padding left room,
        // to the drop index.
        int column1 = LauncherActivity.cellsPerScreen -1;
        int column2 = index2;

        float targetX1 = 1.2f;
        float targetY1 = 1;

        float targetX2 = 1;
        float targetY2 = 1.2f;

        // Scaling from 0 hides the dragged copy while the others slide; the 1 / 1.2 targets match
        // the lifted scale used elsewhere.
        LauncherUtils.scaleAnimator(cell2, 0, 0, targetX2, targetY2).start();
        LauncherUtils.scaleAnimator(cell1, 0, 0, targetX1, targetY1).start();

        animateCellShift(page2, column1, column2, dragController);

        // The cell now under the drop index becomes the dragged cell, so later hovers measure from
        // its new position.
        dragController.draggedCell= cell2;

    }

    //make the shift inline edit
    public void moveCellWithinPage(int page, int cellIndex1, int cellIndex2, DragController dragController){


        //change the model to swap the items
        FolderInfo temp = activity.pages.get(page).remove(cellIndex1);
        // Remove-then-insert keeps the page size constant; cells between the two indexes shift by
        // one toward the gap.
        activity.pages.get(page).add(cellIndex2,temp);

        //change the view positions to match
        CustomCellView cell1 = cells.get(page).get(cellIndex1);
        CustomCellView cell2 = cells.get(page).get(cellIndex2);


        refreshAll();

        cell1.setVisibility(View.VISIBLE);
        cell2.setVisibility(View.INVISIBLE);

        float targetX1 = 1.2f;
        float targetY1 = 1;

        float targetX2 = 1;
        float targetY2 = 1.2f;

        LauncherUtils.scaleAnimator(cell2, 0, 0, targetX2, targetY2).start();
        LauncherUtils.scaleAnimator(cell1, 0, 0, targetX1, targetY1).start();

        animateCellShift(page, cellIndex1, cellIndex2, dragController);

        dragController.draggedCell= cell2;

    }

    //make the shift not inline edit
    //end the row when the final is no longer empty
    public void insertCellAcrossPages(int page1, int page2, int cellIndex1, int cellIndex2, DragController dragController){
        //change the model to move the items without replacing
        FolderInfo temp = activity.pages.get(page1).remove(cellIndex1);
        // The source page keeps its size because an empty slot is appended at its end.
        activity.pages.get(page1).add(new FolderInfo());
        // Inserting, rather than setting, makes page2 one item too long; the loop below trims
        // every page back to cellsPerScreen.
        activity.pages.get(page2).add(cellIndex2, temp);

        //if the selected page is greater than the original, check if the last is not empty and in that case create a new row
        if (page2>page1) {
            int pagecount = activity.pages.size();
            // Each page pushes its overflow item (index cellsPerScreen) to the front of the next,
            // cascading to the last page.
            for (int i = page2; i < pagecount; i++) {
                if (i == pagecount - 1) {
                    // On the last page the overflow is removed; a new page is created only if it
                    // holds items, otherwise an empty slot is discarded.
                    FolderInfo overflowCheck = activity.pages.get(i).remove(LauncherActivity.cellsPerScreen);
                    if (overflowCheck.items.size() > 0){

                        ArrayList<FolderInfo> newRow = new ArrayList<>();
                        newRow.add(overflowCheck);
                        for (int j = 1; j<LauncherActivity.cellsPerScreen; j++){
                            newRow.add(new FolderInfo());
                        }

                        activity.pages.add(newRow);
                        // The adapter count must grow with pages before notifyDataSetChanged() is
                        // called, or the pager would not show the new page.
                        activity.pagerAdapter.pageCount++;
                        activity.pagerAdapter.notifyDataSetChanged();
                    }
                } else {

                    activity.pages.get(i+1).add(0, activity.pages.get(i).remove(LauncherActivity.cellsPerScreen));
                }
            }
        } else {
            //if the new page is smaller, check if the new page is not null in the last row, and in that case create an empty spot by shifting to the right
            FolderInfo overflowCheck = activity.pages.get(page2).get(LauncherActivity.cellsPerScreen);
            // page1 already holds its padding slot: an empty overflow is dropped, and a full one is
            // pushed to the front of each next page up to page1, which then drops its padding.
            if (overflowCheck.items.size() == 0){
                activity.pages.get(page2).remove(LauncherActivity.cellsPerScreen);
            } else{
                for (int i = page2; i < page1; i++) {
                    activity.pages.get(i+1).add(0, activity.pages.get(i).remove(LauncherActivity.cellsPerScreen));
                }
                activity.pages.get(page1).remove(LauncherActivity.cellsPerScreen);
            }
        }

        //change the view to match
        CustomCellView cell1 = cells.get(page1).get(cellIndex1);
        CustomCellView cell2 = cells.get(page2).get(cellIndex2);


        refreshAll();

        cell1.setVisibility(View.VISIBLE);
        cell2.setVisibility(View.INVISIBLE);

        int column1 = LauncherActivity.cellsPerScreen -1;
        int column2 = cellIndex2;

        float targetX1 = 1.2f;
        float targetY1 = 1;

        float targetX2 = 1;
        float targetY2 = 1.2f;

        LauncherUtils.scaleAnimator(cell2, 0, 0, targetX2, targetY2).start();
        LauncherUtils.scaleAnimator(cell1, 0, 0, targetX1, targetY1).start();

        animateCellShift(page2, column1, column2, dragController);

        dragController.draggedCell= cell2;


    }

    /**
     * Moves the first item of cell1 into cell2's folder and returns the view that now shows that
     * folder.
     */
    public CustomCellView mergeIntoFolder(CustomCellView cell1, CustomCellView cell2){
        //take the information out of the cell you are dragging from
        AppInfo item1 = cell1.currentInfo.items.remove(0);
        //get the folder that you are dragging to
        FolderInfo currentFolder = cell2.currentInfo;
        //add the item from the drag to the drop
        currentFolder.items.add(item1);
        //name the folder
        if (currentFolder.title == null)
            {currentFolder.title ="Folder";}
        //move the empty cell to the end of the row and update the page accordingly
        if (cell1.currentInfo.items.size() == 0){

            // An emptied source becomes an empty slot and is moved to the end of its page so the
            // items stay packed at the front.
            cell1.currentInfo.items = new ArrayList<>();
            moveToEnd(activity.pages.get(cell1.pageIndex), cell1.cellIndex);
        }

        //find the cell that now shows the folder
        int dropFolderIndex = activity.pages.get(cell2.pageIndex).indexOf(currentFolder);
        CustomCellView folderCell = cells.get(cell2.pageIndex).get(dropFolderIndex);
        folderCell.currentInfo = currentFolder;
        return folderCell;

    }

    /**
     * Returns the cell that ends up holding the dragged item, which is either the first empty slot
     * or the last slot of the page.
     */
    public CustomCellView placeDraggedCell(DragController dragController, int dropPage){
        //remove the cell from the folder and create a model for it on the destination page
        dragController.folderView.folderInfo.items.remove(dragController.draggedItem);

        //find the first empty cell on the given page
        int dropIndex = LauncherUtils.firstEmptyIndex(activity.pages.get(dropPage));
        CustomCellView dropCell;


        if (dropIndex != -1){
            //if there is an empty cell, add the item to it
            activity.pages.get(dropPage).get(dropIndex).items.add(dragController.draggedItem);
            dropCell = cells.get(dropPage).get(dropIndex);
        } else {
            //if there is no empty cell, create one
            activity.pages.get(dropPage).add((LauncherActivity.cellsPerScreen - 1), new FolderInfo(dragController.draggedItem));

            //push the last cells along to the next page where there are none
            int pagecount = activity.pages.size();
            for (int i = dropPage; i < pagecount; i++) {
                if (i == pagecount - 1) {
                    FolderInfo overflowCheck = activity.pages.get(i).remove(LauncherActivity.cellsPerScreen);
                    LauncherUtils.checkOverflow(activity.pages, overflowCheck);
                    if (overflowCheck.items.size() > 0){

                        ArrayList<FolderInfo> newRow = new ArrayList<>();
                        newRow.add(overflowCheck);
                        for (int j = 1; j<LauncherActivity.cellsPerScreen; j++){
                            newRow.add(new FolderInfo());
                        }

                        activity.pages.add(newRow);
                        activity.pagerAdapter.pageCount++;
                        activity.pagerAdapter.notifyDataSetChanged();
                    }
                } else {

                    activity.pages.get(i+1).add(0, activity.pages.get(i).remove(LauncherActivity.cellsPerScreen));
                }
            }

           // After the cascade, the inserted item stays at index cellsPerScreen - 1 on the drop
           // page.
           dropCell = cells.get(dropPage).get(LauncherActivity.cellsPerScreen-1);

        }
        return dropCell;
    }

    /**
     * Keeps the row size; only the order changes.
     */
    private static void moveToEnd(ArrayList<FolderInfo> row, int cellIndex){
        row.add(row.remove(cellIndex));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateCellShift(int page, int column1, int column2, final DragController dragController) {
        // Example with 4 columns: moving right from 2 to 5 slides cells 2..4, and cell 3 wraps to
        // column 0 of the next row.
        boolean right = column2 > column1;
        List<Animator> animations = new LinkedList<Animator>();

        if (right) {
            for (int i = column1; i < column2; i++) {
                View cell = cells.get(page).get(i);
                int delta = 1;

                // A cell going into column 0 jumps back columns - 1 widths and down one row
                // instead of sliding one width right.
                int currentColumn = (i + delta) % columns;
                if (currentColumn == 0) {
                    animations.add(LauncherUtils.translateAnimator(cell, 0, 0, -cell.getWidth() * (columns - 1), 0, cell.getHeight(), 0));
                } else {
                    animations.add(LauncherUtils.translateAnimator(cell, 0, 0, cell.getWidth(), 0, 0, 0));
                }
            }
        } else {
            for (int i = column1; i > column2; i--) {
                View cell = cells.get(page).get(i);

                int currentColumn = (i + columns) % columns;
                // Moving left, a cell in column 0 wraps to the end of the row above.
                if (currentColumn == 0) {
                    animations.add(LauncherUtils.translateAnimator(cell, 0, 0, cell.getWidth() * (columns - 1), 0, -cell.getHeight(), 0));
                } else {
                    animations.add(LauncherUtils.translateAnimator(cell, 0, 0, -cell.getWidth(), 0, 0, 0));
                }
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        // Dragging stays disabled for the 600 ms of the shift; both end and cancel turn it back on
        // so it cannot stay locked.
        set.setDuration(600);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                dragController.setEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dragController.setEnabled(true);
            }
        });
        set.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void fadeOutRow(final int row){
        for (int i = 0;i<cells.get(row).size();i++){
            final CustomCellView cell = cells.get(row).get(i);
            cell.setOnClickListener(null);
            // Older systems go through the NineOldAndroids animation path instead of View.animate().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                cell.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After fading out the cell is hidden and its alpha is reset to 1, leaving
                        // it ready to be shown again.
                        cell.setVisibility(View.INVISIBLE);
                        cell.setAlpha(1);
                    }
                });
            } else{
                ViewPropertyAnimator.animate(cell).alpha(0.0F).setDuration(1000L).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        super.onAnimationEnd(animator);
                        cell.setVisibility(View.INVISIBLE);
                        cell.setAlpha(1);
                    }
                });
            }
        }
    }

    public void fadeInRow(final int row){
        for (int i = 0;i<cells.get(row).size();i++){
            final CustomCellView cell = cells.get(row).get(i);
            cell.setOnClickListener(cell);
            LauncherUtils.scaleAnimator(cell, 0,0,1,1).start();
            // The dragged cell is skipped so it stays hidden while it is being held.
            if (!cell.equals(activity.dragController.draggedCell)){
                cell.setVisibility(View.VISIBLE);
                cell.setAlpha(0);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                    cell.animate().alpha(1).setDuration(700).setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            cell.setAlpha(1);
                            refreshAll();
                        }
                    });
                } else{
                    ViewPropertyAnimator.animate(cell).alpha(1.0F).setDuration(700L).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            super.onAnimationEnd(animator);
                            cell.setAlpha(1);
                            refreshAll();
                        }
                    });
                }
            }
        }
    }

    public void hideAllCells(){
        LauncherActivity.editMode = false;
        for (ArrayList<CustomCellView> row:cells){
            for (CustomCellView cell:row){
                LauncherUtils.resetCell(cell);
                cell.deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
