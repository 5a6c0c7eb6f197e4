/*
 * Runnable that reports an ad close, with whether the reward was earned, to the listener current
 * when it runs, doing nothing if none is set.
 */
package app.rewardedvideo;

public class ClosedNotifyTask implements Runnable {
    public final boolean rewarded;
    public final RewardedVideoAd rewardedVideo;

    @Override
    public void run() {
        if (rewardedVideo.rewardedVideoListener != null) {
            rewardedVideo.rewardedVideoListener.onRewardedVideoClosed(rewarded);
        }
    }

    public ClosedNotifyTask(RewardedVideoAd rewardedVideo, boolean rewarded) {
        this.rewardedVideo = rewardedVideo;
        this.rewarded = rewarded;
    }
}
