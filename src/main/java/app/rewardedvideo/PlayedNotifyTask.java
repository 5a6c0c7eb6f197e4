/*
 * Runnable that tells the ad's listener, read when it runs and skipped when null, that the video
 * was played.
 */
package app.rewardedvideo;

public class PlayedNotifyTask implements Runnable {
    public final RewardedVideoAd rewardedVideo;

    @Override
    public void run() {
        if (rewardedVideo.rewardedVideoListener != null) {
            rewardedVideo.rewardedVideoListener.onRewardedVideoPlayed();
        }
    }

    public PlayedNotifyTask(RewardedVideoAd rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }
}
