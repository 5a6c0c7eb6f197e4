/*
 * Adapts the TapDB Monetize rewarded-video service to the Gameworks ad template under the plugin
 * name "taptap". initComponents reads the app id from the base template's configuration and sets
 * up Monetize. preloadAd then builds one RewardedVideo for "inst" and one for "video" from their
 * scene IDs and attaches listeners. Those listeners pass load, close and error events to the
 * preload, show and reward listeners, and they schedule reloads through reloadAd. initComponents
 * must run before preloadAd and the show methods, because those depend on currentActivity and
 * isComponentsInitialized. Banner support is stubbed out.
 */
package com.brineria.gameworks_adsdk.gwadsdk_taptap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.tapdb.monetize.Monetize;
import com.tapdb.monetize.MonetizeConfig;
import com.tapdb.monetize.RewardedVideo;

/**
 * Interstitials are served as a second rewarded-video placement, so "inst" and "video" share the
 * same load, show and reload logic and differ only in their scene ID and callbacks.
 */
public class GWADSDK_taptap extends BaseGameworksAdTemplate implements IGameworksADTemplate{
    public static final String ADSRV_VERSION = "0.0.4";
    /**
     * Serves as the plugin name that keys every config lookup, and as the source tag passed to
     * most listener callbacks.
     */
    public static final String ADSRV_MARK = "taptap";

    /**
     * preloadAd builds ads from this field rather than from its own activity argument, so
     * initComponents must set it first.
     */
    Activity currentActivity;

    private IGameworksADPreloadListener preloadListener;
    private IGameworksADShowListener showListener;
    private IGameworksADRewardListener rewardListener;

    private RewardedVideo rewardedVideo;
    /**
     * Holds the interstitial placement, which is also a RewardedVideo; it stays null until
     * preloadAd builds it with a positive inst scene ID.
     */
    private RewardedVideo instAdVideo;

    private boolean isDebugMode = false;

    /**
     * Is set only after Monetize.init succeeds; while it is false, both availability checks return
     * false and both show methods report failure.
     */
    private boolean isComponentsInitialized = false;

    /**
     * Is one counter shared by both ad listeners: each load error uses one retry, and any
     * successful load resets it to 5. So five errors in a row with no load between them stop
     * error-driven reloads.
     */
    private int retryCount = 5;

    public GWADSDK_taptap(){

    }

    /**
     * 初始化广告控件
     * @param activity
     */
    @Override
    public synchronized void initComponents(Activity activity) {
        this.currentActivity = activity;
        String appid = getAppid(getPluginName());
        String appName = getAppName(activity);

        GLog.Log(String.format("GWADSDK_taptap::initComponents: Init taptap using appid:%s", appid));
        // Without a usable app id, Monetize is never initialised and isComponentsInitialized stays
        // false.
        if(TextUtils.isEmpty(appid) || TextUtils.equals(appid, "0")) return;

        // isDebugMode is read only here, so enableTestMode has an effect only when called before
        // initComponents.
        MonetizeConfig config = new MonetizeConfig.Builder()
                .appId(appid)
                .appName(appName)//游戏名称
                .useTextureView(false) //false == use SurfaceView
                .debug(isDebugMode)
                .build();

        // Passes the application context, so the Monetize setup is not tied to this activity's
        // lifetime.
        Monetize.init(currentActivity.getApplicationContext(), config);
        isComponentsInitialized = true;
    }

    @Override
    public boolean isInstAdAvaliable() { return isInstAdReady(); }

    @Override
    public boolean isVideoAdAvaliable() { return isVideoReady(); }

    /**
     * Looks up the label resource of the installed package. On any exception, for example a
     * missing label resource, it falls back to the literal "AppName".
     */
    private static synchronized String getAppName(Context context)
    {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "AppName";
    }

    @Override
    public int getPriority(String adType) {
        // Passes 10 as the second argument for "inst" and "video" and 0 for "banner"; any other
        // type gets priority 0.
        if(adType.equals("inst")) {
            return getInstAdPriority(getPluginName(), 10);
        }else if(adType.equals("video")){
            return getVideoAdPriority(getPluginName(), 10);
        }else if(adType.equals("banner")){
            return getBannerAdPriority(getPluginName(), 0);
        }

        return 0;
    }

    @Override
    public void enableTestMode() {
        isDebugMode = true;
    }

