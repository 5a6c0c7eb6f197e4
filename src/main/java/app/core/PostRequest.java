/*
 * Runnable that performs one blocking JSON POST and reports to a ResponseHandler; it is run on an
 * executor such as UiHandler.executor(). run writes the body, then reads the whole answer as
 * UTF-8, taking the error stream for codes 400 and up. With a handler set, exactly one handler
 * method is called: onFailure when any step throws, otherwise onResponse with the status and body.
 * RewardUtils.track passes a null handler, so its requests are fire-and-forget.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import monetize.sdk.ad.core.Logger;

/**
 * POSTs a JSON body and hands the answer, or the failure, to its handler (none: the answer is
 * dropped).
 */
public class PostRequest implements Runnable {
    public final ResponseHandler handler;
    public final String url;
    public final String body;

    public PostRequest(ResponseHandler handler, String url, String body) {
        this.handler = handler;
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        int code;
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s both for connecting and for each read; a timeout throws and ends in onFailure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            code = connection.getResponseCode();
            // The error stream may be null; the loop then reads nothing and the body is empty,
            // e.g. onResponse(404, "").
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            answer = bytes.toString("UTF-8");
            connection.disconnect();
        } catch (Exception e) {
            // Logged even when a handler exists, so failures of handler-less requests still reach
            // the log.
            Logger.error("Post " + url + " failed " + e);
            if (handler != null) {
                handler.onFailure(e);
            }
            return;
        }
        // onResponse sits outside the try, so an exception thrown inside the handler is not turned
        // into onFailure.
        if (handler != null) {
            handler.onResponse(code, answer);
        }
    }

    public interface ResponseHandler {
        void onResponse(int code, String body);

        void onFailure(Exception e);
    }
}
