/*
 * Exercises the launcher's sliding bottom panel, its switches and seek bars, the lantern's camera
 * torch, the transparent camera home and the draggable pin. Helpers set device state before start:
 * feature marks a system feature present, battery sends a sticky ACTION_BATTERY_CHANGED on a scale
 * of 100, and openPanel starts the launcher, opens the panel by its handle and draws frames until
 * it is EXPANDED. Assertions read device managers, Settings.System, shared preferences, toasts and
 * the resource id each ImageView's drawable was made from. Several tests cycle the base class's
 * controller through stop and resume and then check the views, so changes made while stopped are
 * seen after resume.
 */
package com.EvvaTia.OSLauncher.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.EvvaTia.OSLauncher.system.PrefsActivity;
import com.RockSolidOS.Launcher.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The bottom panel, the lantern, the transparent home and the pin. */
public class PanelTest extends LauncherTestBase {

    /**
     * Returns the resource id the button's drawable was created from, so icons can be compared
     * with R.drawable ids; the view must be an ImageView.
     */
    static int image(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    static void feature(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(name, true);
    }

    /**
     * With a scale of 100 the level is a percentage; the broadcast is sticky so receivers
     * registered later still read it.
     */
    static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    LauncherActivity openPanel() {
        LauncherActivity activity = start();
        activity.openPanel(activity.findViewById(R.id.handle_image));
        frames(activity);
        assertEquals(PanelState.EXPANDED, activity.slidingLayout.getPanelState());
        return activity;
    }

    @Test
    public void handleOpensThePanelWhoseIconsFollowTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        // States whose icons differ from the layout's own.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Bluetooth on and ringer silent are set before start, so the panel must read them to show
        // these icons.
        BluetoothAdapter.getDefaultAdapter().enable();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        LauncherActivity activity = openPanel();
        assertEquals(R.drawable.top_wifi_on, image(activity.findViewById(R.id.wifi)));
        assertEquals(R.drawable.top_bt_on, image(activity.findViewById(R.id.bt)));
        assertEquals(R.drawable.top_speaker_off, image(activity.findViewById(R.id.speaker)));
        // Without a flash the lantern is not shown.
        assertEquals(View.GONE, activity.findViewById(R.id.lantern).getVisibility());

        // Calling openPanel on an expanded panel collapses it again.
        activity.openPanel(activity.findViewById(R.id.handle_image));
        frames(activity);
        assertEquals(PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
    }

    @Test
    public void switchesAndBarsChangeTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // These known starting states make each click below flip to a known result.
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().disable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A ring volume of 4 is set so the test can check it is back after silence is turned off.
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        // Rotation 0 means locked; the lock button below turns it to 1 and shows the unlock icon.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        LauncherActivity activity = openPanel();

        activity.findViewById(R.id.wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.top_wifi_off, image(activity.findViewById(R.id.wifi)));
        assertEquals("wifi disabled", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.top_bt_on, image(activity.findViewById(R.id.bt)));
        assertEquals("bluetooth enabled", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.speaker).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.top_speaker_off, image(activity.findViewById(R.id.speaker)));
        // A second tap turns silence off again, restoring the normal ringer and the ring volume of
        // 4.
        activity.findViewById(R.id.speaker).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("device silence mode disabled", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.lock).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(R.drawable.top_unlock, image(activity.findViewById(R.id.lock)));

