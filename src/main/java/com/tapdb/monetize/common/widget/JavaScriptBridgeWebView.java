/*
 * WebView set up once in its constructor, so every instance AssetCache.get returns has the same
 * settings.
 */
package com.tapdb.monetize.common.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The landing page's WebView. JavaScript and new windows are on, so the page's window.open reaches
 * the WebChromeClient's onCreateWindow; file access is on for the cached assets.
 */
public class JavaScriptBridgeWebView extends WebView {

    public JavaScriptBridgeWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
    }
}
