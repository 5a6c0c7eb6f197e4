/*
 * Public contract of one ad slot and its listener. The listener reports the load, the play, the
 * close with its reward outcome, and errors with a numeric code and a message.
 */
package com.tapdb.monetize;

/**
 * A rewarded or interstitial video ad slot. Load it, wait for onRewardedVideoLoaded, then show it.
 */
public interface RewardedVideo {
    void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener);

    boolean isLoaded();

    void load();

    void show();

    interface RewardedVideoListener {
        void onRewardedVideoLoaded();

        void onRewardedVideoPlayed();

        /**
         * @param rewarded true when the video was watched to its end before the close
         */
        void onRewardedVideoClosed(boolean rewarded);

        void onRewardedVideoError(int error, String message);
    }
}
