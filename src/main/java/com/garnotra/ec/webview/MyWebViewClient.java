package com.garnotra.ec.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) and about: pages in the web view and hands every other link to MyWebView.handleUrlOverride.
 */
public class MyWebViewClient extends WebViewClient {

    protected final Context context;

    public MyWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("about:")) {
            return false;
        }
        return ((MyWebView) view).handleUrlOverride(view, url);
    }
}
