/*
 * Stand-in for the Mint crash-report SDK: the report service is not rebuilt here, so the
 * exception is only written to the log.
 */
package com.splunk.mint;

import android.util.Log;

public class Mint {
    public static void logException(Exception e) {
        Log.w("Mint", e);
    }
}
