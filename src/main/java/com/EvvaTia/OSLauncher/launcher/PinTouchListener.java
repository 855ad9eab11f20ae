/*
 * Lets the user move a pin view by long-pressing it and then dragging. A gesture detector sets
 * longPressed, and moves while it is set reposition the pin by its margins. On release, the
 * margins are saved as "pinX"/"pinY", which loadPinPosition reads back. A release without a long
 * press is passed on as a click.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.content.SharedPreferences;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PinTouchListener implements View.OnTouchListener {
    GestureDetectorCompat gestureDetector;
    private int cellWidth;
    private int cellHeight;
    RelativeLayout.LayoutParams params;
    boolean longPressed;
    LauncherActivity activity;


    public PinTouchListener(LauncherActivity activity, int pinWidth, int pinHeight, int cellWidth, int cellHeight) {
        this.activity = activity;
        this.params = new RelativeLayout.LayoutParams(pinWidth, pinHeight);
        // Starts from the saved place, so a long press released without a move keeps it.
        params.leftMargin = activity.prefs.getInt("pinX", 0);
        params.topMargin = activity.prefs.getInt("pinY", 0);
        gestureDetector = new GestureDetectorCompat(activity, new LongPressDetector());
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;

    }

    @Override
    public boolean onTouch(View pin, MotionEvent event) {
        boolean handled = true;
        // Every event goes to the detector first, so onLongPress can set the flag before later
        // moves are handled.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressed) {
                    // Raw coordinates are screen-relative, while the margins are relative to the
                    // pin's parent layout.
                    dragTo(pin, (int) event.getRawX(), (int) event.getRawY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longPressed) {
                    savePinPosition();
                    longPressed = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pin.performClick();
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private void savePinPosition() {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("pinX", params.leftMargin);
        editor.putInt("pinY", params.topMargin);
        editor.apply();
    }

    public void dragTo(View view, int x, int y) {
        // Offsets the pin by half a cell from the touch point, e.g. a touch at (300, 500) with a
        // 100×120 cell gives margins (250, 440).
        params.leftMargin = x - cellWidth / 2;
        params.topMargin = y - cellHeight / 2;
        view.setLayoutParams(params);
    }

    /**
     * Only marks that a long press happened; the drag itself is handled in onTouch.
     */
    class LongPressDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
        }
    }
}
