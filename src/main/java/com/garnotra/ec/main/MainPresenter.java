/*
 * Presenter for the main web view screen. It builds the web and chrome clients and routes launch
 * intents from push messages, custom schemes and deep links into page loads. It also intercepts
 * login, logout and recent-product links raised by pages, decides which popup or push prompt to
 * show, and maps bottom toolbar taps to navigation. State is shared across these paths:
 * redirectUrl is set while a login link is handled and read once login succeeds, and imageUri is
 * set when the camera is offered and read when the picker returns. The context is cast to
 * MainWebActivity throughout, and onCreate must run before any page event, since it creates the
 * clients and the push receiver.
 */
package com.garnotra.ec.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;
import app.api.ServerApi;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;
import app.menu.BottomMenuItem;
import app.shop.core.bottombar.BottomMenuIcons;
import app.api.ApiClient;
import app.popup.PopupInfo;
import app.tracking.EventTracker;
import app.ui.base.BaseActivity;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.fcm.FcmConfig;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;
import com.garnotra.ec.utils.JsonUtil;
import com.garnotra.ec.webview.Cafe24WebViewClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects the context passed in to be a MainWebActivity, which is also a BaseActivity, because
 * most methods cast it to start activities or reach activity-side callbacks.
 */
public class MainPresenter implements MainContract {
    /**
     * Log lines are written under the activity's simple name rather than this class's name.
     */
    private static final String TAG = MainWebActivity.class.getSimpleName();
    Context context;
    SessionManager dataModel;
    Cafe24WebViewView webViewView;
    /**
     * Completed and cleared by onFileChooserResult, so each picker request answers its web
     * callback at most once.
     */
    ValueCallback<Uri[]> fileChooserCallback;
    private String currentUrl;
    /**
     * Output location for a camera capture, written by createImageUri and read by
     * onFileChooserResult when the camera returns no result intent.
     */
    private Uri imageUri;
    private BroadcastReceiver fcmReceiver;
    private Cafe24WebViewClient webViewClient;
    private WebChromeClient chromeClient;
    /**
     * No code in this class assigns it after this line, so isAutoLogin reports true; the session
     * manager's own auto-login flag is a separate value.
     */
    private boolean autoLogin = true;
    /**
     * Taken from the redirect_url query parameter of login and logout links; null means callers
     * fall back to the shop's main URL.
     */
    private String redirectUrl = null;
    /**
     * Non-null only between a successful bind in openCustomTab and the next unbindCustomTabs call.
     */
    private CustomTabsServiceConnection customTabsConnection;

    /**
     * Reacts the same way to any broadcast it receives: it shows a completion toast, then opens
     * the system downloads list. Registering it is up to whoever calls getDownloadReceiver.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, context.getResources().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            Intent openIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            context.startActivity(openIntent);
        }
    };

    /**
     * Time in milliseconds of the last back press that did not exit; starting at 0 makes the first
     * press always open a new window.
     */
    private long lastBackPressTime = 0;

    /**
     * Returned as-is by getLastErrorCode and is null until something assigns it.
     */
    CommonErrorCode lastErrorCode;

    public BroadcastReceiver getDownloadReceiver() {
        return downloadReceiver;
    }

    /**
     * Hooks the view's single-click listener into onToolbarClick and registers this presenter on
     * the view. No web client exists until initialize runs.
     */
    public MainPresenter(@NonNull Context context, @NonNull SessionManager sessionManager, @NonNull Cafe24WebViewView webViewView) {
        this.context = context;
        this.dataModel = sessionManager;
        this.webViewView = webViewView;
        webViewView.setOnSingleClickListener(new ClickListener(){
            @Override
            public void onClick(View v) {
                onToolbarClick(v);
            }
        });
        webViewView.setPresenter(this);
    }

    public BroadcastReceiver getFcmReceiver() {
        return fcmReceiver;
    }

    /**
     * Uses request code 4 and tags the intent with the caller's name under CALL_TO_FROM, the same
     * key handleIntentExtras reads on the way back.
     */
    public void openPushNotiBox(){
        final Intent intent = new Intent(context, PushNotiBoxActivity.class);
        intent.putExtra("CALL_TO_FROM", MainWebActivity.class.getSimpleName());
        ((MainWebActivity)context).startActivityForResult(intent, 4);
    }

