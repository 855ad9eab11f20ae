/*
 * Renders one launcher grid cell from the shared page model as an empty slot, a single app icon or
 * a folder preview. It routes clicks, long presses and drag events to the app, the folder overlay
 * or the shared drag controller. Cells inflated from layout register themselves in the activity's
 * cell grid after their first layout, taking their page and index from view tags. Cells built in
 * code show only the app passed to bindItem. refresh reads the model entry at (pageIndex,
 * cellIndex), and the drag handling depends on isEmpty, isFolder and isFixed as refresh and the
 * constructors set them.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RockSolidOS.Launcher.R;

public class CustomCellView extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener {

	TextView titleText;
	ImageView iconView;
	FolderInfo currentInfo;
	DragController dragController;

	/**
	 * Set by refresh from the model entry's item count; it selects edge handling instead of folder
	 * and swap handling during drags.
	 */
	boolean isEmpty;
	boolean isFirst;
	boolean isLast;
	boolean isFolder;

	GridView folderGrid;
	ImageView deleteButton;

	/**
	 * Flat position within the page, row * gridColumns + column, used with pageIndex to look up
	 * this cell's FolderInfo in the activity's pages.
	 */
	int cellIndex;
	int pageIndex;

	private float touchX;
	private float touchY;

	ObjectAnimator animator;
	boolean isDragOver;

	/**
	 * Fixed cells refuse drags in onDragEvent and never show the delete badge.
	 */
	boolean isFixed;

	public CustomCellView(Context context, boolean showText) {
		super(context, null, R.attr.cellStyle);
		initViews(context, showText);
	}

	public CustomCellView(Context context, AppInfo item, boolean showText) {
		super(context, null, R.attr.cellStyle);
		initViews(context, showText);
	}

	public CustomCellView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.cellStyle);
		setupFromTag(attrs);
	}

	/**
	 * Used for cells inflated from layout. Registration waits for a global layout because the
	 * parent row, its page view and their tags are read only once the cell has a parent.
	 */
	private void setupFromTag(AttributeSet attrs) {
		this.setHapticFeedbackEnabled(false);
		final Context context = getContext();
		final LauncherActivity launcherActivity = ((MyApplication) context
				.getApplicationContext()).getActivity();
		dragController = launcherActivity.dragController;
		View.inflate(context, R.layout.cell, this);
		String tag = null;
		if (attrs != null) {
			tag = (String) getTag();
		}
		titleText = (TextView) findViewById(R.id.text);
		iconView = (ImageView) findViewById(R.id.icon);
		folderGrid = (GridView) findViewById(R.id.grid_in_cell);
		deleteButton = (ImageView) findViewById(R.id.icon_x);
		deleteButton.setOnClickListener(deleteClickListener);
		final String tagCopy = tag;
		final CustomCellView cell = this;
		// The cell's tag holds its column, the parent row's tag its row and the row's parent tag the page.
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						if (tagCopy != null
								&& cell.getParent() != null) {
							ViewGroup parent = ((ViewGroup) cell.getParent());
							String rowTag = (String) parent.getTag();
							if (rowTag != null) {
								// The first registered cell to lay out measures the shared cell
								// size; later cells find a nonzero width and skip this.
								if (dragController.cellWidth == 0) {
									LauncherUtils.initCellSize(launcherActivity, dragController, cell);
								}
								// Example: row tag "2", column tag "3" and 4 grid columns give
								// cellIndex 2 * 4 + 3 = 11. Column 3 equals 4 - 1, so isLast is
								// set; column 0 would set isFirst instead.
								cellIndex = Integer.valueOf(rowTag)
										* launcherActivity.gridColumns
										+ Integer.valueOf(tagCopy);
								if (Integer.valueOf(tagCopy) == 0) {
									isFirst = true;
								} else if (Integer.valueOf(tagCopy) == launcherActivity.gridColumns - 1) {
									isLast = true;
								}
								// The page tag is cast to Integer, unlike the String row and
								// column tags.
								pageIndex = (Integer) ((View) cell.getParent()
										.getParent()).getTag();
								launcherActivity.cellGrid.addCell(pageIndex, cell);
								refresh();
							}
						}
						// Removed on the first callback whether or not registration happened, so
						// it is tried only once.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * Used for cells built in code; these skip the tag-based registration. The open folder's cells
	 * (showText true) launch their app on a click and take the delete click listener.
	 */
	private void initViews(Context context, boolean showText) {
		this.setHapticFeedbackEnabled(false);
		View.inflate(context, R.layout.cell, this);
		titleText = (TextView) findViewById(R.id.text);
		iconView = (ImageView) findViewById(R.id.icon);
		deleteButton = (ImageView) findViewById(R.id.icon_x);
		if(showText) {
			titleText.setVisibility(View.VISIBLE);
			this.setOnClickListener(this);
			deleteButton.setOnClickListener(deleteClickListener);
		} else {
			titleText.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

		dragController = ((LauncherActivity) context).dragController;
		// Only the folder preview's tiles, built without text, are fixed.
		this.isFixed = !showText;
	}

	/**
	 * A null item hides the cell but keeps its space and turns off long press. Otherwise the icon
	 * is cached on the item on first use, and in the open folder the cell showing the app being
	 * dragged stays invisible, leaving a gap where it was.
	 */
	public void bindItem(Context context, AppInfo item, boolean showText) {
		if (item == null) {
			this.setVisibility(View.INVISIBLE);
			this.setOnLongClickListener(null);
		} else {
			if(item.icon == null) {
				item.icon = LauncherUtils.loadIcon((LauncherActivity) context, item);
			}
			if(showText) {
				// Text cells ask loadIcon for a new drawable on each bind instead of reusing
				// item.icon, which the preview tiles use.
				iconView.setImageDrawable(LauncherUtils.loadIcon((LauncherActivity) context, item));
			} else {
				iconView.setImageDrawable(item.icon);
			}
			titleText.setText(item.label);
			if (showText && LauncherActivity.isDragging && item.equals(dragController.draggedItem)) {
				this.setVisibility(View.INVISIBLE);
			} else {
				this.setVisibility(View.VISIBLE);
			}
			this.setOnLongClickListener(this);
			// Wrapping the item lets click, delete and badge code read it as items.get(0).
			currentInfo = new FolderInfo(item);
			if(LauncherActivity.editMode) {
				LauncherUtils.startEditAnimation(this);
				this.updateDeleteVisibility();
			} else {
				LauncherUtils.stopEditAnimation(this);
				deleteButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The dragged cell stays invisible through refreshes, so its slot looks vacant while it moves.
	 */
	public void refresh() {
		if (this.equals(dragController.draggedCell)) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
		final LauncherActivity context = (LauncherActivity) this.getContext();
		FolderInfo folder = context.pages.get(pageIndex).get(cellIndex);
		this.currentInfo = folder;
		// Empty entries clear the icon and title and drop both listeners, so the slot can be
		// neither clicked nor dragged.
		if (folder.items.size() == 0) {
			folderGrid.setVisibility(View.INVISIBLE);
			isEmpty = true;
			iconView.setImageDrawable(null);
			deleteButton.setVisibility(View.GONE);
			titleText.setText(" ");
			iconView.setBackgroundDrawable(null);
			this.setOnLongClickListener(null);
			this.setOnClickListener(null);
		} else {
			this.setOnLongClickListener(this);
			this.setOnClickListener(this);
			isEmpty = false;
			// Two or more items make a folder preview; exactly one shows that app's icon and label
			// directly.
			if (folder.items.size() > 1) {
				showFolderContents();
			} else {
				folderGrid.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				isFolder = false;
				AppInfo item = folder.items.get(0);
				titleText.setText(item.label);
				if(item.icon == null) {
					item.icon = LauncherUtils.loadIcon(context, item);
				}
				iconView.setImageDrawable(item.icon);
			}
			// The badge follows the folder flag that was just set.
			if(LauncherActivity.editMode) {
				this.updateDeleteVisibility();
			}
		}
	}

	private void showFolderContents() {
		folderGrid.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		titleText.setText(currentInfo.title);
		isFolder = true;
		FolderAdapter folderAdapter = (FolderAdapter) folderGrid.getAdapter();
		// The adapter is created once per cell. Each preview tile is a quarter of the icon view's
		// current width on each side; for example, 96 px gives 24 px tiles. Later refreshes point
		// the adapter at the new FolderInfo and redraw.
		if (folderAdapter == null) {
			android.widget.AbsListView.LayoutParams cellParams = new android.widget.AbsListView.LayoutParams(
					iconView.getWidth() / 4,
					iconView.getWidth() / 4);
			folderAdapter = new FolderAdapter((LauncherActivity) getContext(),
					cellParams, currentInfo, false);
			folderGrid.setAdapter(folderAdapter);
			folderGrid.setOnItemClickListener(this);
		} else {
			folderAdapter.folder = currentInfo;
			folderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A closed folder's preview intercepts with its own touch result, taking the stream from
		// its inner grid so taps and long presses reach this cell. The cell of the open folder
		// passes touches on normally.
		if (isFolder && !this.equals(dragController.folderView)) {
			return super.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on any preview tile acts like a tap on the whole cell.
		onClick(this);
	}

	@Override
	public void onClick(View v) {
		if(LauncherUtils.isClickBlocked(currentInfo)) {
			return;
		}
		final LauncherActivity context = (LauncherActivity) getContext();

		if (isFolder) {
			CustomFolderView.openFolder(context, this);
		} else {
			// In edit mode a single app does not launch, while folders still open.
			if(LauncherActivity.editMode) {
				return;
			} else {
				AppInfo info = currentInfo.items.get(0);
				Intent i;
				// A position of -1 marks a normal app, launched by package and class name.
				if(info.position != -1) {
					i = LauncherUtils.createShortcutIntent(context, context.launchableApps, info.label);
				} else {
					i = new Intent();
					i.setClassName(info.packageName, info.name);
				}

				// A null intent from the shortcut lookup shows an error instead of starting
				// anything.
				if(i != null) {
					context.startActivity(i);
				} else {
					LauncherUtils.showLaunchError(context);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// An open folder switches to its edit backdrop when one of its apps is picked up.
		if (dragController.folderView != null) {
			dragController.folderView.showBackdrop();
		}
		// The controller is told first, then the static flags enter drag and edit mode, then the
		// system drag starts and delivers ACTION_DRAG_STARTED to the cells.
		dragController.startDrag(this);
		LauncherActivity.isDragging = true;
		LauncherActivity.editMode = true;
		// The clip carries only the cell's title as plain text; onDragEvent never reads it.
		CharSequence dragData = ((CustomCellView) v).titleText.getText();
		final ClipData.Item item = new ClipData.Item(dragData);
		ClipData dragClipData = new ClipData(dragData,
				new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item);
		View.DragShadowBuilder shadowBuilder = new DragShadow(v, touchX, touchY);
		startDrag(dragClipData, shadowBuilder, null, 0);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * Draws a snapshot of the cell enlarged by 1.2 and centred under the finger: a 100 x 120 cell
	 * gives a 120 x 144 shadow held at (60, 72).
	 */
	private static class DragShadow extends View.DragShadowBuilder {

		private static Drawable shadowDrawable;
		int shadowWidth, shadowHeight;

		public DragShadow(View cellToDrag, float touchX, float touchY) {
			super(cellToDrag);
			shadowWidth = (int) (cellToDrag.getWidth() * 1.2f);
			shadowHeight = (int) (cellToDrag.getHeight() * 1.2f);
			cellToDrag.setDrawingCacheEnabled(true);
			cellToDrag
					.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
			try {
				Bitmap cachedBitmap = cellToDrag.getDrawingCache();
				// Copied because the drawing cache is released when caching is switched off right
				// after.
				Bitmap bitmap = Bitmap.createBitmap(cachedBitmap);
				shadowDrawable = new BitmapDrawable(bitmap);
			} finally {
				cellToDrag.setDrawingCacheEnabled(false);
			}
			cellToDrag.setDrawingCacheEnabled(false);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			shadowDrawable.setBounds(0, 0, shadowWidth, shadowHeight);
			size.set(shadowWidth, shadowHeight);
			touch.set(shadowWidth / 2, shadowHeight / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			shadowDrawable.draw(canvas);

		}
	}

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		return super.dispatchDragEvent(event);
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		switch (event.getAction()) {
		// A drop on an empty slot goes through the controller's edge handling for this page. All
		// three hover timers reset, so no pending folder, swap or edge action fires after the
		// drop.
		case DragEvent.ACTION_DROP:
			if (isEmpty) {
				dragController.handleEdgeHover(pageIndex);
			} else {
				Log.d("drop:" + currentInfo.items.get(0).label, "x: "
						+ event.getX() + "  ,  y: " + event.getY());
			}
			dragController.folderTimer = 0;
			dragController.swapTimer = 0;
			dragController.edgeTimer = 0;
			if (LauncherActivity.isDragging) {
				dragController.endDrag(cellIndex, event.getX(), event.getY());
			}
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			// Hover tracking runs only while the controller is enabled and no folder overlay is
			// open.
			if (dragController.isEnabled() && dragController.folderView == null) {
				dragController.handleDragOver((int) event.getX(),
						(int) event.getY(), this);
			}
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			isDragOver = false;
			// Leaving a cell cancels only the timers for its kind: edge for empty slots, folder
			// and swap for filled ones.
			if (isEmpty) {
				dragController.edgeTimer = 0;
			} else {
				dragController.folderTimer = 0;
				dragController.swapTimer = 0;
				Log.d("exited:" + currentInfo.items.get(0).label, "x: "
						+ event.getX() + "  ,  y: " + event.getY());
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			Log.d("entered:" + Integer.toString(cellIndex), "x: "
					+ event.getX() + "  ,  y: " + event.getY());
			break;
		case DragEvent.ACTION_DRAG_STARTED:
			// Returning false keeps fixed preview tiles out of the rest of this drag. Other cells
			// start the edit animation, and the picked-up cell scales from 1.2 back to 1.0 and
			// hides.
			if (!isFixed) {
				LauncherUtils.startEditAnimation(this);
				this.updateDeleteVisibility();
				if (this.equals(dragController.draggedCell)) {
					LauncherUtils.scaleAnimation(this, 1.2f, 1.0f, 0).start();
					this.setVisibility(View.INVISIBLE);
				}
			} else {
				return false;
			}
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			// Every cell receives DRAG_ENDED; the static flag decides whether endDrag still runs,
			// here with a zero position.
			if (LauncherActivity.isDragging) {
				dragController.endDrag(cellIndex, 0, 0);
			}
			// Closed folder previews redraw from their adapter once the drag ends, so they match
			// the model after the move.
			if (isFolder && dragController.folderView == null) {
				FolderAdapter adapter = (FolderAdapter) folderGrid.getAdapter();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return true;

	}

	/**
	 * Opens the system uninstall prompt for the package of the cell's first item.
	 */
	OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:"+currentInfo.items.get(0).packageName));
			getContext().startActivity(intent);
		}
	};

	/**
	 * The badge shows only on a filled single-app cell that is neither a system app nor fixed. An
	 * empty item list makes get(0) throw; the exception is caught and the badge is left as it was.
	 */
	public void updateDeleteVisibility() {
		try {
			if(!isEmpty && !isFolder && !currentInfo.items.get(0).isSystemApp && !isFixed) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
		} catch (IndexOutOfBoundsException e) {e.printStackTrace();}
	}

}
