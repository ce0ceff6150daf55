/*
 * Passes the chrome callbacks of the main web view and of every child window to the presenter's
 * web view view, so one client instance serves all windows. A page's new-window request gets a web
 * view that the view adds, and that window's client shows each loading URL in the popup title. The
 * file chooser keeps one pending callback on the presenter. A new request first answers the old
 * one with null, and the permission path ends either by opening the chooser or by answering null.
 */
package com.garnotra.ec.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.base.BaseActivity;

import com.garnotra.ec.webview.MyWebView;
import com.garnotra.ec.webview.MyWebViewClient;

/**
 * The main web view's chrome client: progress, new windows opened over the page, the pages'
 * alert and confirm dialogs, the file chooser (asking for the camera and storage permissions
 * first) and console lines for the debug console.
 */
public class MainChromeClient extends WebChromeClient {

    /**
     * Both must be granted before the chooser opens; one missing permission is enough to show the
     * permission dialog.
     */
    private static final String[] FILE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final MainPresenter presenter;

    public MainChromeClient(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress is the 0 to 100 value that WebView reports.
        presenter.getWebViewView().updateProgress(newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        final Cafe24WebViewView webViewView = presenter.getWebViewView();
        MyWebView newWebView = webViewView.addNewWebView();
        final TextView title = webViewView.getPopupTitleCurrentUrl();
        // Settings are applied before the client is set and before the transport hands the view to
        // WebView.
        webViewView.configureWebSettings(newWebView);
        newWebView.setWebViewClient(new MyWebViewClient(presenter.context) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                title.setText(url);
            }
        });
        // The same client handles the child's progress, dialogs, file chooser and any further
        // windows.
        newWebView.setWebChromeClient(this);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        // The transport must carry the new view before sendToTarget. Returning true tells WebView
        // that a window was created.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Removes the most recently added child window.
        presenter.getWebViewView().removeLastNewWebView();
    }

    // The view's showJsAlert is its one-button dialog and showJsConfirm its two-button one.
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        presenter.getWebViewView().showJsAlert(url, message, result);
        // Returning true tells WebView that the dialog is handled here. The view must then confirm
        // or cancel result, or the page's script stays blocked.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        presenter.getWebViewView().showJsConfirm(message, result);
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser can be pending, so an earlier callback is answered with null first.
        // WebView expects each callback to be answered once.
        if (presenter.fileChooserCallback != null) {
            presenter.fileChooserCallback.onReceiveValue(null);
        }
        presenter.fileChooserCallback = filePathCallback;

        final BaseActivity activity = (BaseActivity) presenter.context;
        // The loop stops at the first missing permission, shows the dialog once and returns. When
        // all are granted it falls through and opens the chooser.
        for (String permission : FILE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                presenter.getWebViewView().showPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is bound before requestPermissionsIfNeeded runs. On refusal
                        // it answers the pending callback with null and clears it, so the page can
                        // ask again.
                        activity.bindPermissionListener(new BaseActivity.PermissionListener() {
                            @Override
                            public void onPermissionResult(Boolean granted) {
                                if (granted) {
                                    presenter.openFileChooser();
                                } else if (presenter.fileChooserCallback != null) {
                                    presenter.fileChooserCallback.onReceiveValue(null);
                                    presenter.fileChooserCallback = null;
                                }
                            }
                        });
                        // When requestPermissionsIfNeeded returns true, the chooser opens here;
                        // otherwise opening it is left to the bound listener.
                        if (activity.requestPermissionsIfNeeded(FILE_PERMISSIONS)) {
                            presenter.openFileChooser();
                        }
                    }
                });
                // Returning true keeps the pending callback alive until the dialog path answers
                // it.
                return true;
            }
        }
        presenter.openFileChooser();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Lines are appended only while the session's console setting is on, formatted as level :
        // message (source:line), for example "ERROR : x is undefined (app.js:12)".
        if (((BaseActivity) presenter.context).getSession().isWebviewConsoleLogView()) {
            presenter.getWebViewView().appendConsoleLine(consoleMessage.messageLevel() + " : " + consoleMessage.message()
                    + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        }
        // The super result is returned, so the default console handling still runs.
        return super.onConsoleMessage(consoleMessage);
    }
}
