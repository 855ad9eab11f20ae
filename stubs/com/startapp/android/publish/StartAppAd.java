/*
 * Stand-in for the StartApp ad SDK's interstitial: the ad service is not rebuilt here, so no ad
 * is loaded or shown.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void showAd() {
    }

    public void loadAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
