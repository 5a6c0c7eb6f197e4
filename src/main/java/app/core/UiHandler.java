/*
 * Gives the SDK two shared access points: one cached thread pool for blocking work such as
 * PostRequest and downloads, and Handlers on the main looper.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work runs on executor(); listener callbacks and views go through mainHandler().
 */
public class UiHandler {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService executor() {
        return EXECUTOR;
    }

    public static Handler mainHandler() {
        // A new Handler on each call; all of them post to the same main looper.
        return new Handler(Looper.getMainLooper());
    }
}
