/*
 * Runs a slide-up quick-settings panel. It has seek bars for screen brightness, ring volume and a
 * transparency value, and toggle buttons for Wi-Fi, Bluetooth, silent mode and auto-rotate. It
 * also has shortcuts to clock, calculator, camera, lantern and a preferences screen, and it places
 * a pin view. The constructor starts ControlsInitializer on a background thread, which looks up
 * views, system services, settings and the pin size, then finishes on the UI thread by getting the
 * Bluetooth adapter, notifying the activity and placing the pin. Before that, the fields are still
 * null or zero. Each panel slide resyncs the icons and bars with current system state, and onTouch
 * forwards touches to the panel while swapping the handle image.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.RockSolidOS.Launcher.R;
import com.EvvaTia.OSLauncher.system.ExceptionReporter;
import com.EvvaTia.OSLauncher.system.PrefsActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelController implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, SlidingUpPanelLayout.PanelSlideListener {

    RelativeLayout fakePreview;
    View transparentStrip;
    int autoRotate;
    SeekBar brightnessSeekBar;
    SeekBar alphaSeekBar;
    ImageView alphaImage;
    BluetoothAdapter bluetoothAdapter;
    SeekBar volumeSeekBar;
    AudioManager audioManager;
    int maxVolume;
    /**
     * Ring volume captured when silent mode is switched on, so it can be restored when it is
     * switched off; 0 until the first such toggle.
     */
    int savedVolume;
    SlidingUpPanelLayout slidingPanel;
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL, so the handle image is
     * swapped only once per gesture.
     */
    boolean touching;
    /**
     * Transparency in the range 0 to 1, derived from the alpha bar's 0-100 progress; read from the
     * "alpha" preference only when the pin size was already cached.
     */
    float alpha;
    WifiManager wifiManager;
    PackageManager packageManager;
    ImageView speakerIcon;
    WindowManager.LayoutParams windowParams;
    ContentResolver contentResolver;
    Window window;
    /**
     * Screen brightness on the 0-255 scale of Settings.System.SCREEN_BRIGHTNESS.
     */
    int brightness;
    SharedPreferences prefs;
    boolean hasLantern;
    boolean hasCamera;
    int paleColor;
    /**
     * Intrinsic pin drawable size, measured once and then cached in the preferences under
     * "pinWidth" and "pinHeight".
     */
    int pinWidth;
    int pinHeight;
    private View pinView;

    /**
     * Stores the flags and returns at once; the views and services are filled in later by the
     * initializer thread.
     */
    public PanelController(LauncherActivity activity, SharedPreferences prefs, PackageManager packageManager,
                           SlidingUpPanelLayout slidingPanel, boolean lantern, boolean camera) {
        this.slidingPanel = slidingPanel;
        hasLantern = lantern;
        hasCamera = camera;
        this.prefs = prefs;
        this.packageManager = packageManager;
        paleColor = activity.getResources().getColor(R.color.PaleTurquoise);
        // The thread assigns most fields and posts its view-dependent tail back to the UI thread
        // with runOnUiThread.
        new Thread(new ControlsInitializer(activity, this)).start();

    }

    /**
     * Dispatches on the seek bar id; any bar that is neither brightness nor volume is treated as
     * the alpha bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Context context = seekBar.getContext();
        if (seekBar.getId() == R.id.bright_seekBar) {
            brightness = progress;
            // The brightness value is converted to the window's 0-1 scale, e.g. progress 128 gives
            // 128/255 ≈ 0.50. This changes only this window; the system setting is written in
            // onStopTrackingTouch.
            windowParams.screenBrightness = (float) brightness / 255;
            window.setAttributes(windowParams);
        } else if (seekBar.getId() == R.id.volume_seekBar) {

            // Only user drags write the ring volume, so setProgress calls from onPanelSlide or the
            // speaker toggle don't write it back.
            if (fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_PLAY_SOUND);
            }
            // The speaker tag records whether the "on" icon is showing, so the drawable is swapped
            // only when progress crosses zero.
            if (progress == 0 && (boolean) speakerIcon.getTag()) {
                ImageView speaker = (ImageView) slidingPanel.findViewById(R.id.speaker);
                speaker.setImageDrawable(context.getResources().getDrawable(R.drawable.top_speaker_off));
                speakerIcon.setTag(false);
            } else if (progress != 0 && !(boolean) speakerIcon.getTag()) {
                ImageView speaker = (ImageView) slidingPanel.findViewById(R.id.speaker);
                speaker.setImageDrawable(context.getResources().getDrawable(R.drawable.top_speaker_on));
                speakerIcon.setTag(true);
            }
        } else {
            // User drags only, e.g. progress 40 gives alpha 0.4; programmatic syncs in
            // onPanelSlide leave alpha untouched.
            if (fromUser) {
                alpha = (float) progress / 100;
                alphaImage.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commits at the end of a drag. For the brightness bar, the value is written to the system
     * setting. Any other bar, including volume, stores the current alpha, but only when the
     * "transparent" preference is on.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.bright_seekBar) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } else {
            if (prefs.getBoolean("transparent", false)) {
                prefs.edit().putFloat("alpha", alpha).apply();
            }
        }

    }

    /**
     * Handles taps on the panel buttons by view id. The toggles act at once and update their icon
     * and show a toast. Clock, calculator and settings only set an Intent, which is launched after
     * the switch. If findAppIntent gives null, nothing is started.
     */
    public void bottomDrawerClick(View view) {
        Context context = view.getContext();
        Intent component = null;
        switch (view.getId()) {
            case R.id.lantern:
                LauncherUtils.toggleLantern((LauncherActivity) context, fakePreview, prefs.getBoolean("transparent", false), view);
                break;
            case R.id.clock:
                component = LauncherUtils.findAppIntent(context, packageManager, "Clock");
                break;
            case R.id.calc:
                component = LauncherUtils.findAppIntent(context, packageManager, "Calculator");
                break;
            case R.id.cam:
                LauncherUtils.openCamera((LauncherActivity) context, view);
                break;
            case R.id.wifi:
                // The new icon follows the state read before the toggle, not a fresh read after
                // setWifiEnabled.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    ImageButton wifi = (ImageButton) view;
                    wifi.setImageDrawable(context.getResources().getDrawable(R.drawable.top_wifi_off));
                    showToast(context, "wifi disabled");
                } else {
                    wifiManager.setWifiEnabled(true);
                    ImageButton wifi = (ImageButton) view;
                    wifi.setImageDrawable(context.getResources().getDrawable(R.drawable.top_wifi_on));
                    showToast(context, "wifi enabled");
                }
                break;
            case R.id.bt:
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    ImageButton bt = (ImageButton) view;
                    bt.setImageDrawable(context.getResources().getDrawable(R.drawable.top_bt_off));
                    showToast(context, "bluetooth disabled");
                } else {
                    bluetoothAdapter.enable();
                    ImageButton bt = (ImageButton) view;
                    bt.setImageDrawable(context.getResources().getDrawable(R.drawable.top_bt_on));
                    showToast(context, "bluetooth enabled");

                }
                break;
            case R.id.speaker:
                // Going silent saves the current ring volume first; leaving silent restores it.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    // This runs onProgressChanged with fromUser false, which only swaps the
                    // speaker icon to "off".
                    volumeSeekBar.setProgress(0);
                    showToast(context, "device silence mode enabled");

                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Restores the saved volume; if silent mode was never entered through this
                    // button, savedVolume is still 0.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                    volumeSeekBar.setProgress(savedVolume);
                    showToast(context, "device silence mode disabled");
                }
                break;
            case R.id.lock:
                // autoRotate mirrors ACCELEROMETER_ROTATION, where 1 means auto-rotate is on.
                if (autoRotate == 0) {
                    autoRotate = 1;
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                    ImageButton lock = (ImageButton) slidingPanel.findViewById(R.id.lock);
                    lock.setImageDrawable(context.getResources().getDrawable(R.drawable.top_unlock));
                    showToast(context, "device auto-rotate mode enabled");
                } else {
                    autoRotate = 0;
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                    ImageButton lock = (ImageButton) slidingPanel.findViewById(R.id.lock);
                    lock.setImageDrawable(context.getResources().getDrawable(R.drawable.top_lock));
                    showToast(context, "device auto-rotate mode disabled");
                }
                break;
            case R.id.settings:
                // Passes hasCamera to the preferences screen under the "camera" extra.
                component = new Intent(context, PrefsActivity.class);
                component.putExtra("camera", hasCamera);
                break;
        }
        // A launch failure is reported; ActivityNotFoundException also shows a toast.
        if (component != null) {
            try {
                context.startActivity(component);
            } catch (ActivityNotFoundException e) {
                showToast(context, "This app not supported in your device");
                ExceptionReporter.reportException(e);
            } catch (NullPointerException e) {
                ExceptionReporter.reportException(e);
            }
        }

    }

    /**
     * Called on each slide step, and rebuilds the panel from live state. It hides the lantern
     * button when there is no lantern, and hides the Bluetooth button when there is no adapter.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        Context context = panel.getContext();
        // Painted pale while sliding; onPanelCollapsed sets it back to transparent.
        transparentStrip.setBackgroundColor(paleColor);
        if (hasCamera) {
            // Converts alpha back to progress, e.g. 0.4 gives 40; because fromUser is false,
            // onProgressChanged leaves alpha as it is.
            alphaSeekBar.setProgress((int) (alpha * 100));
        }
        if (hasLantern) {
            // The lantern tag starts as false in ControlsInitializer, so the boolean cast always
            // has a value to read.
            if ((boolean) slidingPanel.findViewById(R.id.lantern).getTag()) {
                ImageButton lantern = (ImageButton) slidingPanel.findViewById(R.id.lantern);
                lantern.setImageDrawable(context.getResources().getDrawable(R.drawable.bottom_lantern_on));
            } else {
                ImageButton lantern = (ImageButton) slidingPanel.findViewById(R.id.lantern);
                lantern.setImageDrawable(context.getResources().getDrawable(R.drawable.bottom_lantern));
            }
        } else {
            slidingPanel.findViewById(R.id.lantern).setVisibility(View.GONE);
        }
        // This also runs onProgressChanged, which reapplies the brightness to the window.
        brightnessSeekBar.setProgress(brightness);
        if (wifiManager.isWifiEnabled()) {
            ImageButton wifi = (ImageButton) panel.findViewById(R.id.wifi);
            wifi.setImageDrawable(context.getResources().getDrawable(R.drawable.top_wifi_on));
        } else {
            ImageButton wifi = (ImageButton) panel.findViewById(R.id.wifi);
            wifi.setImageDrawable(context.getResources().getDrawable(R.drawable.top_wifi_off));
        }
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                ImageButton bt = (ImageButton) panel.findViewById(R.id.bt);
                bt.setImageDrawable(context.getResources().getDrawable(R.drawable.top_bt_on));
            } else {
                ImageButton bt = (ImageButton) panel.findViewById(R.id.bt);
                bt.setImageDrawable(context.getResources().getDrawable(R.drawable.top_bt_off));
            }
        } else {
            slidingPanel.findViewById(R.id.bt).setVisibility(View.GONE);
        }
        if (autoRotate == 0) {
            ImageButton lock = (ImageButton) slidingPanel.findViewById(R.id.lock);
            lock.setImageDrawable(context.getResources().getDrawable(R.drawable.top_lock));
        } else {
            ImageButton lock = (ImageButton) slidingPanel.findViewById(R.id.lock);
            lock.setImageDrawable(context.getResources().getDrawable(R.drawable.top_unlock));
        }
        // The volume bar shows 0 in any mode other than normal, matching the silent toggle in
        // bottomDrawerClick.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            speakerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.top_speaker_on));
            speakerIcon.setTag(true);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        } else {
            speakerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.top_speaker_off));
            speakerIcon.setTag(false);
            volumeSeekBar.setProgress(0);
        }
        volumeSeekBar.setMax(maxVolume);
    }

    /**
     * Undoes the pale strip from onPanelSlide and resets the handle image.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        panel.findViewById(R.id.transparent_strip).setBackgroundColor(Color.TRANSPARENT);
        ImageView handle = (ImageView) panel.findViewById(R.id.handle_image);
        handle.setImageDrawable(panel.getContext().getResources().getDrawable(R.drawable.handle_down));
    }

    @Override
    public void onPanelExpanded(View panel) {
        ImageView handle = (ImageView) panel.findViewById(R.id.handle_image);
        handle.setImageDrawable(panel.getContext().getResources().getDrawable(R.drawable.handle_down));
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    /**
     * The first move of a gesture switches the handle to the line image. ACTION_UP only clears the
     * flag, while ACTION_CANCEL also sets the line image. The event is always passed on, and the
     * panel's result is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Context context = view.getContext();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !touching) {
            ImageView handle = (ImageView) view.findViewById(R.id.handle_image);
            handle.setImageDrawable(context.getResources().getDrawable(R.drawable.handle_line));
            touching = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touching = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            ImageView handle = (ImageView) view.findViewById(R.id.handle_image);
            handle.setImageDrawable(context.getResources().getDrawable(R.drawable.handle_line));
            touching = false;
        }
        return slidingPanel.onTouchEvent(event);
    }

    /**
     * Short toast centred on screen.
     */
    private void showToast(Context context, String text) {
        Toast msg = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }

    /**
     * Applies the visibility to every child of the alpha bar's parent layout, to that layout
     * itself and to a separator view. It needs alphaSeekBar to have been set by the initializer.
     */
    public void setPanelVisibility(int visibility) {
        RelativeLayout relativeLayout = (RelativeLayout) alphaSeekBar.getParent();
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            View childView = relativeLayout.getChildAt(i);
            childView.setVisibility(visibility);
        }
        relativeLayout.setVisibility(visibility);
        slidingPanel.findViewById(R.id.camera_alpha_bottom_spererator).setVisibility(visibility);
    }

    /**
     * The "pin" preference defaults to true. A stored pinX of 0 counts as no saved position, so
     * the pin keeps its layout placement, and a pin saved at x 0 also gets that placement.
     */
    public void loadPinPosition() {
        if (prefs.getBoolean("pin", true)) {
            pinView.setVisibility(View.VISIBLE);
            int pinX = prefs.getInt("pinX", 0);
            if (pinX != 0) {
                int pinY = prefs.getInt("pinY", 0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pinWidth, pinHeight);
                params.leftMargin = pinX;
                params.topMargin = pinY;
                pinView.setLayoutParams(params);
            }
        } else {
            pinView.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so it writes the outer controller's fields directly from the background
     * thread.
     */
    class ControlsInitializer implements Runnable {
        LauncherActivity activity;
        PanelController panelController;

        public ControlsInitializer(LauncherActivity activity, PanelController panelController) {
            this.activity = activity;
            this.panelController = panelController;
        }

        @Override
        public void run() {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            brightnessSeekBar = (SeekBar) slidingPanel.findViewById(R.id.bright_seekBar);
            alphaSeekBar = (SeekBar) slidingPanel.findViewById(R.id.camera_alpha_seekBar);
            volumeSeekBar = (SeekBar) slidingPanel.findViewById(R.id.volume_seekBar);
            volumeSeekBar.setOnSeekBarChangeListener(panelController);
            brightnessSeekBar.setOnSeekBarChangeListener(panelController);
            alphaSeekBar.setOnSeekBarChangeListener(panelController);
            wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            fakePreview = (RelativeLayout) slidingPanel.findViewById(R.id.fake_preview);
            transparentStrip = slidingPanel.findViewById(R.id.transparent_strip);
            (slidingPanel.findViewById(R.id.lantern)).setTag(false);
            speakerIcon = (ImageView) slidingPanel.findViewById(R.id.speaker);
            slidingPanel.setOnTouchListener(panelController);
            slidingPanel.setPanelSlideListener(panelController);
            // Measure the pin once and cache its size; afterwards read the stored values
            if (prefs.getInt("pinHeight", 0) == 0) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.pin);
                if (drawable != null) {
                    pinWidth = drawable.getIntrinsicWidth();
                    pinHeight = drawable.getIntrinsicHeight();
                }
                // If the drawable is null, 0×0 is stored, so the measurement runs again on the
                // next launch. On this first-run branch alpha stays 0.
                prefs.edit().putInt("pinWidth", pinWidth).putInt("pinHeight", pinHeight).apply();
            } else {
                pinWidth = prefs.getInt("pinWidth", 0);
                pinHeight = prefs.getInt("pinHeight", 0);
                alpha = prefs.getFloat("alpha", 0);
            }
            contentResolver = activity.getContentResolver();
            window = activity.getWindow();

            windowParams = window.getAttributes();
            try {
                // Manual mode lets later writes to SCREEN_BRIGHTNESS take effect. If the reads
                // throw, brightness and autoRotate stay 0.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Brightness is read on the 0-255 scale; autoRotate is read as 0 or 1.
                brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                autoRotate = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                ExceptionReporter.reportException(e);
            }
            pinView = activity.findViewById(R.id.pin);
            // The adapter lookup, the activity callback and the pin setup run on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    activity.onPanelControlsReady();
                    // Cell sizes come from preferences keyed by string resources; if they were
                    // never stored, they are 0 and the drag offsets are 0.
                    pinView.setOnTouchListener(new PinTouchListener(activity, pinWidth, pinHeight
                            , prefs.getInt(activity.getString(R.string.cell_width), 0),
                            prefs.getInt(activity.getString(R.string.cell_height), 0)));
                    // Runs after the touch listener is attached, placing the pin from the saved
                    // preferences.
                    loadPinPosition();
                }
            });

        }
    }
}
