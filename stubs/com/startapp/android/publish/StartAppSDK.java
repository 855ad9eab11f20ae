/*
 * Stand-in for the StartApp ad SDK's set-up: the ad service is not rebuilt here.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
