/*
 * Hosts the main shop web view and routes activity events to it and to MainPresenter.
 * createPresenter looks up the Cafe24WebViewView, builds the presenter from the session and the
 * intent extras, and applies the status-bar style. Most other methods read webView or presenter,
 * so they assume createPresenter has already run. Results from other screens are dispatched by
 * request code to reload URLs, refresh the bottom-menu push icon or toggle the debug console.
 * Lifecycle callbacks register and unregister the download receiver and pause or resume the
 * visible WebView by reflection, while the two callback-setup methods give the base class's login,
 * push and push-box callbacks their handlers.
 */
package com.garnotra.ec.main;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;

import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.fcm.FcmConfig;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.webview.MyWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in createPresenter and null until then, which is why invokeWebViewMethod checks for
     * null before using it.
     */
    private Cafe24WebViewView webView;
    private MainPresenter presenter;

    /**
     * Returns the web view field unchanged; invokeWebViewMethod reads the view through this method
     * for every access, so a null result skips the reflective call entirely.
     */
    public Cafe24WebViewView getWebViewView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        createPresenter();
    }

    /**
     * Must run after the content view that holds web_view is set, since findViewById would
     * otherwise return null; the launching intent's extras may be null and are passed to
     * presenter.onCreate as they are.
     */
    public void createPresenter() {
        webView = findViewById(R.id.web_view);
        presenter = new MainPresenter(this, getSession(), webView);
        presenter.onCreate(getIntent().getExtras());
        setStatusBarStyle(getSession().isScrollTransparent(), getSession().getStatusbarBackgroundColor(),getSession().getStatusbarTextColor());
    }

    @Override
    protected void onViewClicked(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code; any code not listed falls through to BaseActivity.
        switch (requestCode) {
            case 1:
                presenter.onFileChooserResult(resultCode, data);
                break;
            case 4:
                // The push icon is refreshed from the app status before any returned URL is
                // handled.
                webView.setBottomMenuPushIcon(getSession().getAppStatus());
                String returnUrl = null;
                if (data != null && data.getExtras() != null) {
                    returnUrl = data.getExtras().getString("RETURN_URL");
                    if (returnUrl != null) {
                        // A returned coupon-scheme URL is not loaded here but forwarded to
                        // SettingActivity as a SCHEME call; REORDER_TO_FRONT reuses an existing
                        // instance, and its result comes back with request code 1000 to the branch
                        // below.
                        if(returnUrl.contains("://coupon")) {
                            Intent intent = new Intent(this, SettingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            Bundle bundle = new Bundle();
                            bundle.putString("CALL_TO_FROM", "SCHEME");
                            bundle.putString("ADDRESS", returnUrl);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1000);
                            // The break leaves the whole switch, so the coupon URL is never loaded
                            // in this web view.
                            break;
                        }

                        webView.loadUrl(returnUrl);
                    }
                }

                break;
            case 3:
            case 1000:
                webView.setBottomMenuPushIcon(getSession().getAppStatus());
                // Any exception from the pending check or the recent-product load is swallowed, so
                // the URL handling that follows still runs.
                try {
                    if (getSession().isPending()) {
                        presenter.loadRecentProduct("recentproduct://setinfo?simg_src=" + getSession().getRecentProductImageUrl());
                    }
                } catch (Exception ignore) {
                }

                if (data != null && data.getExtras() != null) {
                    String settingReturnUrl = data.getExtras().getString("RETURN_URL");
                    if (settingReturnUrl != null) {
                        // Bundle.getInt returns 0 when the key is absent, so results without a
                        // login type take the plain load path below.
                        int loginType = data.getExtras().getInt("SNS_LOGIN_TYPE");

                        if (loginType == 5) {
                            // For type 5 the page currently shown is appended as current_url: a
                            // return URL r and a current page c give r?current_url=c, with c
                            // encoded by Uri.Builder and any existing query in r kept, joined with
                            // &.
                            settingReturnUrl = Uri.parse(settingReturnUrl)
                                    .buildUpon()
                                    .appendQueryParameter(
                                            "current_url",
                                            presenter.getWebViewView().getContentWebView().getUrl()
                                    ).build()
                                    .toString();
                        } else if (loginType == 7) {
                            // Type 7 loads the URL straight into the content WebView and breaks
                            // out, skipping webView.loadUrl.
                            webView.getContentWebView().loadUrl(settingReturnUrl);
                            break;
                        }

                        webView.loadUrl(settingReturnUrl);
                    } else {
                        // getBoolean defaults to false, so only an explicit login_update of true
                        // clears sessionStorage and forces a reload of the page.
                        Boolean isUpdate = data.getExtras().getBoolean("login_update");
                        if (isUpdate) {
                            webView.getContentWebView().loadUrl("javascript: sessionStorage.clear();window.location.reload( true );");
                        }
                    }
                }
                break;
            case 10000: {
                // Settings.canDrawOverlays exists only from API 23, so on older versions this
                // always shows the toast and switches the console-log setting off; on newer ones
                // the console opens only when overlay permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Toast.makeText(this, "webview debug를 하려면 옵션을 켜주세요", Toast.LENGTH_SHORT).show();
                        getSession().setWebviewConsoleLogView(false);
                    } else {
                        webView.showConsole();
                    }
                } else {
                    Toast.makeText(this, "webview debug를 하려면 옵션을 켜주세요", Toast.LENGTH_SHORT).show();
                    getSession().setWebviewConsoleLogView(false);
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity, back asks for confirmation: a toast is shown until the
        // presenter reports the exit as confirmed, and then the app exits; when more activities
        // are open, the normal back behavior applies.
        if (getActivities().size() == 1) {
            if (!presenter.isExitConfirmed()){
                webView.showBackPressToast();
            } else {
                presenter.exitApp();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        presenter.onToolbarClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a content WebView or container, the key goes to the default handling, so
        // handleBack is never called on a half-built view.
        if (webView.getContentWebView() == null || webView.getWebViewContainer() == null) {
            return super.onKeyDown(keyCode, event);
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // A true result means the web view consumed the back key, so the activity must not
            // handle it as well.
            if (webView.handleBack()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls see this intent instead of the one that first
        // started the activity.
        setIntent(intent);

        // Push links take priority; only when none are returned is the intent handled as ordinary
        // extras.
        ArrayList<ShopSettingsModel.LoginResult.PushLink> pushLinks = presenter.getLoginActionEvents(intent);

        if (pushLinks != null) {
            showPushMessage(pushLinks);
        } else {
            presenter.handleIntentExtras(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onResume had no download receiver to register; that case is
        // ignored.
        if (presenter != null) {
            if (presenter.getDownloadReceiver() != null) {
                try {
                    unregisterReceiver(presenter.getDownloadReceiver());
                } catch (IllegalArgumentException ignore) {
                }
            }
            // onResume registers the push receiver again.
            if (presenter.getFcmReceiver() != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(presenter.getFcmReceiver());
            }
        }
        // pauseTimers acts on all WebViews in the process, not only the one it is invoked on.
        invokeWebViewMethod("onPause");
        invokeWebViewMethod("pauseTimers");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            if (presenter.getFcmReceiver() != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(presenter.getFcmReceiver(), new IntentFilter(FcmConfig.getInstance().getBroadcastAction()));
            }
        }
        webView.updateNavButtonsPressed();
        // The download receiver is registered for download-complete broadcasts here and removed
        // again in onPause, so it only receives while the activity is in front.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (presenter != null && presenter.getDownloadReceiver() != null) {
            registerReceiver(presenter.getDownloadReceiver(), filter);
        }
        invokeWebViewMethod("onResume");
        invokeWebViewMethod("resumeTimers");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void setupLoginCallbacks() {
        // Successes for the logincheckweb login type are ignored and leave any progress indicator
        // as it is; other successes hide progress and pass the result to the presenter, and errors
        // show an error dialog.
        setLoginCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (getLoginType() != null && getLoginType().equals("logincheckweb")) {
                    return;
                }

                AppUtils.getInstance().hideProgress();
                presenter.onLoginSuccess(result);
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                AppUtils.getInstance().hideProgress();
                presenter.lastErrorCode = errorCode;
                webView.showErrorDialog(errorCode);
            }
        });

        // Push-settings success and failure both end in loading the redirect or home page, so a
        // failed push sync never blocks navigation.
        setPushCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.getInstance().hideProgress();
                presenter.loadRedirectOrHome();
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                AppUtils.getInstance().hideProgress();
                presenter.loadRedirectOrHome();
            }
        });
    }

    protected void setupBottomMenuCallbacks() {
        // Only a success refreshes the bottom-menu push icon; errors are ignored.
        setPushBoxCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                webView.setBottomMenuPushIcon(getSession().getAppStatus());
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
            }
        });
    }

    public void setStatusBarStyle(boolean isScrollTransparent, String backgroundColor, String textStyle) {
        // The decor-view flags are read before any change below and serve as the base onto which
        // the light-status-bar bit is set or cleared.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Transparent mode lays content under the status bar and aligns the progress bar to the
        // bottom; otherwise the status bar gets the configured color and the progress bar aligns
        // to the top.
        if (isScrollTransparent) {
            webView.addRuleToProgress(webView.getProgressBar(), RelativeLayout.ALIGN_BOTTOM);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        } else {
            webView.addRuleToProgress(webView.getProgressBar(), RelativeLayout.ALIGN_TOP);
            try {
                // A null or unparsable color string makes Color.parseColor throw, and the fixed
                // fallback color is used instead.
                int statusBarColor = Color.parseColor(backgroundColor);
                applyStatusBarColor(statusBarColor);
            } catch (Exception e) {
                applyStatusBarColor(Color.parseColor("#5d5d5d"));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null text style counts as white; only "dark", in any letter case, sets the
            // light-status-bar flag that gives dark status-bar icons, and every other value clears
            // it.
            if (textStyle == null) {
                textStyle = "white";
            }

            if (textStyle.equalsIgnoreCase("dark")) {
                findViewById(R.id.main_view).setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                findViewById(R.id.main_view).setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onPushActionTaken(String linkUrl) {
        // A non-null push target is loaded as a URL; null means there is no target, so auto-login
        // is checked instead.
        if (linkUrl != null) {
            webView.loadUrl(linkUrl);
        } else {
            presenter.checkAutoLogin();
        }
    }

    /**
     * Calls the named no-argument WebView method on the topmost new-page web view,
     * or on the content web view when no new page is open.
     */
    private void invokeWebViewMethod(String methodName) {
        if (getWebViewView() != null) {
            try {
                // getMethod finds only public methods, so a wrong name raises
                // NoSuchMethodException, which is printed and ignored like every other failure
                // here.
                Method m = WebView.class.getMethod(methodName);

                // A non-empty container means new pages are open: the last entry of
                // getNewWebViewList is taken as the topmost page, and the first child of its
                // rlNewPageWebViewArea is the view called; an empty area leaves that child null
                // and nothing is invoked.
                if (getWebViewView().getWebViewContainer() != null && getWebViewView().getWebViewContainer().getChildCount() > 0) {
                    View rootView = (View) getWebViewView().getNewWebViewList().get(getWebViewView().getNewWebViewList().size() - 1);
                    RelativeLayout webviewContainer = rootView.findViewById(R.id.rlNewPageWebViewArea);
                    MyWebView newPageWebView = (MyWebView) webviewContainer.getChildAt(0);
                    if (newPageWebView != null) {
                        m.invoke(newPageWebView);
                    }
                } else {
                    m.invoke(getWebViewView().getContentWebView());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
