/*
 * Static entry point of the SDK. init stores the config globally, copies its debug flag to Logger
 * and gives the download manager the application context. getRewardedVideoInstance then builds a
 * RewardedVideoAd from the stored appId and useTextureView.
 */
package com.tapdb.monetize;

import android.app.Activity;
import android.content.Context;

import app.rewardedvideo.RewardedVideoAd;
import monetize.sdk.ad.core.Logger;
import monetize.sdk.ad.core.download.DownloadManager2;

/**
 * The SDK's entry: init once with the application context, then create one RewardedVideo per slot.
 */
public class Monetize {
    public static MonetizeConfig config;

    public static void init(Context context, MonetizeConfig config) {
        Monetize.config = config;
        Logger.debugEnabled = config.debug;
        // Stores the application context rather than the given one, so an activity passed to init
        // is not held by the singleton.
        DownloadManager2.INSTANCE.context = context.getApplicationContext();
    }

    /**
     * The ad shows its dialog over the given activity. init must have run first.
     */
    public static RewardedVideo getRewardedVideoInstance(Activity activity, int slotId) {
        // Reads config directly, so it depends on init having stored one.
        return new RewardedVideoAd(activity, config.appId, slotId, config.useTextureView);
    }
}
