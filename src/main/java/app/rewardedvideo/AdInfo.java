/*
 * Turns one ad description JSON object into plain mutable holders: parse reads the top-level
 * fields, then the nested video, landingPage and conversion objects, copying each value into a new
 * AdInfo and its three nested info objects. Every lookup uses the throwing org.json getters, so a
 * missing key or wrong type aborts the whole parse with JSONException and no partial object is
 * returned.
 */
package app.rewardedvideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    public int sales;
    public int product;
    public String type;
    public long timeout;
    public VideoInfo video;
    public LandingPageInfo landingPage;
    public ConversionInfo conversion;

    public static AdInfo parse(JSONObject data) throws JSONException {

        AdInfo adInfo = new AdInfo();
        adInfo.sales = data.getInt("sales");
        adInfo.product = data.getInt("product");
        adInfo.type = data.getString("type");
        data.getBoolean("portrait");
        // Kept as read; RewardedVideoAd treats it as seconds and multiplies it by 1000 to get the
        // expiry time.
        adInfo.timeout = data.getLong("timeout");
        final JSONObject v = data.getJSONObject("video");

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.url = v.getString("url");
        videoInfo.width = v.getInt("width");
        videoInfo.height = v.getInt("height");
        videoInfo.duration = v.getLong("duration");
        videoInfo.minDuration = v.getLong("minDuration");
        adInfo.video = videoInfo;

        final JSONObject lp = data.getJSONObject("landingPage");
        LandingPageInfo landingPageInfo = new LandingPageInfo();
        landingPageInfo.html = lp.getString("html");
        landingPageInfo.bannerHtml = lp.getString("bannerHtml");
        landingPageInfo.imageUrl = lp.getString("imageUrl");
        landingPageInfo.iconUrl = lp.getString("iconUrl");
        adInfo.landingPage = landingPageInfo;

        final JSONObject cv = data.getJSONObject("conversion");
        ConversionInfo conversionInfo = new ConversionInfo();
        conversionInfo.apk = cv.getString("apk");
        conversionInfo.name = cv.getString("name");
        conversionInfo.bundle = cv.getString("bundle");
        conversionInfo.taptapScheme = cv.getString("taptapScheme");
        conversionInfo.taptapUrl = cv.getString("taptapUrl");
        conversionInfo.projectId = cv.getString("projectId");
        // Always exactly two entries: getInt(0) and getInt(1) throw if the array holds fewer than
        // two, and entries past index 1 are ignored, so [3, 7, 9] gives actions {3, 7}.
        conversionInfo.actions = new int[2];
        final JSONArray actions = cv.getJSONArray("actions");
        conversionInfo.actions[0] = actions.getInt(0);
        conversionInfo.actions[1] = actions.getInt(1);
        adInfo.conversion = conversionInfo;
        return adInfo;
    }


    /**
     * url starts as the remote address and is replaced with a local URL by RewardedVideoAd once
     * the asset is available.
     */
    public static class VideoInfo {
        public String url;
        public int width;
        public int height;
        public long duration;
        public long minDuration;
    }

    /**
     * html and bannerHtml are templates whose {{background}} and {{icon}} placeholders
     * RewardedVideoAd fills with the localized imageUrl and iconUrl.
     */
    public static class LandingPageInfo {
        public String html;
        public String bannerHtml;
        public String imageUrl;
        public String iconUrl;
    }

    public static class ConversionInfo {
        public String apk;
        public String name;
        public String bundle;
        public String extra;
        public String taptapScheme;
        public String taptapUrl;
        public String projectId;
        public int[] actions;
    }
}
