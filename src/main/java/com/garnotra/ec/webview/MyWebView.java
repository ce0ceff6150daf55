package com.garnotra.ec.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URISyntaxException;

/**
 * The shop's web view: reports scrolling, hands non-web links (intent:, tel:, mailto:, market:,
 * app schemes) to the apps that handle them, and carries the payment and app bridges for the pages.
 */
public class MyWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Opens a link that is not http(s) in the app that handles it. An intent: link whose app is
     * missing goes to its browser_fallback_url, or else to the app's store page.
     */
    public boolean handleUrlOverride(WebView view, String url) {
        Context context = getContext();
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }
                    if (intent.getPackage() == null) {
                        return true;
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                }
            } else if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("mailto:")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void openOnUiThread(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                handleUrlOverride(MyWebView.this, url);
            }
        });
    }

    /** KCP payment page: starts the card or bank app it names. */
    public class KcpPayApp {
        @JavascriptInterface
        public void launchMISP(String url) {
            openOnUiThread(url);
        }
    }

    /** KCP pin-number input: opens the pin app's link. */
    public class KcpPayPinInfo {
        @JavascriptInterface
        public void getPaypin(String url) {
            openOnUiThread(url);
        }
    }

    /** KCP pin-number result: returns to the link the pin app hands back. */
    public class KcpPayPinRet {
        @JavascriptInterface
        public void getConfirm(String url) {
            openOnUiThread(url);
        }
    }

    /** The shop pages' bridge to the app: opens a link outside the web view. */
    public class PlusAppBridge {
        @JavascriptInterface
        public void openExternal(String url) {
            openOnUiThread(url);
        }
    }
}
