/*
 * Drives a single rewarded video ad through load, cache and show. load marks the ad loading,
 * resolves the device token and sends a retrieve request on UiHandler's executor; a successful
 * response goes to cacheAd, which localizes the asset URLs, fills the landing page templates,
 * stores the ad with an expiry time and clears the loading flag. Failures at any step go through
 * failLoading, which clears the ad and the flag. Listener callbacks are mostly posted to
 * UiHandler's main handler, and show posts a ShowVideoTask that checks the stored state before
 * opening the dialog.
 */
package app.rewardedvideo;

import android.content.Context;

import com.tapdb.monetize.RewardedVideo;
import com.tapdb.monetize.common.widget.JavaScriptBridgeWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AssetCache;
import app.core.PostRequest;
import app.core.UiHandler;
import app.core.model.DeviceInfo;
import monetize.base.util.text.Strings;
import monetize.sdk.ad.core.Logger;
import monetize.sdk.ad.core.RewardUtils;

public class RewardedVideoAd implements RewardedVideo, RewardedVideoDialog.RewardHost {
    public Context context;
    public String appId;
    public String deviceToken;
    public int slotId;
    public boolean useTextureView;
    /**
     * True from the start of load until cacheAd or failLoading ends it; while true, load and show
     * refuse with code 32.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    public RewardedVideoDialog adView;
    public JavaScriptBridgeWebView webView;
    public AtomicBoolean showing = new AtomicBoolean(false);
    public RewardedVideo.RewardedVideoListener rewardedVideoListener;
    public AdInfo adInfo;
    /**
     * Absolute wall-clock milliseconds; reset to zero by load, so isLoaded and ShowVideoTask fail
     * once the current time passes it.
     */
    public long expireTime;
    /**
     * True when the retrieved ad's type is exactly "rewarded"; handed to the dialog by
     * ShowVideoTask.
     */
    public boolean rewarded;

    public RewardedVideoAd(Context context, String appId, int slotId, boolean useTextureView) {
        this.context = context;
        this.appId = appId;
        this.slotId = slotId;
        this.useTextureView = useTextureView;
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        this.rewardedVideoListener = rewardedVideoListener;
    }

    @Override
    public boolean isLoaded() {
        // All three must hold: unexpired, no load in progress, an ad stored. Because load clears
        // adInfo, a reload in progress makes this false even for a previously valid ad.
        return System.currentTimeMillis() <= expireTime && !loading.get() && adInfo != null;
    }

    /**
     * Clears the ad before the loading flag so no caller sees a finished load holding stale data;
     * the error reaches the listener through a posted task.
     */
    public static void failLoading(RewardedVideoAd ad, int errorCode, String description) {
        ad.adInfo = null;
        ad.loading.set(false);
        ad.notifyError(errorCode, description);
    }

    @Override
    public synchronized void load() {
        if (loading.get()) {
            if (rewardedVideoListener != null) {
                // This busy error is delivered directly on the calling thread, unlike the posted
                // errors elsewhere.
                rewardedVideoListener.onRewardedVideoError(32, "Advertisement is still loading.");
            }
            return;
        }
        loading.set(true);
        // Resetting here makes isLoaded false and ShowVideoTask report "still loading" until the
        // new ad is cached.
        adInfo = null;
        expireTime = 0;
        UiHandler.executor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is looked up once and reused; a null DeviceInfo yields an empty
                    // string, while an exception is swallowed and leaves it null so the next load
                    // tries again.
                    if (deviceToken == null) {
                        DeviceInfo d = RewardUtils.deviceInfo(context);
                        deviceToken = d != null ? d.token : "";
                    }
                } catch (Exception e) {
                }
                ResultCallback<AdInfo> callback = new ResultCallback<AdInfo>() {
                    @Override
                    public void onSuccess(AdInfo adInfo) {
                        cacheAd(adInfo);
                        // Runs after cacheAd has only queued its work, so this may be set before
                        // or after the ad is stored.
                        rewarded = adInfo.type.equals("rewarded");
                    }

                    @Override
                    public void onError(String s) {
                        Logger.error("Retrieve ad error " + s);
                        failLoading(RewardedVideoAd.this, 35, s);
                    }
                };
                JSONObject params = RewardUtils.baseParams(context, deviceToken);
                // A failure here is only logged; the request is still sent without these fields.
                try {
                    params.put("appId", appId);
                    params.put("slotId", slotId);
                } catch (JSONException e) {
                    Logger.error(Strings.builder("Put appid parameters failed + ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
                String url = RewardUtils.apiBase() + "v4/sales/retrieve/game/rewarded";
                // AdResponseHandler turns the response into onSuccess or onError on the callback
                // above.
                UiHandler.executor().execute(new PostRequest(new AdResponseHandler(callback), url, params.toString()));
            }
        });
    }

    @Override
    public void show() {
        UiHandler.mainHandler().post(new ShowVideoTask(this));
    }

    public final void cacheAd(final AdInfo adInfo) {
        UiHandler.executor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetCache.INSTANCE.init(context.getApplicationContext());
                    // All three assets must be available; if any is not, the ad is dropped with
                    // code 35.
                    if (RewardUtils.isAvailable(adInfo.video.url)
                            && RewardUtils.isAvailable(adInfo.landingPage.imageUrl)
                            && RewardUtils.isAvailable(adInfo.landingPage.iconUrl)) {
                        adInfo.video.url = RewardUtils.toLocalUrl(adInfo.video.url);
                        adInfo.landingPage.imageUrl = RewardUtils.toLocalUrl(adInfo.landingPage.imageUrl);
                        adInfo.landingPage.iconUrl = RewardUtils.toLocalUrl(adInfo.landingPage.iconUrl);
                        // URLs are localized first so the filled templates embed the local paths.
                        adInfo.landingPage.html = fillTemplate(adInfo.landingPage.html, adInfo.landingPage.imageUrl, adInfo.landingPage.iconUrl);
                        adInfo.landingPage.bannerHtml = fillTemplate(adInfo.landingPage.bannerHtml, adInfo.landingPage.imageUrl, adInfo.landingPage.iconUrl);
                        RewardedVideoAd.this.adInfo = adInfo;
                        // timeout is in seconds: a timeout of 1800 sets the expiry to now plus
                        // 1,800,000 ms.
                        RewardedVideoAd.this.expireTime = adInfo.timeout * 1000 + System.currentTimeMillis();
                        // Cleared only after adInfo and expireTime are set, so isLoaded never sees
                        // a finished load with missing fields.
                        RewardedVideoAd.this.loading.set(false);
                        notifyLoaded();
                    } else {
                        failLoading(RewardedVideoAd.this, 35, "Cache ad error");
                    }
                } catch (Exception e) {
                    Strings.logError(e, Strings.builder("Finish loading error "));
                    failLoading(RewardedVideoAd.this, 35, e.getMessage());
                }
            }
        });
    }

    /**
     * String.replace substitutes every literal occurrence, so "<img src={{icon}}>{{icon}}" with
     * icon "a" gives "<img src=a>a".
     */
    public final String fillTemplate(String html, String backgroundUrl, String iconUrl) {
        return html
                .replace("{{background}}", backgroundUrl)
                .replace("{{icon}}", iconUrl);
    }

    public final void notifyLoaded() {
        UiHandler.mainHandler().post(new LoadedNotifyTask(this));
    }

    public final void notifyError(final int errorCode, final String description) {
        UiHandler.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so one cleared after posting receives
                // nothing.
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoError(errorCode, description);
                }
            }
        });
    }
}
