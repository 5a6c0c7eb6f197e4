/*
 * Adapts PostRequest's callbacks to a ResultCallback<AdInfo>, so each request ends in a single
 * onSuccess or onError.
 */
package app.rewardedvideo;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PostRequest;

/**
 * Turns the retrieve call's answer, {"data": ad}, into an AdInfo. An HTTP error, an I/O failure or
 * an ad that doesn't parse goes to onError.
 */
public class AdResponseHandler implements PostRequest.ResponseHandler {
    public final ResultCallback<AdInfo> callback;

    public AdResponseHandler(ResultCallback<AdInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(int code, String body) {
        // Only status 200 counts. Any other status, e.g. 204 or 302, becomes an error that carries
        // the code and the raw body.
        if (code != 200) {
            callback.onError("HTTP " + code + " " + body);
            return;
        }
        AdInfo adInfo;
        try {
            // A missing data key, a body that is not JSON, or a JSONException from parsing becomes
            // onError with the exception's message.
            adInfo = AdInfo.parse(new JSONObject(body).getJSONObject("data"));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onSuccess(adInfo);
    }

    @Override
    public void onFailure(Exception e) {
        callback.onError(e.toString());
    }
}
