/*
 * Singleton that owns the SDK's cache folder and builds landing-page WebViews. init must run
 * before directory is read, because directory is null until then.
 */
package app.core;

import android.content.Context;

import com.tapdb.monetize.common.widget.JavaScriptBridgeWebView;

import java.io.File;

/**
 * The folder that holds the ads' downloaded video, image and icon files, and the source of the
 * landing page's WebView.
 */
public enum AssetCache {
    INSTANCE;

    /**
     * Volatile, so the folder set by init is seen by other threads that build cached file paths.
     */
    public volatile File directory;

    public void init(Context appContext) {
        File dir = new File(appContext.getCacheDir(), "tapdb_monetize");
        // The result of mkdirs is ignored, because a folder that already exists is fine.
        dir.mkdirs();
        directory = dir;
    }

    public JavaScriptBridgeWebView get(Context context) {
        return new JavaScriptBridgeWebView(context);
    }
}