        PanelController panel = activity.bottomDrawer;
        SeekBar bright = (SeekBar) activity.findViewById(R.id.bright_seekBar);
        // Brightness is applied when tracking stops: 51 out of 255 gives a window brightness of
        // 0.2, and the raw 51 is written to Settings.
        bright.setProgress(51);
        panel.onStopTrackingTouch(bright);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        SeekBar volume = (SeekBar) activity.findViewById(R.id.volume_seekBar);
        // The volume bar's range is the ring stream's own maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), volume.getMax());
        // With fromUser true the ring volume changes at once, without waiting for tracking to
        // stop.
        panel.onProgressChanged(volume, 2, true);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Transparency is turned on first so that the alpha bar has an effect.
        activity.prefs.edit().putBoolean("transparent", true).apply();
        SeekBar alpha = (SeekBar) activity.findViewById(R.id.camera_alpha_seekBar);
        // Progress 40 becomes an alpha of 0.4, applied to the overlay and saved under "alpha" when
        // tracking stops.
        panel.onProgressChanged(alpha, 40, true);
        panel.onStopTrackingTouch(alpha);
        assertEquals(0.4f, activity.findViewById(R.id.camera_preview_alpha).getAlpha(), 0.001f);
        assertEquals(0.4f, activity.prefs.getFloat("alpha", 0), 0.001f);
    }

    @Test
    public void appButtonsStartTheirApps() {
        install("com.example.clock", "Alarm Clock");
        LauncherActivity activity = openPanel();

        // The clock button starts the installed package; calc has no installed app here, so it
        // queues nothing.
        activity.findViewById(R.id.clock).performClick();
        assertEquals("com.example.clock", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        activity.findViewById(R.id.calc).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.cam).performClick();
        assertEquals(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
        // FEATURE_CAMERA is not set in this test, so the settings button passes camera as false;
        // the check reads true by default, so the extra must be sent explicitly.
        assertFalse(settings.getBooleanExtra("camera", true));
    }

    @Test
    public void lanternTurnsTheTorchOnAndOff() {
        // Only with the flash feature is the lantern shown.
        feature(PackageManager.FEATURE_CAMERA_FLASH);
        LauncherActivity activity = openPanel();
        View lantern = activity.findViewById(R.id.lantern);
        assertEquals(View.VISIBLE, lantern.getVisibility());

        lantern.performClick();
        assertEquals(R.drawable.bottom_lantern_on, image(lantern));
        RelativeLayout holder = (RelativeLayout) activity.findViewById(R.id.fake_preview);
        // The tap adds a FlashPreviewView as the first child of the fake_preview holder.
        FlashPreviewView preview = (FlashPreviewView) holder.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Robolectric never creates a surface by itself, so the callbacks are called by hand to
        // let the preview start the torch.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // The preview's camera is private, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The second tap turns the torch off, releases the camera and removes the preview from its
        // holder.
        lantern.performClick();
        assertEquals(R.drawable.bottom_lantern, image(lantern));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void transparentHomeFollowsTheSettingAndTheBattery() {
        // The camera feature is present and the battery is at 50%, above the level where
        // transparency is refused.
        feature(PackageManager.FEATURE_CAMERA);
        battery(50);
        start();
        controller.pause().stop().destroy();
        // The saved alpha is taken once the pin's size is known, from the second start on.
        LauncherActivity activity = start();
        // The preferences are written on the second instance and read back by the third.
        activity.prefs.edit().putBoolean("transparent", true).putFloat("alpha", 0.3f).apply();
        controller.pause().stop().destroy();
        activity = start();
        View overlay = activity.findViewById(R.id.camera_preview_alpha);
        View alphaRow = (View) activity.findViewById(R.id.camera_alpha_seekBar).getParent();

        // A further stop and resume, then settle, lets the preview and the overlay come up before
        // they are checked.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, activity.cameraPreview.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0.3f, overlay.getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, alphaRow.getVisibility());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // At 14% the transparent home is turned off and one notification is posted.
        battery(14);
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.GONE, activity.cameraPreview.getVisibility());
        assertEquals(View.GONE, alphaRow.getVisibility());
        assertEquals(1, shadowOf(notifications).size());
        // After the notification is cancelled, another resume at 14% posts none, so it is not
        // repeated.
        notifications.cancelAll();
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(0, shadowOf(notifications).size());

        // With the battery back at 50% and the setting off, the overlay and the alpha row stay
        // hidden.
        battery(50);
        activity.prefs.edit().putBoolean("transparent", false).apply();
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, alphaRow.getVisibility());
    }

    @Test
    public void pinFollowsTheFingerAfterALongPressAndKeepsItsPlace() {
        LauncherActivity activity = start();
        View pin = activity.findViewById(R.id.pin);
        assertEquals(View.VISIBLE, pin.getVisibility());
        long down = SystemClock.uptimeMillis();
        // The finger goes down at (5, 5), rests for one second so the long press fires, then moves
        // to (150, 200) and lifts.
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pin.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 150, 200, 0));
        pin.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 200, 0));
        // The pin's new left margin is nonzero and saved under "pinX".
        int left = ((RelativeLayout.LayoutParams) pin.getLayoutParams()).leftMargin;
        assertNotEquals(0, left);
        assertEquals(left, activity.prefs.getInt("pinX", 0));

        controller.pause().stop().destroy();
        // A new instance puts the pin back at the saved margin.
        activity = start();
        pin = activity.findViewById(R.id.pin);
        assertEquals(left, ((RelativeLayout.LayoutParams) pin.getLayoutParams()).leftMargin);

        // With the "pin" preference off, the next start hides the pin.
        activity.prefs.edit().putBoolean("pin", false).apply();
        controller.pause().stop().destroy();
        assertEquals(View.GONE, start().findViewById(R.id.pin).getVisibility());
    }
}
