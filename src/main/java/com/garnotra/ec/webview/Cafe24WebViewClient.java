package com.garnotra.ec.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The main web view's client: remembers the page being shown (shared by the SHARE button) and
 * whether a page is loading (the refresh button then stops it).
 */
public class Cafe24WebViewClient extends MyWebViewClient {

    private String currentPageUrl;

    private boolean loading;

    public Cafe24WebViewClient(Context context) {
        super(context);
    }

    public String getCurrentPageUrl() {
        return currentPageUrl;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loading = true;
        currentPageUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loading = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loading = false;
    }
}
