/*
 * Robolectric tests of the GWADSDK_taptap ad plugin, driven the way its host would drive it.
 * Settings arrive as system properties named through BaseGameworksAdTemplate.key. One dynamic
 * proxy stands in for the host's preload, show and reward listeners and records every call as its
 * method name followed by its arguments. The tests compare those records with the test server's
 * events and read the main looper's schedule to check retry and reload timing.
 */
package com.brineria.gameworks_adsdk.gwadsdk_taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.tapdb.monetize.Monetize;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import app.rewardedvideo.RewardedVideoDialog;
import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class GWADSDK_taptapTest extends ServerTest {
    GWADSDK_taptap plugin = new GWADSDK_taptap();
    Object host;

    @Before
    public void setUp() {
        // System properties outlive a test in the same JVM, so all five settings are cleared
        // before this test sets its own.
        for (String key : new String[]{"appid", "video_scene", "inst_scene", "video_priority", "inst_priority"}) {
            System.clearProperty(BaseGameworksAdTemplate.key("taptap", key));
        }
        set("appid", "10001");
        set("video_scene", "1001");
        // The host's listeners: each call is recorded as "name [arguments]".
        host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IGameworksADPreloadListener.class,
                IGameworksADShowListener.class, IGameworksADRewardListener.class}, (proxy, method, args) -> {
            // Arrays.toString renders the arguments, giving records such as "onADClose [adClose]".
            calls.add(method.getName() + " " + Arrays.toString(args));
            return null;
        });
        plugin.setAdListener((IGameworksADShowListener) host);
        plugin.setAdRewardListener((IGameworksADRewardListener) host);
    }

    static void set(String key, String value) {
        System.setProperty(BaseGameworksAdTemplate.key("taptap", key), value);
    }

    /**
     * Counts exact matches only, so call must include the arguments.
     */
    long count(String call) {
        return calls.stream().filter(call::equals).count();
    }

    void preload() throws InterruptedException {
        plugin.initComponents(activity);
        plugin.preloadAd(activity, (IGameworksADPreloadListener) host);
        // Preload completes asynchronously, and availability of the video slot marks its end.
        await(plugin::isVideoAdAvaliable);
    }

    RewardedVideoDialog showVideo() {
        plugin.showAd(activity, "video");
        idleFor(0);
        RewardedVideoDialog dialog = (RewardedVideoDialog) ShadowDialog.getLatestDialog();
        // Playback is started by calling the surface callback directly.
        dialog.surfaceCreated(dialog.surfaceHolder);
        return dialog;
    }

    @Test
    public void initStopsOnAnEmptyOrZeroAppid() {
        // Clearing config first lets each attempt show that init left it unset.
        Monetize.config = null;
        for (String appid : new String[]{"", "0"}) {
            set("appid", appid);
            // An empty or "0" appid stops init before any config is created.
            plugin.initComponents(activity);
            assertNull(Monetize.config);
        }
        set("appid", "10001");
        // Test mode turns on debug; the app name comes out as "AppName", and texture view stays
        // off.
        plugin.enableTestMode();
        plugin.initComponents(activity);
        assertEquals("10001", Monetize.config.appId);
        assertEquals("AppName", Monetize.config.appName);
        assertTrue(Monetize.config.debug);
        assertFalse(Monetize.config.useTextureView);
    }

    @Test
    public void preloadLoadsBothSlotsAndReportsEach() throws Exception {
        set("inst_scene", "1002");
        // With both scenes set, preload requests video slot 1001 and inst slot 1002.
        preload();
        await(plugin::isInstAdAvaliable);
        assertEquals(2, count("onPreloadSuccess [taptap]"));
        assertEquals(2, count("onVideoADLoaded [taptap]"));
        assertEquals(1, count("onInstADLoaded [taptap]"));
        // Two retrieve requests, one per slot, carry the same device token.
        assertEquals(2, events("retrieve").size());
        // The first nine characters of each event come before its JSON body.
        assertEquals(new JSONObject(events("retrieve").get(0).substring(9)).getString("token"),
                new JSONObject(events("retrieve").get(1).substring(9)).getString("token"));
        // Video gets priority 10 when none is configured, while banner and unknown kinds get 0.
        assertEquals(10, plugin.getPriority("video"));
        assertEquals(0, plugin.getPriority("banner"));
        assertEquals(0, plugin.getPriority("other"));
    }

    @Test
    public void priorityOfOneOrLessLoadsNothing() throws Exception {
        set("inst_scene", "1002");
        set("video_priority", "1");
        set("inst_priority", "0");
        // Video priority 1 and inst priority 0 are both at or below the cut-off, so preload sends
        // nothing.
        plugin.initComponents(activity);
        plugin.preloadAd(activity, (IGameworksADPreloadListener) host);
        // The pause gives any background request time to reach the server before the events are
        // checked for emptiness.
        Thread.sleep(200);
        idleFor(0);
        assertTrue(server.events.isEmpty());
        assertFalse(plugin.isVideoAdAvaliable() || plugin.isInstAdAvaliable());
    }

    @Test
    public void showFailsUnlessInitialisedAndLoaded() throws Exception {
        // Before init, both kinds fail as not ready. Right after preloadAd, before loading ends,
        // video fails as not loaded.
        plugin.showAd(activity, "video");
        plugin.showAd(activity, "inst");
        plugin.initComponents(activity);
        plugin.preloadAd(activity, (IGameworksADPreloadListener) host);
        plugin.showAd(activity, "video");
        assertEquals(Arrays.asList("onShowFailed [fail, rewardad not ready]", "onShowFailed [fail, inst video not ready]",
                "onShowFailed [taptap, rewardad not loaded.]"), calls);
        // The load started above still completes.
        await(plugin::isVideoAdAvaliable);
    }

    @Test
    public void watchedToTheEndPaysTheRewardAndReloads() throws Exception {
        preload();
        RewardedVideoDialog dialog = showVideo();
        // Sixteen seconds is enough for the video to reach its end and show the close button.
        idleFor(16000);
        dialog.closeButton.performClick();
        idleFor(0);
        assertTrue(calls.containsAll(Arrays.asList("onShowSuccess [taptap]", "onADClose [adClose]", "onADRewardSuccess [taptap]")));
        // The reload, 5 s later, skips the slot while its ad is still valid.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(delay > 4900 && delay <= 5000);
    }

    @Test
    public void closedEarlyFailsTheRewardAndDestroyDropsTheSlots() throws Exception {
        preload();
        RewardedVideoDialog dialog = showVideo();
        // After 6 s, back is answered by a confirm alert, and its negative button leaves the video
        // early.
        idleFor(6000);
        dialog.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        // Leaving early reports a show failure carrying the plugin's early-exit message, plus a
        // reward failure.
        assertEquals(1, count("onShowFailed [taptap, 广告没播放完毕就退出，回调失败！]"));
        assertEquals(1, count("onADRewardFailed [fail, reward not complete]"));
        // Destroying the activity drops both slots, so showing video fails again as not ready.
        plugin.onActivityDestroy(activity);
        plugin.showAd(activity, "video");
        assertEquals(1, count("onShowFailed [fail, rewardad not ready]"));
    }

    @Test
    public void loadErrorsScheduleAtMostFiveReloads() throws Exception {
        set("video_scene", "9999");
        // Slot 9999 has no ad, so every load fails.
        plugin.initComponents(activity);
        plugin.preloadAd(activity, (IGameworksADPreloadListener) host);
        // Each failed load schedules the next one 5 s later, five times.
        for (int loads = 1; loads <= 5; loads++) {
            final int done = loads;
            // A scheduled time above 0 shows that a retry is pending.
            await(() -> events("retrieve").size() == done
                    && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
            idleFor(5000);
        }
        // After five retries none is scheduled: the extra sleep and 10 s of idle time add no
        // seventh request, leaving six in all.
        Thread.sleep(300);
        idleFor(10000);
        assertEquals(6, events("retrieve").size());
    }
}
