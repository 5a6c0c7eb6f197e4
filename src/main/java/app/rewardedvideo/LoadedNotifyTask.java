/*
 * Runnable posted by notifyLoaded that tells the ad's listener, read at run time and skipped when
 * null, that loading finished.
 */
package app.rewardedvideo;

public class LoadedNotifyTask implements Runnable {
    public final RewardedVideoAd rewardedVideoAd;

    @Override
    public void run() {
        if (rewardedVideoAd.rewardedVideoListener != null) {
            rewardedVideoAd.rewardedVideoListener.onRewardedVideoLoaded();
        }
    }

    public LoadedNotifyTask(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }
}
