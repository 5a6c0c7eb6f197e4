/*
 * Connects the end of a system download to ad tracking.
 */
package com.tapdb.monetize.common.apkdownload;

import android.content.Context;

import com.tapdb.monetize.common.apkdownload.system.DownloadInfo;

import monetize.sdk.ad.core.RewardUtils;

public class DownloadProcessService {

    /**
     * Reports the finished download of the ad's APK to the ad server.
     */
    public static void onDownloadCompleted(Context context, DownloadInfo info) {
        // Sends a download event built from the ad's ids; slotId is null, so the event's JSON
        // leaves that key out.
        RewardUtils.track("download", info.getAppid(), info.getAaid(), null, info.getSales(), info.getProduct());
    }
}
