/*
 * Tracks one drag of a grid cell and turns hover positions into moves of the page model through
 * CellGrid. startDrag records the cell, its page and its first item. handleDragOver then picks one
 * reaction per hover: edge scroll, a hover over the cell's own slot, an empty slot, the folder
 * zone, or a neighbour. Each reaction waits on its own timer, and starting one timer resets the
 * others, so only one runs at a time. endDrag clears the drag state, then either refreshes the
 * open folder or animates the cell back before calling activity.onDragEnded.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

public class DragController {

    /**
     * Set while the drag comes from an open folder; endDrag then takes the folder branch, and
     * dropOnPage calls collapse on it.
     */
    CustomFolderView folderView;
    public CustomCellView draggedCell;
    public AppInfo draggedItem;
    LauncherActivity activity;
    public int cellWidth;
    public float leftEdge;
    public float rightEdge;
    int cellHeight;
    Point horizontalZone;
    Point verticalZone;
    int currentPage;
    int pageCount;
    /**
     * The three timers hold 0 when idle, or otherwise the System.currentTimeMillis() value at
     * which the current hover began.
     */
    long swapTimer = 0;
    long folderTimer = 0;
    long edgeTimer = 0;
    public boolean scrolling;
    boolean enabled = true;
    boolean dragIdle = true;

    /**
     * Posted 600 ms after each page scroll, so checkEdgeScroll starts no second scroll until the
     * pager has moved.
     */
    private Runnable clearScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
        }
    };

    public DragController(LauncherActivity launcherActivity, int width, int height){
        activity = launcherActivity;
        cellWidth = width;
        cellHeight = height;
        // Both zones span the middle half of a cell, which is where a hover means merging into a
        // folder; for example, a cellWidth of 200 gives x from 50 to 150.
        horizontalZone = new Point((int) (cellWidth*.25), (int) (cellWidth*.75));
        verticalZone = new Point((int) (cellHeight*.25), (int) (cellHeight*.75));
    }

    /**
     * Inclusive on both ends, with x as the low bound, y as the high bound and z as the value
     * tested.
     */
    public static boolean isBetween(int x, int y, int z){
        if (z>=x && z<=y){
            return true;
        } else {return false;}
    }

    public void  startDrag(CustomCellView cell){
        dragIdle = false;
        //set the cell currently being dragged
        draggedCell = cell;
        //save the current page you are on
        currentPage = cell.pageIndex;
        //save the item currently being dragged if it is not a folder
        if (!cell.isFolder){
            // A folder cell leaves draggedItem unset here; handleFolderHover sets it from the
            // first item before any merge.
            draggedItem = cell.currentInfo.items.get(0);
        }
    }

    public void endDrag(int indexIn, float deltaX, float deltaY){

        //clear the dragged item and mark the controller idle
        draggedItem = null;
        dragIdle = true;

        LauncherActivity.isDragging = false;
        //you ended the drag, so the controller can be used again
        setEnabled(true);

        // A drag from a folder has no home cell to animate back to, so it only refreshes the
        // folder grid and ends at once.
        if (folderView != null){
            //update the folder views
            FolderAdapter adapter = (FolderAdapter) folderView.folderGrid.getAdapter();
            adapter.notifyDataSetChanged();

            draggedCell = null;
            activity.onDragEnded();
        } else{

            draggedCell.setVisibility(View.VISIBLE);


            // The offset between slot indexIn and the cell's own slot, plus the touch deltas,
            // feeds the 200 ms move-and-scale that settles the cell.
            float[] offset = LauncherUtils.cellOffset(indexIn, draggedCell.cellIndex, cellWidth, cellHeight);

            AnimatorSet s = LauncherUtils.moveAndScaleBetween(draggedCell,200, 0, offset[0]+deltaX,1, offset[1]+deltaY, 1, 1.2f,1);
            s.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // draggedCell is cleared only when the animation ends, so onDragEnded runs
                    // after the cell has settled.
                    draggedCell = null;
                    activity.onDragEnded();
                }
            });
            s.start();

        }
    }

    /**
     * The order of checks matters: the edge strip comes first, so hovering at a page edge never
     * swaps cells, and hovering over the dragged cell's own slot resets every timer.
     */
    public void handleDragOver(int positionX, int positionY, CustomCellView cell) {

        if (checkEdgeScroll(positionX, cell.pageIndex, cell.isFirst, cell.isLast)){
            swapTimer = 0;
            folderTimer = 0;
            edgeTimer = 0;
        } else if (draggedCell.pageIndex == cell.pageIndex && cell.cellIndex == draggedCell.cellIndex) {
            swapTimer = 0;
            folderTimer = 0;
            edgeTimer = 0;

        } else if (cell.isEmpty){


            handleEdgeHover(cell.pageIndex);

        } else if (isBetween(horizontalZone.x, horizontalZone.y, positionX) && isBetween(verticalZone.x, verticalZone.y, positionY)){
            handleFolderHover(cell);

        } else {
            handleCellHover(cell.pageIndex, cell.cellIndex);

        }
    }
    private void handleFolderHover(CustomCellView cell){
        //set the timer or check the timer and react accordingly
        if (folderTimer == 0){
            swapTimer = 0;
            edgeTimer = 0;
            folderTimer = System.currentTimeMillis();
        } else if (System.currentTimeMillis()-folderTimer>500){
            if (cell.currentInfo.items.size()<9){
                setEnabled(false);

                LauncherUtils.scaleAnimator(draggedCell, 0, 0, 1.2f,1).start();

                draggedItem = draggedCell.currentInfo.items.get(0);
                CustomCellView folderCell = activity.cellGrid.mergeIntoFolder(draggedCell, cell);
                folderCell.refresh();

                CustomFolderView.openFolder(activity, cell);
            }
            folderTimer = 0;
        }
    }
    /**
     * Needs folderView to be set; placeDraggedCell takes the item out of the folder and puts it in
     * the page's first empty slot, or pushes later cells along when none is empty.
     */
    public void dropOnPage (int index){

        setEnabled(false);
        draggedCell = activity.cellGrid.placeDraggedCell(this, index);

        activity.cellGrid.refreshAll();
        folderView.collapse((LauncherActivity)folderView.getContext());



    }
    private void handleCellHover(int page, int index){
        //set timer or check the timer and react accordingly
        if (swapTimer == 0){
            folderTimer = 0;
            edgeTimer = 0;
            swapTimer = System.currentTimeMillis();
        } else if (System.currentTimeMillis()-swapTimer>=350) {
            //shift the item over

            setEnabled(false);

            //if you are moving the cell across the same page, move it inline
            //else push it across the page
            if (page == draggedCell.pageIndex){

                activity.cellGrid.moveCellWithinPage(page, draggedCell.cellIndex, index, this);

            } else {

                activity.cellGrid.insertCellAcrossPages(draggedCell.pageIndex, page, draggedCell.cellIndex, index, this);

            }
            swapTimer = 0;
        }
    }

    public void handleEdgeHover(int pageIndex){
        //nothing to do when the cell comes from another page and already sits right before the first empty cell
        int itemCount = LauncherUtils.firstEmptyIndex(activity.pages.get(pageIndex));
        if (pageIndex !=draggedCell.pageIndex && draggedCell.cellIndex == itemCount-1){
            return;
        }
        if (edgeTimer == 0){
            swapTimer = 0;
            folderTimer = 0;
            edgeTimer = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - edgeTimer>200){
            if (pageIndex == draggedCell.pageIndex){
                activity.cellGrid.moveCellWithinPage(pageIndex, draggedCell.cellIndex, itemCount-1, this);
            } else {
                activity.cellGrid.swapCellsAcrossPages(draggedCell.pageIndex, pageIndex, draggedCell.cellIndex, itemCount, this);
            }
            edgeTimer = 0;
        }
    }

    public boolean checkEdgeScroll(float x, int pageIndex, boolean isFirst, boolean isLast){
        // Only the first cell on a page that has one before it, or the last cell on a page that
        // has one after it, can scroll. Below 20% or above 80% of cellWidth it returns true, even
        // while a scroll is running, so handleDragOver keeps the timers reset.
        if ((isFirst && pageIndex>0)||(isLast && pageIndex<pageCount-1)){

            if (isFirst){
                if (x<cellWidth*.20){
                    if (!scrolling){
                        scrollToPage(-1);
                    }
                    return true;
                }
            } else {
                if (x>cellWidth*.80){
                    if (!scrolling){
                        scrollToPage(1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses leftEdge and rightEdge in the event's coordinates and does not check the scrolling
     * flag.
     */
    public void handleDragEvent(DragEvent e){
        boolean scrollLeft = false;
        boolean scrollRight = false;
        float x = e.getX();
        if (x<leftEdge){
            scrollLeft = true;
        }
        if (x>rightEdge){
            scrollRight = true;
        }
        if (scrollLeft || scrollRight){
            if (scrollLeft){
                if (currentPage>0){
                    scrollToPage(-1);
                }

            } else if (currentPage<pageCount-1){
                scrollToPage(1);

            }


        }
    }

    /**
     * Moves currentPage by i, which is -1 or 1 at every call here, and posts the reset of the
     * scrolling flag on draggedCell, so a cell must be set during the drag.
     */
    public void scrollToPage(int i){
        scrolling = true;

        currentPage+=i;

        activity.viewPager.setCurrentItem(currentPage);
        draggedCell.postDelayed(clearScrollRunnable, 600);
        Log.d("edge", Integer.toString(currentPage));

    }
    /**
     * Disabled while a cell shift runs; CellGrid's shift animation enables it again when it ends
     * or is cancelled.
     */
    public void setEnabled(boolean b){
        enabled = b;
    }
    public boolean isEnabled(){
        return enabled;
    }

}
