/*
 * Runnable posted by show that opens the ad dialog when a stored ad is still unexpired, otherwise
 * reports why it cannot: expired (17), still loading (32) or never loaded (33), with any exception
 * reported as 35.
 */
package app.rewardedvideo;

import app.core.AssetCache;
import monetize.base.util.text.Strings;

public class ShowVideoTask implements Runnable {
    public final RewardedVideoAd ad;

    @Override
    public void run() {
        try {
            if (ad.adInfo != null) {
                if (System.currentTimeMillis() <= ad.expireTime) {
                    // The dialog receives the ad itself as its reward host, together with the
                    // asset cache for this context.
                    ad.adView = new RewardedVideoDialog(ad.context, ad.appId, ad.deviceToken, ad.slotId, ad.adInfo, ad.useTextureView, ad.rewarded, AssetCache.INSTANCE.get(ad.context), ad);
                    ad.adView.show();
                    return;
                }
                ad.notifyError(17, "Current ad was invalided, please reload it.");
            } else if (ad.loading.get()) {
                ad.notifyError(32, "Advertisement is still loading.");
            } else {
                ad.notifyError(33, "Please load advertisement first.");
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Show rewarded video error "));
            ad.notifyError(35, e.getMessage());
        }
    }

    public ShowVideoTask(RewardedVideoAd ad) {
        this.ad = ad;
    }
}
