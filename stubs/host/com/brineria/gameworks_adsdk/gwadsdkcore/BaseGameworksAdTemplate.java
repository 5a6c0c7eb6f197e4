// Stand-in for the game's ad framework that loads the ad plug-ins (not part of this SDK).
// Its per-plug-in configuration comes from Java system properties named
// gwadsdk.<plugin>.appid, .inst_priority, .video_priority, .banner_priority, .inst_scene, .video_scene.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.os.Handler;
import android.os.Looper;

public abstract class BaseGameworksAdTemplate {

    public static String key(String pluginName, String name) {
        return "gwadsdk." + pluginName + "." + name;
    }

    public String getAppid(String pluginName) {
        return System.getProperty(key(pluginName, "appid"));
    }

    public int getInstAdPriority(String pluginName, int defaultPriority) {
        return Integer.getInteger(key(pluginName, "inst_priority"), defaultPriority);
    }

    public int getVideoAdPriority(String pluginName, int defaultPriority) {
        return Integer.getInteger(key(pluginName, "video_priority"), defaultPriority);
    }

    public int getBannerAdPriority(String pluginName, int defaultPriority) {
        return Integer.getInteger(key(pluginName, "banner_priority"), defaultPriority);
    }

    public String getInstSceneID(String pluginName) {
        return System.getProperty(key(pluginName, "inst_scene"));
    }

    public String getVideoSceneID(String pluginName) {
        return System.getProperty(key(pluginName, "video_scene"));
    }

    /**
     * Runs the action on the main thread after the delay.
     */
    public void RunDelayAction(long delayMillis, Runnable action) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }
}
