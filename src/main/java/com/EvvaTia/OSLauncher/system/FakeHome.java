/*
 * Empty activity that PrefsActivity enables briefly around starting a home intent.
 */
package com.EvvaTia.OSLauncher.system;

import android.app.Activity;

public class FakeHome extends Activity {
}
