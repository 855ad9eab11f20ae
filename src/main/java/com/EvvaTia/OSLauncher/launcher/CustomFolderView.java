/*
 * Shows a folder enlarged as an overlay above the pager, animated out of its grid cell, and
 * handles drops and renaming inside it. openFolder inflates the overlay into the pager container
 * and calls expand. expand records the cell's page, index and FolderInfo, registers the view as
 * the drag controller's folderView and disables paging. collapse animates back, restores paging
 * and clears folderView. While folderView is set, cells skip drag-over tracking, and dragging out
 * of the overlay drops the item onto the page.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RockSolidOS.Launcher.R;

public class CustomFolderView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    TextView titleView;
    EditText nameEditor;
    ImageView clearNameButton;
    FolderInfo folderInfo;
    GridView folderGrid;
    DragController dragController;
    FrameLayout editWrapper;

    int cellIndex;
    int pageIndex;

    /**
     * Screen point that collapse moves back to, offset up and left from the cell; expand computes
     * it.
     */
    int[] position;

    public CustomFolderView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.cellStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setHapticFeedbackEnabled(false);
        View.inflate(context, R.layout.cell_enlarge_folder, this);
        titleView = (TextView) findViewById(R.id.text);
        folderGrid = (GridView) findViewById(R.id.grid_in_cell);
        nameEditor = (EditText) findViewById(R.id.edit_text);
        clearNameButton = (ImageView) findViewById(R.id.folder_name_x);
        editWrapper = (FrameLayout) findViewById(R.id.editFolderWrapper);
        dragController = ((LauncherActivity) context).dragController;
    }

    @Override
    public void onClick(View v) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {

        // Every event returns true, including DRAG_STARTED, so the overlay keeps receiving events
        // for the whole drag.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                dragController.folderTimer = 0;
                dragController.swapTimer = 0;
                dragController.edgeTimer = 0;
                if(LauncherActivity.isDragging) {
                    dragController.endDrag(cellIndex, event.getX(), event.getY());
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Dragging out of an open folder hands the item to the page the folder belongs to.
                if(dragController.folderView != null) {
                    dragController.dropOnPage(pageIndex);
                }
                break;

        }

        return true;
    }

    public static void openFolder(final LauncherActivity context, final View cell) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with the container for its layout params but not attached, then added
        // explicitly on the next line.
        CustomFolderView folderView = (CustomFolderView) inflater.inflate(R.layout.enlarge_folder_cell, (FrameLayout)context.findViewById(R.id.pager_container), false);
        ((ViewGroup)context.findViewById(R.id.pager_container)).addView(folderView);
        int position[] = new int[2];
        cell.getLocationOnScreen(position);
        folderView.expand(context, (CustomCellView) cell, position);
    }

    /**
     * Shows this folder again over its own cell.
     */
    public void open(LauncherActivity activity) {
        CustomCellView cell = activity.cellGrid.cells.get(pageIndex).get(cellIndex);
        int[] position = new int[2];
        cell.getLocationOnScreen(position);
        expand(activity, cell, position);
    }

    public void expand(final LauncherActivity activity, final CustomCellView cell, final int[] position) {

        final CustomFolderView folderView = this;

        // Taken from the cell so that reopening, drops and collapse all act on the same model
        // entry.
        pageIndex = cell.pageIndex;
        cellIndex = cell.cellIndex;
        folderInfo = cell.currentInfo;

        // In edit mode the rename backdrop shows as soon as the folder opens.
        if(LauncherActivity.editMode){
            showBackdrop();
        } else {
            hideBackdrop();
        }

        activity.cellGrid.fadeOutRow(this.pageIndex);
        dragController.folderView = this;
        titleView.setText(folderInfo.title);
        // Inner tiles match the home grid's cell size, and the grid spans 3.2 cells each way; for
        // example, 100 x 120 cells give a 320 x 384 grid.
        AbsListView.LayoutParams cellParams = new AbsListView.LayoutParams(dragController.cellWidth, dragController.cellHeight);

        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) folderGrid
                .getLayoutParams();
        gridParams.width = (int) (dragController.cellWidth * 3.2);
        gridParams.height = (int) (dragController.cellHeight * 3.2);
        folderGrid.setLayoutParams(gridParams);
        FolderAdapter adapter = new FolderAdapter(activity, cellParams, folderInfo,
                true);
        folderGrid.setAdapter(adapter);

        // The caller's array is reused and shifted 1.8 cells left and 2 cells up: a cell at (300,
        // 500) with 100 x 120 cells gives (120, 260).
        this.position = position;
        this.position[0] = (int) (this.position[0] - dragController.cellWidth * 1.8);
        this.position[1] = this.position[1] - dragController.cellHeight * 2;

        long duration = 1000;

        int dx = this.position[0];
        int dy = this.position[1];
        // This call has a zero duration, the second argument as in collapse, so it sets the start
        // state at scale 0.2 before the timed set runs.
        LauncherUtils.moveAndScale(this, 0, 0, dx, dy, 0.2f).start();
        AnimatorSet set = LauncherUtils.moveAndScaleBetween(this, duration, 0, dx, 1f, dy, 1f, 0.2f, 1f);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once expanded, the controller is re-enabled, the folder is marked open and the
                // collapse target is recomputed from the cell's current location. The vertical
                // offset is now 2.6 cells instead of 2: with 120 px cells that is 312 px rather
                // than 240 px.
                dragController.setEnabled(true);
                int[] position = new int[2];
                cell.getLocationOnScreen(position);
                LauncherActivity.folderOpen = true;
                folderView.position = position;
                folderView.position[0] = (int) (folderView.position[0] - dragController.cellWidth * 1.8);
                folderView.position[1] = (int) (folderView.position[1] - dragController.cellHeight * 2.6);
            }
        });
        set.start();
        // The strip bar and page indicator fade out, and paging is switched off, while the folder
        // is open.
        final AnimatorSet stripBarAnimation = LauncherUtils.fadeAnimation(activity.stripBar, duration, 0, 1, 0);
        stripBarAnimation.start();
        final AnimatorSet searchBoxAnimation = LauncherUtils.fadeAnimation(activity.pageIndicator, duration, 0, 1, 0);
        searchBoxAnimation.start();
        activity.viewPager.setEnabled(false);
    }

    public void collapse(final LauncherActivity activity) {

        long duration = 900;
        final CustomFolderView folderView = this;

        // Moves to the stored point while scaling to 0, the reverse of expand.
        AnimatorSet set = LauncherUtils.moveAndScale(this, duration, 0, position[0], position[1],
                0.0f);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The overlay leaves the container only after the animation ends.
                dragController.setEnabled(true);
                ((ViewGroup) getParent()).removeView(folderView);
            }

        });
        set.start();
        // The bars fade back in, with the start and end values swapped relative to expand.
        final AnimatorSet stripBarAnimation = LauncherUtils.fadeAnimation(activity.stripBar, duration, 300, 0, 1);
        stripBarAnimation.start();
        final AnimatorSet searchBoxAnimation = LauncherUtils.fadeAnimation(activity.pageIndicator, duration, 300, 0, 1);
        searchBoxAnimation.start();
        activity.viewPager.setEnabled(true);
        activity.cellGrid.fadeInRow(this.pageIndex);
        // folderView is cleared at once rather than at animation end, so cells resume drag-over
        // handling while the overlay is still shrinking.
        dragController.folderView = null;
    }

    /**
     * Swaps the title for an editor seeded with it and raises the keyboard; the listener commits
     * the name on Done or Enter.
     */
    public void startRename() {
        final String currentTitle = titleView.getText().toString();
        titleView.setVisibility(View.GONE);
        nameEditor.setText(currentTitle);
        nameEditor.setVisibility(View.VISIBLE);
        nameEditor.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);

        nameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The event is null for IME actions, so it is read only when there is one.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                String folderTitle = v.getText().toString();
                // An empty entry keeps the old title but still closes the editor and hides the
                // keyboard.
                if(folderTitle.length() > 0) {
                    folderInfo.title = folderTitle;
                    titleView.setText(folderTitle);
                }
                nameEditor.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
            }
            return handled;
            }
        });
    }

    /**
     * A clickable, dark wrapper marks edit mode and shows clearNameButton.
     */
    public void showBackdrop() {
        editWrapper.setClickable(true);
        clearNameButton.setVisibility(View.VISIBLE);
        editWrapper.setBackgroundColor(getResources().getColor(R.color.Black_editFolder));

    }

    /**
     * Undoes showBackdrop: the wrapper becomes transparent and non-clickable, and the button is
     * hidden.
     */
    public void hideBackdrop() {
        editWrapper.setClickable(false);
        clearNameButton.setVisibility(View.GONE);
        editWrapper.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
