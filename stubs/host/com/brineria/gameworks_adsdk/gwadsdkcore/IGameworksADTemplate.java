// Stand-in for the game's ad framework: the interface every ad plug-in implements.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

public interface IGameworksADTemplate {
    void initComponents(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    int getPriority(String adType);

    void enableTestMode();

    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void reloadAd(Activity activity);

    void showAd(Activity activity, String aType);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void reloadBanner(Activity activity);

    boolean isBannerAdAvaliable();

    void setAdListener(IGameworksADShowListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);

    void setBannerListener(IGameworksADBannerListener listener);

    void setBannerLayoutGravity(int gravity);

    void setAdEventTrackListener(IGameworksAdEventTrackListener listener);

    void onActivityResume(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    String getPluginName();

    String getVersionCode();
}