    /**
     * Reads the page's global iProductNo asynchronously. The callback receives the value as a
     * JSON-encoded string, which is then shared together with the current page URL that the web
     * client tracks, so initialize must have run first.
     */
    public void shareProduct(){
        webViewView.getContentWebView().evaluateJavascript("javascript:window.iProductNo", new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String productNo) {
                AppUtils.getInstance().shareUrl(context, "native", webViewClient.getCurrentPageUrl(), productNo);
            }
        });
    }

    /**
     * Runs only for Korean, English or Japanese language codes, or the Taiwan country code, and
     * only while manual push is not accepted. A stored stamp of 0 returns false without scheduling
     * anything. A stamp at or before AppUtils' cutoff for -7 schedules the snackbar and returns
     * true. Returns false in every other case.
     */
    @Override
    public boolean checkPushRecommend() {
        long checkDate = (Long) dataModel.getValue("key_push_recommend", SessionManager.PrefType.LONG);
        if((Locale.KOREA.getLanguage().equals(dataModel.getLanguageCode()) || Locale.ENGLISH.getLanguage().equals(dataModel.getLanguageCode())
                || Locale.TAIWAN.getCountry().equals(dataModel.getCountryCode()) || Locale.JAPAN.getLanguage().equals(dataModel.getLanguageCode()))) {

            if (!dataModel.isPushAccepted(PushType.manual)) {
                if (checkDate == 0) {
                    return false;
                } else if (checkDate <= AppUtils.getInstance().getTimeOffset(-7)) {
                    // A Handler created without a looper posts to the calling thread's looper, so
                    // this must be called on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Checks again after the wait, because the user may have accepted push
                            // during those 20 seconds.
                            if (!dataModel.isPushAccepted(PushType.manual)) {
                                // Stamping the current time restarts the waiting period before the
                                // next prompt.
                                dataModel.putValue("key_push_recommend", AppUtils.getInstance().getCurrentTime());
                                ((BaseActivity) context).showPushRecommendSnackbar();
                            }
                        }
                    };
                    handler.postDelayed(runnable, 20000L);
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public CommonErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    @Override
    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public void setupLoginCallbacks(){
        ((MainWebActivity)context).setupLoginCallbacks();
    }

    /**
     * Loads the pending redirect URL if a login link supplied one, and otherwise loads the main
     * URL.
     */
    public void loadRedirectOrHome() {
        if(redirectUrl != null){
            webViewView.loadUrl(redirectUrl);
        } else {
            webViewView.loadUrl(dataModel.getMainUrl());
        }
    }

    /**
     * Popups are considered only when the session has popup info and the shop number is "1". An
     * IMAGE type goes to showImagePopup and a NOTICE type to handleNoticePopup; any other type
     * returns false so the caller moves on to its next check.
     */
    public boolean showPopupIfNeeded() {
        final PopupInfo popupInfo = dataModel.getPopupInfo();
        if(popupInfo != null){
            if(dataModel.getShopNumber().equals("1")){
                // 팝업이미지
                if(popupInfo.getPopupType().equals("IMAGE")) {
                    return showImagePopup(popupInfo);
                } else if(popupInfo.getPopupType().equals("NOTICE")) {
                    return handleNoticePopup(popupInfo);
                }
            }
        }
        return false;
    }

    @Override
    public Cafe24WebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    public void setupBottomMenuCallbacks(){
        ((MainWebActivity)context).setupBottomMenuCallbacks();
    }

    /**
     * Of the three FCM actions, only the register action does work. It fetches the instance token,
     * stores it, and posts push settings. On the first action it posts auto-login true and then
     * clears the first-action flag; otherwise it posts false. The listener is scoped to the
     * activity, so the Tasks API drops it when the activity stops.
     */
    public void initFcmReceiver() {
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(FcmConfig.getInstance().getRefreshAction())) {

                } else if (action.equals(FcmConfig.getInstance().getUnregisterAction())) {

                } else if (action.equals(FcmConfig.getInstance().getRegisterAction())) {
                    final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                    instanceId.getInstanceId().addOnSuccessListener((MainWebActivity) MainPresenter.this.context, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String pushToken = instanceIdResult.getToken();
                            dataModel.setPushToken(pushToken);
                            if (dataModel.isFirstAction()) {
                                ((BaseActivity) MainPresenter.this.context).updatePushSettings(true);
                                dataModel.setFirstAction(false);
                            } else {
                                ((BaseActivity) MainPresenter.this.context).updatePushSettings(false);
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void resetSession() {
        dataModel.logout();
    }

    public WebChromeClient createChromeClient() {
        return new MainChromeClient(this);
    }

    /**
     * Subclasses the web client so that page lifecycle events update the toolbar, refresh icon and
     * swipe spinner. lastPageUrl remembers the URL most recently passed to onPageStarted.
     */
    public Cafe24WebViewClient createWebViewClient() {
        return new Cafe24WebViewClient(context) {
            private String lastPageUrl = "";

            // Nav buttons are refreshed as soon as new content is visible, and again when loading
            // finishes.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                webViewView.updateNavButtons(dataModel.getBottomMenuType());
            }

            // Clears the loading state of the refresh icon and the swipe spinner, and reports a
            // page view when a tracker is configured.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewView.setRefreshIconState(false, dataModel.getBottomMenuType());
                webViewView.updateNavButtons(dataModel.getBottomMenuType());
                // Asks the page script for the recent-product image only when the feature flag is
                // on and the finished URL matches the one last seen in onPageStarted; a blank
                // lastPageUrl skips it.
                if(dataModel.isUseFlag() && !AppUtils.getInstance().isEmpty(lastPageUrl) && lastPageUrl.equals(url)) {
                    view.loadUrl("javascript:EC_MANAGE_PRODUCT_RECENT.getRecentImageUrl()");
                }
                webViewView.setSwipeRefreshLayoutRefreshing(false);

                if (EventTracker.getTracker() != null) {
                    EventTracker.getInstance().trackPageView(context, Uri.parse(url));
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                lastPageUrl = url;
                if(dataModel.isWebviewConsoleLogView()) {
                    webViewView.appendConsoleLine("current_url : " + url);
                }
                webViewView.setRefreshIconState(true, dataModel.getBottomMenuType());
                if(dataModel.isBottomMenuAutoHidden()) {
                    webViewView.showBottomToolbar();
                }

                if(url != null && !url.equals("about:blank")){
                    if(!url.startsWith("http://") && !url.startsWith("https://")){
                        shouldOverrideUrlLoading(view, url);
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            // Stops the swipe spinner and shows the view's error screen with the WebView error
            // code and description.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewView.setSwipeRefreshLayoutRefreshing(false);
                webViewView.showWebError(errorCode, description);
            }

            // Links that shouldOverrideUrl consumes return true. Everything else is left to the
            // base client's rule.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(shouldOverrideUrl(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
    }

    /**
     * Offers the gallery image pick as the chooser's main target. The initial intents add a camera
     * capture that writes to createImageUri's file with write permission granted, a video capture,
     * and an any-type openable file. The result comes back under request code 1, and its data is
     * read by onFileChooserResult.
     */
    public void openFileChooser(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri photoURI = null;
            try {
                photoURI = createImageUri();
            } catch (IOException ex) {
                Log.e(TAG, "Unable to create Image File", ex);
            }
            if (photoURI != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Without an output URI the camera entry is dropped, so the chooser never offers a
                // capture that has nowhere to be written.
                takePictureIntent = null;
            }
        }
        Intent videoTakePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoTakePictureIntent.resolveActivity(context.getPackageManager());

        Intent pictureChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pictureChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pictureChooserIntent.setType("*/*");
        Intent[] intentArray = null;
        // With a camera intent the extra entries are camera, video and any file; without one they
        // are only video and any file.
        if (takePictureIntent != null){
            intentArray = new Intent[]{takePictureIntent, videoTakePictureIntent, pictureChooserIntent};
        } else if(takePictureIntent != null){
            intentArray = new Intent[]{takePictureIntent, pictureChooserIntent};
        } else {
            intentArray = new Intent[]{videoTakePictureIntent, pictureChooserIntent};
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        ((MainWebActivity)context).startActivityForResult(chooserIntent, 1);
    }

    /**
     * Does nothing when no connection is held. Clearing the field keeps unbindService from being
     * called twice on the same connection, which the platform rejects.
     */
    public void unbindCustomTabs() {
        if(customTabsConnection == null) return;
        context.unbindService(customTabsConnection);
        customTabsConnection = null;
    }

    /**
     * Turns off auto-login, drops web cookies and asks the server to log out, reporting the
     * outcome through the activity's push callback.
     */
    @Override
    public void clearLoginState() {
        dataModel.setAutoLogin(false);
        AppUtils.getInstance().clearCookies(context);
        dataModel.requestLogout(((MainWebActivity)context).getPushCallback());
    }

    /**
     * A chain where each step runs only if the one before it returned false: launch intent extras,
     * then a popup, then the push box, then the push recommendation. A launch with no extras loads
     * the main URL and still falls through to the popup checks.
     */
    public void checkAutoLogin(){
        if (!handleIntentExtras(((MainWebActivity)context).getIntent())) {
            if (!showPopupIfNeeded()) {
                if(!openPushBoxIfRecommended()) {
                    checkPushRecommend();
                }
            }
        }
    }

    /**
     * Opens the push box when the second-open flag is set and the locale matches the same set used
     * by checkPushRecommend. Unlike that method, these comparisons call equals on the stored
     * codes, so the codes must be non-null.
     */
    @Override
    public boolean openPushBoxIfRecommended() {
        if(dataModel.isSecondPushboxOpen()
                && (dataModel.getLanguageCode().equals(Locale.KOREA.getLanguage()) || dataModel.getLanguageCode().equals(Locale.ENGLISH.getLanguage())
                || dataModel.getCountryCode().equals(Locale.TAIWAN.getCountry())
                || dataModel.getLanguageCode().equals(Locale.JAPAN.getLanguage()))) {
            this.openPushNotiBox();
            return true;
        }
        return false;
    }

    /**
     * An ALWAYS cycle shows the notice every time. Any other cycle shows it only if it was never
     * shown or the popup number has changed. For example, with stored number "12" marked done, an
     * incoming "13" is shown and stored, while a second "12" returns false.
     */
    public boolean handleNoticePopup(final PopupInfo popupInfo) {
        if(popupInfo.getDisplayCycleType().equals("ALWAYS")){
            dataModel.setAnnounceShowDone(true);
            webViewView.showNoticeDialog(popupInfo);
        } else {
            if(!dataModel.isAnnounceShowDone() || !popupInfo.getPopupNo().equals(dataModel.getPopupNo())){
                dataModel.setAnnounceShowDone(true);
                dataModel.setPopupNo(popupInfo.getPopupNo());
                webViewView.showNoticeDialog(popupInfo);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Confirms exit only when a second back press comes within 3000 ms. For example, a press at
     * 10000 stores 10000 and returns false, a press at 12000 returns true, and a press at 14000 is
     * past 13000, so it stores 14000 and returns false.
     */
    public boolean isExitConfirmed() {
        if(System.currentTimeMillis() > lastBackPressTime + 3000L){
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    @Override
    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Targets the public DCIM/Pictures folder and creates it if needed, naming the file IMG_
     * followed by the current milliseconds and .jpg. The authority is the package name plus
     * ".fileprovider"; FileProvider throws IllegalArgumentException if no declared provider covers
     * that path. The result is also kept in imageUri.
     */
    public Uri createImageUri() throws IOException {
        // Create an image file name
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pictures");
        if(!photoFile.exists()){
            photoFile.mkdirs();
        }
        // A content uri from the app's file provider, as a file uri may not leave the app.
        imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile = new File(photoFile + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis())
                + ".jpg"));
        return imageUri;
    }

    public Cafe24WebViewView getWebViewView() {
        return this.webViewView;
    }

    /**
     * Dispatches on substrings of the view's tag, so the order of the checks decides which keyword
     * wins. The finish and retry id checks are reached only when the tag is non-empty and matches
     * none of the keywords; a view with no tag does nothing.
     */
    public void onToolbarClick(View v){
        int id = v.getId();
        String tag = (String) v.getTag();

        if(!AppUtils.getInstance().isEmpty(tag)){

            if(tag.contains("PREVIOUS")){
                if(webViewView.getContentWebView().canGoBack()){
                    webViewView.goBack();
                }
            } else if(tag.contains("NEXT")){
                if(webViewView.getContentWebView().canGoForward()){
                    webViewView.goForward();
                }
            } else if(tag.contains("HOME")){
                // In the "style" menu type the refresh icon's tag holds the theme's loading icon
                // while a page loads, so loading is stopped before home is loaded. Every branch
                // ends by loading the main URL.
                if(dataModel.getBottomMenuType().equals("style")) {
                    if(webViewView.getIvRefresh() != null){
                        if(webViewView.getIvRefresh().getTag() != null && webViewView.getIvRefresh().getTag().equals(BottomMenuIcons.getInstance().getThemes()[webViewView.getBottomMenuThemeIndex()].getLoadingIcon())) {
                            // Theme 인경우 stop상태를 체크
                            webViewView.stopLoading();
                            webViewView.loadUrl(dataModel.getMainUrl());
                        } else {
                            webViewView.loadUrl(dataModel.getMainUrl());
                        }
                    } else {
                        webViewView.loadUrl(dataModel.getMainUrl());
                    }
                } else {
                    // Other menu types use the refresh icon's pressed state as the loading signal.
                    if(webViewView.getIvRefresh() != null && webViewView.getIvRefresh().isPressed()){
                        webViewView.stopLoading();
                        webViewView.loadUrl(dataModel.getMainUrl());
                    } else {
                        webViewView.loadUrl(dataModel.getMainUrl());
                    }
                }
            } else if(tag.contains("REFRESH")){
                if(webViewView.getIvRefresh() != null){
                    if(dataModel.getBottomMenuType().equals("style")) {
                        if(webViewView.getIvRefresh().getTag() != null && webViewView.getIvRefresh().getTag().equals(BottomMenuIcons.getInstance().getThemes()[webViewView.getBottomMenuThemeIndex()].getLoadingIcon())){
                            // Theme 인경우 stop상태를 체크
                            webViewView.stopLoading();
                        } else {
                            webViewView.reload();
                        }
                    } else {
                        // A Boolean tag of true means a load is in progress and is stopped.
                        // Otherwise the icon is marked pressed and tagged true before reloading,
                        // which lets the next tap stop that load.
                        if(webViewView.getIvRefresh().getTag() instanceof Boolean && (Boolean) webViewView.getIvRefresh().getTag()){
                            webViewView.stopLoading();
                        } else {
                            webViewView.getIvRefresh().setPressed(true);
                            webViewView.getIvRefresh().setTag(true);
                            webViewView.reload();
                        }
                    }

                }
            } else if(tag.contains("SHARE")){
                shareProduct();
            } else if(tag.contains("NOTIFICATION")){
                openPushNotiBox();
            } else if(tag.contains("LINK") || tag.contains("RECENTLY_VIEWED_ITEMS")){
                // The menu index is the tag's last character, so only positions 0 to 9 can be
                // reached. For example, "LINK3" gives 3, and item 3's URL is appended to the main
                // URL after a slash.
                final int menuIndex = Integer.parseInt(tag.substring(tag.length() - 1, tag.length()));
                final BottomMenuItem item = dataModel.getBottomMenuItems().get(menuIndex);
                if(item.getUrl() != null){
                    webViewView.loadUrl(dataModel.getMainUrl() + "/" + item.getUrl());
                }
            } else if(tag.contains("SETTINGS")){
                // Request code 1000 is shared with openSettingWithExtras and handleSchemeUri.
                Intent intent = new Intent(context, SettingActivity.class);
                ((MainWebActivity)context).startActivityForResult(intent, 1000);
            } else if(id == R.id.txtFinishBtn){
                ((MainWebActivity)context).finishAllActivities();

            } else if(id == R.id.txtRetryBtn){
                // Hides the error screen, then applies the same stop-or-reload test as the "style"
                // refresh, without checking the menu type.
                webViewView.getWebViewErrorContainer().setVisibility(View.GONE);
                if(webViewView.getIvRefresh() != null && webViewView.getIvRefresh().getTag() != null && webViewView.getIvRefresh().getTag().equals(BottomMenuIcons.getInstance().getThemes()[webViewView.getBottomMenuThemeIndex()].getLoadingIcon())){
                    // Theme 인경우 stop상태를 체크
                    webViewView.stopLoading();
                } else {
                    webViewView.reload();
                }
            }
        }
    }

    /**
     * Posts the auth string to the login endpoint. If the returned credentials are saved, it marks
     * the session logged in, loads the pending redirect, sets the login type, runs the activity's
     * login request and refreshes push history. If no credentials are saved, it does the same
     * teardown as clearLoginState. A server error wipes app data and shows a dialog that finishes
     * the screen.
     */
    public void loginWithAuthString(String authString){
        ApiRequests.LoginParams postParams = new ApiRequests.LoginParams();
        postParams.put("auth_string", authString);

        ApiClient.getServerApi(dataModel).loginWithCredentials("auth.shop.example", postParams, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Save LoginResult
                if(saveCredentials(data)){
                    dataModel.setLoggedIn(true);
                    webViewView.loadUrl(redirectUrl);
                    ((BaseActivity)context).setLoginType("logincheckweb");
                    ((MainWebActivity)context).requestLogin(((MainWebActivity)context).getLoginCallback());
                    // Resetting the push-history sync time to 0 comes before checkPushHistory, so
                    // that check starts from a cleared stamp.
                    dataModel.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);
                    ((MainWebActivity)context).checkPushHistory(((MainWebActivity)context).getPushBoxCallback());
                } else {
                    dataModel.setAutoLogin(false);
                    AppUtils.getInstance().clearCookies(context);
                    dataModel.requestLogout(((MainWebActivity)context).getPushCallback());
                }
            }

            @Override
            public void onError(CommonErrorCode code) {
                // App data is cleared before the dialog is shown, so the finished screen leaves no
                // stale login behind.
                AppUtils.getInstance().clearAppData();
                webViewView.showErrorDialogWithFinish(code);
            }
        });
    }

    /**
     * Marks the popup as done, records the current time as "yyyy-MM-dd HH:mm:ss" in the default
     * locale along with the popup number, and then continues with the push box and recommendation
     * steps of checkAutoLogin. showImagePopup later compares against this stored time.
     */
    @Override
    public void onPopupNotToday(String popupNo) {
        dataModel.setPopupShowDone(true);
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dataModel.setPopupShowTime(sdf.format(date));
        dataModel.setPopupNo(popupNo);

        if(!openPushBoxIfRecommended()) {
            checkPushRecommend();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing settings activity forward instead of stacking another
     * copy, and the push extras are forwarded unchanged.
     */
    private void openSettingWithExtras(Bundle bundle){
        final Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtras(bundle);
        ((MainWebActivity)context).startActivityForResult(intent, 1000);
    }

    /**
     * Returns the LOGIN_ACTION_EVENTS_LIST extra only when the session is logged in and the intent
     * has extras; a missing key also yields null. The cast is unchecked.
     */
    public ArrayList<ShopSettingsModel.LoginResult.PushLink> getLoginActionEvents(Intent intent) {
        if(dataModel.isLoggedIn()) {
            if(intent.getExtras() != null) {
                return (ArrayList<ShopSettingsModel.LoginResult.PushLink>) intent.getExtras().get("LOGIN_ACTION_EVENTS_LIST");
            }
        }
        return null;
    }

    /**
     * Stores the simg_src parameter, even when it is missing. When the parameter is present, the
     * image URL becomes main URL + /web/product/tiny/ + that value. When it is absent, the image
     * of the RECENTLY_VIEWED_ITEMS bottom item is used instead, and an index of -1 leaves an empty
     * URL and a null frame color. Exceptions are swallowed and the method always returns true, so
     * the link is always consumed.
     */
    public Boolean loadRecentProduct(String url) {
        try{
            Uri uri = Uri.parse(url);
            String simgSrc = uri.getQueryParameter("simg_src");

            String imageUrl = "";
            String frameColor = null;

            dataModel.setRecentProductImageUrl(simgSrc);

            if(!AppUtils.getInstance().isEmpty(simgSrc)){
                imageUrl = dataModel.getMainUrl() + "/web/product/tiny/" + dataModel.getRecentProductImageUrl();
                // Compares packed ARGB ints that share an alpha of FF, so the red channel
                // dominates. For example, #000000 is below #7F7F7F and gets a white frame, #FFFFFF
                // gets gray, and #00FFFF still gets white.
                if (Color.parseColor("#7F7F7F") > Color.parseColor(dataModel.getCustomBackground())) {
                    frameColor = "white";
                } else {
                    frameColor = "gray";
                }
            } else {
                // The bottom bar lookup returns -1 when no recently-viewed slot exists.
                final int thumbnailIndex = webViewView.getCafe24ShopFrontBottomBar().getMenuIndex("RECENTLY_VIEWED_ITEMS");
                if(thumbnailIndex != -1){
                    final BottomMenuItem item = dataModel.getBottomMenuItems().get(thumbnailIndex);
                    imageUrl = item.getImageUrl();
                }
            }
            webViewView.loadRecentlyViewedImage(imageUrl, frameColor);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * The data must be a JSON string that parses to a map. A non-empty map counts as success, and
     * its user_id and user_pw values are stored through toString, so both keys must be present. A
     * null parse or an empty map returns false.
     */
    public boolean saveCredentials(Object data){
        JsonUtil parser = new JsonUtil((String)data);
        Object object = parser.parse();

        boolean result = false;
        if (object != null) {
            Map response = (Map) object;
            if(response.size() > 0) {
                result = true;
                // Set Login/Password
                dataModel.setLoginId(response.get("user_id").toString());
                dataModel.setLoginPw(response.get("user_pw").toString());
            }
        }
        return result;
    }

     /**
      * The session is reset only when auto-login is off. The web view is destroyed before the task
      * moves to the back and the activity finishes.
      */
     public void exitApp(){
        if (!dataModel.isAutoLogin()) {
            this.resetSession();
        }
        webViewView.destroyWebView();
        ((MainWebActivity)context).moveTaskToBack(true);
        ((MainWebActivity)context).finish();
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.initialize();
    }

    /**
     * Sets the current URL and activity callbacks, and creates the FCM receiver before the token
     * listener that may register it. It then builds both clients and configures the view. Last, it
     * either shows pending login push messages or runs the checkAutoLogin chain, and it clears the
     * AppUtils identifier at the end.
     */
    @Override
    public void initialize() {
        currentUrl = dataModel.getMainUrl();
        setupLoginCallbacks();
        setupBottomMenuCallbacks();
        initFcmReceiver();
        // Captured before the asynchronous token fetch, so the listener compares against the token
        // stored at startup.
        final String pushToken = dataModel.getPushToken();
        // getInstance throws IllegalStateException when no default FirebaseApp exists, so this
        // probe initializes one from the shared context before the real call below.
        try{
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        } catch (IllegalStateException ise) {
            FirebaseApp.initializeApp(Cafe24SharedManager.getContext());
        }

        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        instanceId.getInstanceId().addOnSuccessListener((MainWebActivity)MainPresenter.this.context, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String currentToken = instanceIdResult.getToken();

                if(EventTracker.getTracker() != null){
                    EventTracker.getInstance().trackFcmToken(currentToken, context);
                }

                // A stored token that is missing, shorter than 10 characters, or different from
                // the current one triggers a local register broadcast. The receiver then stores
                // the new token and posts push settings. For example, a stored "abc" counts as
                // missing.
                if (pushToken == null || (pushToken != null && pushToken.length() < 10) || !pushToken.equals(currentToken)) {
                    if (currentToken != null) {
                        LocalBroadcastManager.getInstance(MainPresenter.this.context).registerReceiver(fcmReceiver, new IntentFilter(FcmConfig.getInstance().getRegisterAction()));
                        Intent intent = new Intent();
                        intent.setAction(FcmConfig.getInstance().getRegisterAction());
                        LocalBroadcastManager.getInstance(MainPresenter.this.context).sendBroadcast(intent);
                    }
                }
            }
        });

        webViewClient = createWebViewClient();
        chromeClient = createChromeClient();
        webViewView.setWebClients(webViewClient, chromeClient);
        webViewView.appendUserAgent(dataModel.getMallId(), dataModel.getShopNumber(), dataModel.getAppVersion());
        webViewView.setBottomToolbar(dataModel.getBottomMenuType(), dataModel.getBottomMenuStyleCode());
        webViewView.setBottomMenuPushIcon(dataModel.getAppStatus());
        // Read after appendUserAgent, so the stored string is whatever the settings hold once the
        // view has added to it.
        dataModel.setUserAgent(webViewView.getContentWebView().getSettings().getUserAgentString());
        webViewView.setScrollListeners();
        webViewView.clearHistoryAndCache();
        // Non-null only when logged in and the intent carries the event list; in that case
        // checkAutoLogin, and with it intent routing and popups, is skipped.
        ArrayList<ShopSettingsModel.LoginResult.PushLink> events = getLoginActionEvents(((MainWebActivity)context).getIntent());
        if(events != null) {
            ((MainWebActivity)context).showPushMessage(events);
        } else {
            checkAutoLogin();
        }
        AppUtils.getInstance().setIdentifier(null);
    }

    /**
     * Shows the image popup unless it was already marked done for the same popup number. For the
     * DAY close option, it stays hidden while the stored show time is after now minus one day; any
     * other option hides it permanently. A stored time that fails to parse also hides it.
     */
    public boolean showImagePopup(PopupInfo popupInfo) {
        try {
            Intent intent;
            String pkgName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            intent = new Intent(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Uncaught exception", e);
        }

        // 팝업노출 여부 확인
        if(dataModel.isPopupShowDone() && ((popupInfo.getPopupNo()) != null) && (popupInfo.getPopupNo().equals(dataModel.getPopupNo()))){
            if(popupInfo.getCloseOptionType().equals("DAY")) {
                try{
                    Date targetTime = dataModel.getPopupShowTime();
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    // Moves the date back one calendar day. For example, after "not today" at
                    // 10:00 Monday, a check at 09:00 Tuesday uses a cutoff of 09:00 Monday and
                    // hides the popup, while a check at 11:00 Tuesday shows it.
                    date.setDate(date.getDate() - 1);
                    if(targetTime.after(date)){
                        return false;
                    }
                } catch (ParseException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Clears the done flag so the popup appears again on the next launch unless
        // onPopupNotToday marks it once more.
        dataModel.setPopupShowDone(false);
        webViewView.showPopup(popupInfo, dataModel.getMainUrl());
        return true;
    }

    /**
     * Returns true whenever the intent has extras, whichever branch loads the page, and false only
     * when there are none, after loading the main URL. The CALL_TO_FROM extra selects the branch:
     * FCM, SCHEME, PushNotiBox, or a deep link carried in the intent data.
     */
    public boolean handleIntentExtras(Intent intent){
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String callTo = extras.getString("CALL_TO_FROM");
            // Normal-type pushes and coupon, mall_news or normal addresses open settings with the
            // extras, and a page load still follows below.
            if (callTo != null && callTo.equals("FCM")) {
                String pushLinkType =  extras.getString("pushlinktype");
                String pushType =  extras.getString("pushsendtype");
                String url =  extras.getString("ADDRESS");
                if((pushType != null && pushType.equalsIgnoreCase("normal"))
                    || (url != null && (url.contains("://coupon")
                    || url.contains("://mall_news")
                        || url.contains("://normal")))){
                    openSettingWithExtras(extras);
                }

                // External links load only when the scheme is http or https. Other addresses
                // contribute just their query string to the main URL: for example, an address
                // whose query is no=5 loads the main URL followed by "?no=5".
                if(pushLinkType != null && pushLinkType.equals("external") && url != null){
                    if(isWebUrl(url)) {
                        webViewView.loadUrl(url);
                    } else {
                        webViewView.loadUrl(dataModel.getMainUrl());
                    }
                } else if(url != null){
                    try{
                        url = new URI(url).getQuery();
                        webViewView.loadUrl(dataModel.getMainUrl()+ "?" + url);
                    }catch (StringIndexOutOfBoundsException | URISyntaxException ie){
                        webViewView.loadUrl(dataModel.getMainUrl());
                    }
                } else {
                    webViewView.loadUrl(dataModel.getMainUrl());
                }
            } else if (callTo != null && callTo.equals("SCHEME")) {
                Uri data = Uri.parse(extras.getString("URI"));
                if(data != null) {
                    handleSchemeUri(data, extras);
                } else {
                    webViewView.loadUrl(dataModel.getMainUrl());
                }
            } else if (callTo != null && callTo.equals("PushNotiBox")) {
                webViewView.loadUrl(dataModel.getMainUrl());
            } else {
                // A deep link is released from any bound custom-tabs service first, then its url
                // parameter is loaded if it is an http or https URL.
                Uri data = intent.getData();
                if(data != null) {
                    unbindCustomTabs();
                    String url = data.getQueryParameter("url");
                    if(url != null && isWebUrl(url)) {
                        webViewView.loadUrl(url);
                    } else {
                        webViewView.loadUrl(dataModel.getMainUrl());
                    }
                } else {
                    webViewView.loadUrl(dataModel.getMainUrl());
                }
            }
            return true;
        } else {
            webViewView.loadUrl(dataModel.getMainUrl());
        }
        return false;
    }

    public Boolean handleLoginUrl(String url) {
        Uri uri = Uri.parse(url);
        boolean result = true;
        if(url.startsWith("login://")) {
            if (uri.getAuthority().equalsIgnoreCase("oauth_web")) {
                openCustomTab(uri);
            } else {
                String authString = uri.getQueryParameter("auth_string");
                if (authString != null && authString.length() > 10) {
                    // Only the exact value "T" turns auto-login on; a missing parameter turns it
                    // off.
                    dataModel.setAutoLogin("T".equals(uri.getQueryParameter("use_autologin")));
                    redirectUrl = uri.getQueryParameter("redirect_url");
                    dataModel.setProvider(uri.getQueryParameter("provider"));
                    dataModel.setGroupNo(uri.getQueryParameter("group_no"));
                    String benefitMileage = uri.getQueryParameter("benefit_mileage");
                    if(benefitMileage != null && benefitMileage.length() > 0){
                        dataModel.applyBenefitMileage(benefitMileage);
                    }
                    loginWithAuthString(authString);
                    try{
                        // A join or sns_join event_tracking value is reported as "join". Anything
                        // else is reported as "login", with the provider, or "web" when none is
                        // stored.
                        if (EventTracker.getTracker() != null) {
                            if (uri.getQueryParameter("event_tracking") != null &&
                                    (uri.getQueryParameter("event_tracking").equals("join")
                                            || uri.getQueryParameter("event_tracking").equals("sns_join"))) {
                                EventTracker.getInstance().trackEvent("join");
                            } else {
                                JSONObject loginParameter = new JSONObject();
                                if(AppUtils.getInstance().isEmpty(dataModel.getProvider())){
                                    loginParameter.put("provider", "web");
                                } else {
                                    loginParameter.put("provider", dataModel.getProvider());
                                }
                                EventTracker.getInstance().trackEvent("login", loginParameter.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.getInstance().clearCookies(context);
                    // 로그아웃 상태 저장
                    dataModel.requestLogout(((MainWebActivity)context).getPushCallback());
                    result = false;
                }
            }
        } else {
            // Local logout happens first. A redirect is loaded and push settings are posted with
            // the stored auto-login flag; with no redirect the current page reloads.
            dataModel.logout();
            redirectUrl = uri.getQueryParameter("redirect_url");
            if(redirectUrl != null){
                webViewView.loadUrl(redirectUrl);
                updatePushSettings(dataModel.isAutoLogin());
            } else {
                webViewView.reload();
            }
        }
        return result;
    }

    /**
     * After an automatic login the launch intent is routed again, so its push or deep-link target
     * is still honoured; any other login type reloads the current page.
     */
    public void onLoginSuccess(Object data){
        String loginType = ((MainWebActivity)context).getLoginType();
        if(loginType.equals("autologin")) {
            Intent intent = ((MainWebActivity)context).getIntent();
            handleIntentExtras(intent);
        } else {
            webViewView.reload();
        }
    }

    /**
     * Scheme handlers
     */
    public void handleSchemeUri(Uri data, Bundle extras){
        // Hosts coupon, pushbox and login open settings under request code 1000 and load the main
        // URL behind them. The web host loads its url parameter when that is http or https. Any
        // other host loads the main URL.
        String host = data.getHost();
        if(host.equals("coupon") || host.equals("pushbox") || host.equals("login")) {
            Intent intent = new Intent(context, SettingActivity.class);
            intent.putExtras(extras);
            ((MainWebActivity)context).startActivityForResult(intent, 1000);
            webViewView.loadUrl(dataModel.getMainUrl());
        } else if(host.equals("web")) {
            String url = data.getQueryParameter("url");
                if(url != null && isWebUrl(url)) {
                    webViewView.loadUrl(url);
                } else {
                    webViewView.loadUrl(dataModel.getMainUrl());
                }
        } else {
            webViewView.loadUrl(dataModel.getMainUrl());
        }
    }

    /**
     * The scheme match ignores case, so "HTTPS" is accepted. A string with no scheme, or any other
     * scheme, returns false.
     */
    private boolean isWebUrl(String url) {
        String urlScheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(urlScheme) || "https".equalsIgnoreCase(urlScheme);
    }

    /**
     * With no stored browser package, a toast is shown and the web view steps back one page.
     * Otherwise the browser's custom-tabs service is bound and the tab opens once it connects. The
     * connection is kept so unbindCustomTabs can release it.
     */
    public void openCustomTab(final Uri uri){
        final String storedBrowserPackage = AppUtils.getInstance().getBrowserPackage(context);
        customTabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                builder.setStartAnimations(context, R.anim.push_left_in, R.anim.push_left_out);
                builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                CustomTabsIntent customTabsIntent = builder.build();

                // NO_HISTORY keeps the tab out of the back stack once the user leaves it, and
                // CLEAR_TOP is added on top of that.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Warm up the browser
                client.warmup(0L);
                // The page to open comes from the link's login_url parameter and is launched in
                // the stored browser package.
                final String loginUrl = uri.getQueryParameter("login_url");
                customTabsIntent.intent.setPackage(storedBrowserPackage);
                customTabsIntent.launchUrl(context, Uri.parse(loginUrl));
                // The web view steps back one page after the tab launches, just as it does on the
                // no-browser path.
                if(webViewView.getContentWebView().canGoBack()) {
                    webViewView.getContentWebView().goBack();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.e(TAG, "onServiceDisconnected : " + componentName);
            }
        };

        if(storedBrowserPackage == null){
            Toast.makeText(context, R.string.custom_tab_possible_version_info, Toast.LENGTH_SHORT).show();
            if(webViewView.getContentWebView().canGoBack()) {
                webViewView.getContentWebView().goBack();
            }
        } else {
            CustomTabsClient.bindCustomTabsService(context, storedBrowserPackage, customTabsConnection);
        }
    }

    /**
     * Each push preference is sent as "T" or "F", and the member id is included only when a login
     * id is known. Both callbacks ignore the outcome.
     */
    public void updatePushSettings(boolean autoLogin){
        ApiRequests.ApiParams updateSettings = new ApiRequests.ApiParams();
        if(dataModel.getLoginId() != null) {
            updateSettings.put("member_id", dataModel.getLoginId());
        }
        updateSettings.put("push_flag", dataModel.isPushAccepted(PushType.manual) ? "T" : "F");
        updateSettings.put("push_auto_flag", dataModel.isPushAccepted(PushType.purchase) ? "T" : "F");
        updateSettings.put("push_auto_promotion_flag", dataModel.isPushAccepted(PushType.promotion) ? "T" : "F");
        updateSettings.put("auto_login_flag", autoLogin ? "T" : "F");
        updateSettings.put("shop_no", dataModel.getShopNumber());

        ((MainWebActivity)context).postPushSettings(updateSettings, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(CommonErrorCode code) {

            }
        });
    }

    /**
     * A RESULT_OK with no intent means the camera wrote to imageUri. Otherwise the picked item's
     * data string is used. A cancel, missing data or any exception delivers null, which the web
     * file chooser treats as no selection. The callback is cleared after it is answered.
     */
    public void onFileChooserResult(int resultCode, Intent intent){
        try{

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    results = new Uri[]{Uri.parse(imageUri.toString())};
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
            }

        } catch (Exception e){
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
        }
    }

    /**
     * 링크 핸들러
     */
    public boolean shouldOverrideUrl(WebView view, String url) {

        // Null and about:blank are not handled. Login and logout links go to handleLoginUrl.
        // Recent-product links are always consumed, and are loaded only when the feature flag is
        // on. Plain http and https URLs return false so the WebView loads them itself. Every other
        // scheme goes to the content web view's own override handler.
        if(url != null && !url.equals("about:blank")){
            if(url.startsWith("login://") || url.startsWith("logout://")) {
                return handleLoginUrl(url);

             } else if(url.startsWith("recentproduct://")){

                try {
                    if(dataModel.isUseFlag()) {
                        return loadRecentProduct(url);
                    }
                } catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
                return true;

            } else if(url.startsWith("http://") || url.startsWith("https://")){
                return false;
            } else {
                return webViewView.getContentWebView().handleUrlOverride(view, url);
            }

        } else {
            return false;
        }
    }
}
