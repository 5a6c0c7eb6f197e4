/*
 * Shared starter for APK downloads: context must be assigned before startDownload, because every
 * call builds a SystemDownloadTask from the field's current value and runs it at once.
 */
package monetize.sdk.ad.core.download;

import android.content.Context;

import app.download.system.SystemDownloadTask;

/**
 * Starts APK downloads in Android's DownloadManager. Monetize.init hands it the application context.
 */
public enum DownloadManager2 {
    INSTANCE;

    public volatile Context context;

    public void startDownload(String title, String fileName, String url, String appId, String aaid, String sales, String product) {
        new SystemDownloadTask(context, title, fileName, url, appId, aaid, sales, product).download();
    }
}
