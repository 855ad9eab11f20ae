/*
 * Stand-in for the MobileCore ad SDK's interstitial callback.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE { }

    void onConfirmation(TYPE type);
}