    /**
     * Maps non-numeric, null or empty scene IDs to 0. preloadAd treats 0 as "no placement", so for
     * example "abc" skips that ad type.
     */
    private static int IntParse(String strVal){
        try{
            return Integer.parseInt(strVal);
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * 预加载广告数据
     * @param activity
     * @param listener
     */
    @Override
    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        // The listener is replaced before the checks below, so even an early return leaves the new
        // listener in place for later callbacks.
        preloadListener = listener;
        String appid = getAppid(getPluginName());
        if(TextUtils.isEmpty(appid) || TextUtils.equals(appid, "null")) {
            GLog.LogWarning("GWADSDK_taptap::preloadAd: appid is null.Exit");
            return;
        }
        // A type loads only if its priority is above 1. For example, inst 10 and video 0 builds
        // only instAdVideo, and both at 1 or less builds nothing.
        if(getPriority("inst") <= 1 && getPriority("video") <= 1) return;

        int InstAdID = IntParse(getInstSceneID(getPluginName()));
        int RewardAdID = IntParse(getVideoSceneID(getPluginName()));

        if(getPriority("inst") > 1 && InstAdID > 0) {
            instAdVideo = Monetize.getRewardedVideoInstance(currentActivity, InstAdID);
            instAdVideo.setRewardedVideoListener(new RewardedVideo.RewardedVideoListener() {
                @Override
                public void onRewardedVideoLoaded() {
                    //表示可以播放广告
                    GLog.LogWarning("GWADSDK_taptap::缓存成功,有可播放的广告");

                    // One inst load reports three events: preload success, video loaded and inst
                    // loaded.
                    if(preloadListener != null) {
                        preloadListener.onPreloadSuccess(ADSRV_MARK);
                        preloadListener.onVideoADLoaded(ADSRV_MARK);
                        preloadListener.onInstADLoaded(ADSRV_MARK);
                    }

                    // Restores the shared retry budget for both placements, not just this one.
                    retryCount = 5;
                }

                @Override
                public void onRewardedVideoPlayed() {
                }

                @Override
                public void onRewardedVideoClosed(boolean rewarded) {
                    // This branch reports show success and close but gives no reward callback;
                    // only a non-rewarded close reports failure.
                    if(rewarded) {
                        if (showListener != null) showListener.onShowSuccess(ADSRV_MARK);
                        if (showListener != null) showListener.onADClose(ADSRV_MARK);
                    }
                    else {
                        //回调失败
                        if(showListener != null)
                            showListener.onShowFailed(ADSRV_MARK, "广告没播放完毕就退出，回调失败！");
                    }

                    //播放结束后重新加载视频
                    reloadAd(currentActivity);
                }

                @Override
                public void onRewardedVideoError(int error, String message) {
                    // The code is logged in hex, so error 32 appears as 0x20 followed by the text
                    // from getErrorMessage.
                    GLog.LogError(String.format("GWADSDK_taptap onRewardedVideoError 0x%x, %s", error, getErrorMessage(error)));
                    // Once retryCount reaches 0, errors are only logged; loading resumes only
                    // after a close or a new preloadAd.
                    if(retryCount > 0) {
                        retryCount --;
                        reloadAd(currentActivity);
                    }
                }
            });
            instAdVideo.load();
        }

        if(getPriority("video") > 1 && RewardAdID > 0) {
            rewardedVideo = Monetize.getRewardedVideoInstance(currentActivity, RewardAdID);
            rewardedVideo.setRewardedVideoListener(new RewardedVideo.RewardedVideoListener() {
                @Override
                public void onRewardedVideoLoaded() {
                    //表示可以播放广告
                    GLog.LogWarning("GWADSDK_taptap::缓存成功,有可播放的广告");

                    if(preloadListener != null) {
                        preloadListener.onPreloadSuccess(ADSRV_MARK);
                        preloadListener.onVideoADLoaded(ADSRV_MARK);
                    }

                    retryCount = 5;
                }

                @Override
                public void onRewardedVideoPlayed() {
                }

                @Override
                public void onRewardedVideoClosed(boolean rewarded) {
                    if(rewarded) {
                        if (showListener != null) showListener.onShowSuccess(ADSRV_MARK);
                        if (showListener != null) showListener.onADClose("adClose");

                        // The reward callback fires after the show callbacks, and only when the
                        // SDK reports the video as rewarded.
                        if (rewardListener != null)
                            rewardListener.onADRewardSuccess(ADSRV_MARK);
                    }
                    else{
                        //回调失败
                        if(showListener != null)
                            showListener.onShowFailed(ADSRV_MARK, "广告没播放完毕就退出，回调失败！");

                        if(rewardListener != null)
                            rewardListener.onADRewardFailed("fail", "reward not complete");
                    }

                    //播放结束后重新加载视频
                    reloadAd(currentActivity);
                }

                @Override
                public void onRewardedVideoError(int error, String message) {
                    GLog.LogError(String.format("GWADSDK_taptap onRewardedVideoError 0x%x, %s", error, getErrorMessage(error)));
                    if(retryCount > 0) {
                        retryCount --;
                        reloadAd(currentActivity);
                    }
                }
            });
            // Loading starts at once; readiness is checked later through isLoaded rather than
            // tracked in a flag.
            rewardedVideo.load();
        }
    }

    /**
     * Appends the description directly after the number with no separator. For example, 33 gives
     * the prefix plus "33尚未加载广告", and unlisted codes get only the prefix and number.
     */
    private static String getErrorMessage(int error){
        StringBuilder sb = new StringBuilder();
        sb.append("TAPDB广告返回了一个错误，错误代码 " + error);
        switch (error){
            case 17:
                sb.append("无效广告");
                break;
            case 32:
                sb.append("仍在加载中");
                break;
            case 33:
                sb.append("尚未加载广告");
                break;
            case 35:
                sb.append("内部错误");
                break;
            case 48:
                sb.append("缺少权限");
                break;
        }
        return sb.toString();
    }

    /**
     * Returns false before initialisation or preloading, and after onActivityDestroy, without
     * asking the SDK.
     */
    private boolean isInstAdReady(){
        if(!isComponentsInitialized || instAdVideo == null) return false;

        return instAdVideo.isLoaded();
    }

    private boolean isVideoReady(){
        if(!isComponentsInitialized || rewardedVideo == null) return false;

        return rewardedVideo.isLoaded();
    }

    @Override
    public void showBanner(Activity activity) {

    }

    @Override
    public void hideBanner(Activity activity) {

    }

    @Override
    public void reloadAd(Activity activity){
        // The app id, scene IDs and loaded state are all read when the delayed action runs, not
        // when reloadAd is called. A placement cleared by onActivityDestroy in the meantime is
        // skipped.
        RunDelayAction(5000, new Runnable() {
            @Override
            public void run() {
                String appid = getAppid(getPluginName());
                if(TextUtils.isEmpty(appid) || TextUtils.equals(appid, "null")) return;
                String sceneid = getVideoSceneID(getPluginName());
                // Both placements are checked whichever one triggered the reload. Only one that
                // has an instance, a scene ID other than empty, "null" or "0", and no loaded ad
                // gets load() again.
                if(rewardedVideo != null
                        && !TextUtils.isEmpty(sceneid)
                        && !TextUtils.equals(sceneid, "null")
                        && !TextUtils.equals(sceneid, "0")
                        && !rewardedVideo.isLoaded()) {
                    rewardedVideo.load();
                }

                sceneid = getInstSceneID(getPluginName());
                if(instAdVideo != null
                        && !TextUtils.isEmpty(sceneid)
                        && !TextUtils.equals(sceneid, "null")
                        && !TextUtils.equals(sceneid, "0")
                        && !instAdVideo.isLoaded()) {
                    instAdVideo.load();
                }
            }
        });
    }

    /**
     * 显示广告
     * @param activity
     * @param aType 广告类型："inst" 或 "video"
     */
    @Override
    public void showAd(Activity activity, String aType) {
        // Any type other than "inst" or "video" is ignored without notifying the show listener.
        if(aType.equals("inst")){
            showInstAd(activity);
        }else if(aType.equals("video"))
            showVideoAd(activity);
    }

    @Override
    public void showInstAd(Activity activity) {
        // The missing-instance check runs on the calling thread; the loaded check is deferred to
        // the UI thread.
        if(!isComponentsInitialized || instAdVideo == null){
            if(showListener != null)
                showListener.onShowFailed("fail", "inst video not ready");

            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked again right before show(), so a load that finished or
                // expired after the caller's availability check is still handled.
                if(instAdVideo.isLoaded()){
                    instAdVideo.show();
                }else{
                    if(showListener != null)
                        showListener.onShowFailed(ADSRV_MARK, "inst video not loaded.");
                }
            }
        });
    }

    @Override
    public void showVideoAd(Activity activity) {
        // Mirrors showInstAd for the rewarded placement. Reward results arrive later through the
        // close callback set up in preloadAd, not from here.
        if(!isComponentsInitialized || rewardedVideo == null){
            if(showListener != null)
                showListener.onShowFailed("fail", "rewardad not ready");

            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rewardedVideo.isLoaded()){
                    rewardedVideo.show();
                }else{
                    if(showListener != null)
                        showListener.onShowFailed(ADSRV_MARK, "rewardad not loaded.");
                }
            }
        });
    }

    @Override
    public void reloadBanner(Activity activity) {

    }

    @Override
    public boolean isBannerAdAvaliable() {
        // Banners are never available, matching the empty banner methods.
        return false;
    }

    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        showListener = listener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }

    @Override
    public void setBannerListener(IGameworksADBannerListener listener) {

    }

    @Override
    public void setBannerLayoutGravity(int gravity) {

    }

    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener listener) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // After this, the availability checks return false and the show methods report "not ready"
        // until preloadAd builds new instances; pending delayed reloads skip the null placements.
        instAdVideo = null;
        rewardedVideo = null;
    }

    @Override
    public String getPluginName() { return ADSRV_MARK; }

    @Override
    public String getVersionCode() { return ADSRV_VERSION; }

}
