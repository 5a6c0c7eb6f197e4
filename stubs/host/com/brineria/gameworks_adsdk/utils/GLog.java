// Stand-in for the game's ad framework: its log.
package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

public class GLog {
    public static final String TAG = "GWADSDK";

    public static void Log(String message) {
        Log.i(TAG, message);
    }

    public static void LogWarning(String message) {
        Log.w(TAG, message);
    }

    public static void LogError(String message) {
        Log.e(TAG, message);
    }
}
