/*
 * Wraps android.util.Log under one tag: error always logs, and debug logs only while debugEnabled
 * is true.
 */
package monetize.sdk.ad.core;

import android.util.Log;

public class Logger {
    public static final String TAG = "TapDBMonetize";
    /**
     * Set from MonetizeConfig.debug by Monetize.init.
     */
    public static volatile boolean debugEnabled;

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }
}
