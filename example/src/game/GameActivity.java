/*
 * Hosts the ad plug-in in an activity and drives one rewarded video. onCreate registers show and
 * reward listeners that log each callback, initialises the plug-in, then starts a preload. The
 * preload's video-loaded callback shows the video at most once. The public shown and rewarded
 * flags are the state a test reads: shown keeps later load callbacks from showing a second ad, and
 * rewarded records that the reward callback fired.
 */
package game;

import android.app.Activity;
import android.os.Bundle;

import com.brineria.gameworks_adsdk.gwadsdk_taptap.GWADSDK_taptap;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;

/**
 * The game, as the ad framework runs it: it loads the plug-in, prints each callback and shows the
 * rewarded video once it has loaded.
 */
public class GameActivity extends Activity {
    /**
     * Created with the activity, so every listener below is attached to this one instance.
     */
    public final GWADSDK_taptap plugin = new GWADSDK_taptap();
    /**
     * Set just before showAd is called, so a repeated onVideoADLoaded cannot start the video
     * twice.
     */
    public boolean shown;
    /**
     * Read by GameExample after the close tap; it stays false unless onADRewardSuccess runs.
     */
    public boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin.setAdListener(new IGameworksADShowListener() {
            @Override
            public void onShowSuccess(String plugin) {
                print("onShowSuccess " + plugin);
            }

            @Override
            public void onADClose(String plugin) {
                print("onADClose " + plugin);
            }

            @Override
            public void onShowFailed(String plugin, String message) {
                print("onShowFailed " + plugin + " " + message);
            }
        });
        plugin.setAdRewardListener(new IGameworksADRewardListener() {
            @Override
            public void onADRewardSuccess(String plugin) {
                rewarded = true;
                print("onADRewardSuccess " + plugin);
            }

            @Override
            public void onADRewardFailed(String code, String message) {
                print("onADRewardFailed " + code + " " + message);
            }
        });
        // Init comes after both listeners are set and before preloadAd; the preload listener
        // passed next is what leads to the show.
        plugin.initComponents(this);
        plugin.preloadAd(this, new IGameworksADPreloadListener() {
            @Override
            public void onPreloadSuccess(String plugin) {
                print("onPreloadSuccess " + plugin);
            }

            @Override
            public void onVideoADLoaded(String name) {
                print("onVideoADLoaded " + name);
                // Both checks must hold. For example, a second onVideoADLoaded after the video was
                // shown finds shown true and only logs, and a load while the plug-in reports no
                // video available also only logs.
                if (!shown && plugin.isVideoAdAvaliable()) {
                    shown = true;
                    plugin.showAd(GameActivity.this, "video");
                }
            }

            @Override
            public void onInstADLoaded(String plugin) {
                print("onInstADLoaded " + plugin);
            }
        });
    }

    /**
     * Writes to standard output with a [game] prefix, which separates the activity's lines from
     * other output in a test run.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
