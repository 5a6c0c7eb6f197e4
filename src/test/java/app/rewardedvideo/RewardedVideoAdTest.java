/*
 * Robolectric tests of RewardedVideoAd loading and showing against the test server's ad table. ad
 * initialises Monetize with appId 10001 and texture view on, fetches the instance for a slot and
 * attaches the shared listener. That listener's calls are compared as strings such as "loaded" or
 * "error 35 ...". brokenAd derives failing slots from ad 1001, so each error path can be reached
 * with otherwise valid data.
 */
package app.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapdb.monetize.Monetize;
import com.tapdb.monetize.MonetizeConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.core.AssetCache;
import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest extends ServerTest {

    RewardedVideoAd ad(int slotId) {
        // Monetize.init runs on every call, so each ad is created under this test's config.
        Monetize.init(activity, new MonetizeConfig.Builder().appId("10001").useTextureView(true).build());
        RewardedVideoAd ad = (RewardedVideoAd) Monetize.getRewardedVideoInstance(activity, slotId);
        ad.setRewardedVideoListener(listener);
        return ad;
    }

    /** Slot 2000 + n: a copy of the rewarded ad with one change. */
    int brokenAd(int n, String key, Object value) throws Exception {
        // Copying through toString gives an independent JSONObject, so edits leave ad 1001 intact
        // for other slots.
        JSONObject ad = new JSONObject(server.ads.getJSONObject("1001").toString());
        // A null value drops a top-level key; otherwise the key inside "video" is replaced. For
        // example, brokenAd(1, "portrait", null) yields slot 2001 without "portrait", and
        // brokenAd(2, "url", ...) yields slot 2002, whose video URL points at a missing file.
        if (value == null) {
            ad.remove(key);
        } else {
            ad.getJSONObject("video").put(key, value);
        }
        server.ads.put(String.valueOf(2000 + n), ad);
        return 2000 + n;
    }

    @Test
    public void loadCachesTheAdAndShowOpensTheDialog() throws Exception {
        RewardedVideoAd ad = ad(1001);
        assertTrue(ad.useTextureView);
        ad.load();
        await(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("loaded"), calls);
        // rewarded comes from the ad data; slot 1001 is a rewarded ad.
        assertTrue(ad.isLoaded() && ad.rewarded);
        String request = events("retrieve").get(0);
        assertTrue(request, request.contains("\"appId\":\"10001\"") && request.contains("\"slotId\":1001")
                && request.contains("\"token\":\"" + ad.deviceToken + "\"") && !ad.deviceToken.isEmpty());
        // After loading, video.url names the cached local copy, 24 bytes long, inside the asset
        // cache directory rather than the server URL.
        File video = new File(ad.adInfo.video.url);
        assertEquals(AssetCache.INSTANCE.directory, video.getParentFile());
        assertEquals(24, video.length());
        assertTrue(ad.adInfo.landingPage.html.contains("url(" + ad.adInfo.landingPage.imageUrl + ")"));
        assertTrue(ad.adInfo.landingPage.bannerHtml.contains("src=\"" + ad.adInfo.landingPage.iconUrl + "\""));

        // Showing reports "played" and opens a dialog that inherits the texture-view setting and
        // allows skipping.
        ad.show();
        idleFor(0);
        RewardedVideoDialog dialog = (RewardedVideoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.useTextureView && dialog.skipAllowed);
        assertEquals(Arrays.asList("loaded", "played"), calls);
    }

    @Test
    public void aSecondLoadWhileLoadingFailsAtOnce() throws Exception {
        RewardedVideoAd ad = ad(1001);
        ad.load();
        // The second call fails synchronously with error 32, while the first load continues and
        // still completes.
        ad.load();
        assertEquals(Collections.singletonList("error 32 Advertisement is still loading."), calls);
        await(ad::isLoaded);
    }

    @Test
    public void loadFailuresReport35AndClearLoading() throws Exception {
        // Three failure causes: an unknown slot, an ad without "portrait", and a video that cannot
        // be fetched. Each must report error 35 and reset loading, loaded and adInfo.
        int[] slots = {9999, brokenAd(1, "portrait", null), brokenAd(2, "url", server.base() + "files/missing.mp4")};
        for (int slot : slots) {
            RewardedVideoAd ad = ad(slot);
            // calls is shared across iterations, so it is cleared to make calls.get(0) this slot's
            // result.
            calls.clear();
            ad.load();
            await(() -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("error 35 "));
            assertFalse(ad.loading.get() || ad.isLoaded());
            assertNull(ad.adInfo);
        }
        // Only the last slot, the missing video, is checked for its exact message.
        assertEquals("error 35 Cache ad error", calls.get(0));
    }

    @Test
    public void showReportsWhyItCannot() throws Exception {
        RewardedVideoAd ad = ad(1001);
        ad.show();
        idleFor(0);
        ad.load();
        ad.show();
        idleFor(0);
        await(ad::isLoaded);
        // An expiry 1 ms in the past makes the loaded ad invalid, so show reports error 17 instead
        // of opening a dialog.
        ad.expireTime = System.currentTimeMillis() - 1;
        ad.show();
        idleFor(0);
        assertEquals(Arrays.asList("error 33 Please load advertisement first.", "error 32 Advertisement is still loading.",
                "loaded", "error 17 Current ad was invalided, please reload it."), calls);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
