/*
 * Drives the intro screen's startup between an IntroActivity and its view. start initializes the
 * view, runs the block, restriction and security checks, and may show a Korean notice before
 * startIntro. startIntro either runs full setup (defaults, network check, the startDevice server
 * call) or, when the app is already running, routes the launch intent directly. The startDevice
 * response sets the splash delay and checks service status, shop locale and updates, then tries
 * auto-login or logs out. Those callbacks end in launchFromIntent, which waits until sleepTime has
 * passed since startTime; the context is cast to IntroActivity throughout, so it must be one.
 */
package com.garnotra.ec.intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import app.R;
import app.api.ServerApi;
import app.network.task.ApiCacheManager;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;
import app.api.ApiClient;
import app.shop.core.popup.NoticeView;
import app.ui.base.BaseActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IntroPresenter implements IntroContract {

    /**
     * Uses IntroActivity's name, so presenter log lines appear under the activity's tag.
     */
    private static final String TAG = IntroActivity.class.getSimpleName();

    private Context context;
    private IntroContractView view;
    /**
     * Service status codes that stop startup; isAllowedCode compares them as strings against the
     * parsed integer.
     */
    private String[] stopCode = {"6", "7"};
    /**
     * Minimum intro display time in ms, measured from startTime. handleDeviceStatus replaces it
     * with parseDelay's result, which is 0 when the server value is outside (0, 6) seconds.
     */
    private long sleepTime = 2000;
    /**
     * Uptime at which the device request or the push agreement began; launchFromIntent waits until
     * sleepTime has elapsed from here.
     */
    private long startTime = 0;
    /**
     * Filled from the push extras by hasShopNotification and read when an FCM launch cancels its
     * notification.
     */
    private int notificationId;
    private SessionManager session;
    private ShopInfo selectedShop;
    /**
     * Bound to the looper of the thread that builds the presenter; launchFromIntent uses it for
     * its delayed retries.
     */
    private Handler handler = new Handler();
    private boolean isEmulator = false;

    @SuppressLint("RestrictedApi")
    public IntroPresenter(@NonNull Context context,
                          SessionManager session,
                          IntroContractView view) {
        this.context = context;
        this.session = session;
        this.view = Preconditions.checkNotNull(view, "introView cannot be null!");
        // Gives the view a back reference so that its user actions call into this presenter.
        this.view.setPresenter(this);
    }

    /**
     * Loads the site-name URL through Glide only when the cached splash URL differs. The URL is
     * recorded only after the bitmap arrives, so a failed load is attempted again on the next
     * call.
     */
    private void preloadSplashImage() {
        if (!session.getSplashImgUrl().equals(session.getSiteName())) {
            MyGlideModule.loadImage(context, session.getSiteName(), null,
                    null, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            session.setSplashImgUrl(session.getSiteName());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    @Override
    public void start(Bundle bundle) {
        view.initView();
        // A failing check leaves its dialog showing and ends the flow here.
        if (checkPreconditions()) {
            if (!showKoreaNotice()) {
                startIntro();
            }
        }
    }

    /**
     * Fills a missing main URL and API address from resources, resets the sync time of three
     * endpoints to 0 and removes session cookies.
     */
    public void initDefaults() {
        if (AppUtils.getInstance().isEmpty(session.getMainUrl())) {
            session.setMainUrl(context.getString(R.string.main_url));
        }

        if (AppUtils.getInstance().isEmpty(session.getApiAccessAddress())) {

            session.setApiAccessAddress(context.getString(R.string.main_domain));
        }

        session.getCookieManager().setAcceptCookie(true);
        // For mall id "m1", the first path becomes "/api/1.0/m1/app-settings".
        session.putSyncTimes(new String[]{String.format("/api/%1$s/%2$s/app-settings", "1.0", session.getMallId()), "/openapi/app/v2/snsconfig", "/openapi/app/v2/pushhistory"}, 0);

        session.getCookieManager().removeSessionCookies(new ValueCallback<Boolean>() {

            @Override
            public void onReceiveValue(Boolean arg0) {

            }
        });
    }

    /**
     * Returns true to continue startup. A null model skips every check. Otherwise block,
     * restriction and security are tested in that order, and the first hit shows its dialog and
     * returns false.
     */
    public boolean checkPreconditions() {
        String avail = Build.MODEL;
        if (avail != null) {
            // A debuggable build (isSecurityBlocked) on an emulator skips every block, restriction
            // and security check and always continues; a released build runs them whatever the
            // model says.
            if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK")) {
                isEmulator = true;
            }
            if (isEmulator && isSecurityBlocked()) {
                return true;
            }
            if (isAppBlocked()) {
                view.showBlockedDialog();
                return false;
            } else if (isDeviceRestricted()) {
                view.showRestrictedDialog();
                return false;
            } else if (isSecurityBlocked()) {
                view.showSecurityDialog();
                return false;
            }
        }
        return true;
    }

    public boolean isAppBlocked() {
        AppUtils appVer = AppUtils.getInstance();
        if (appVer.isAppBlocked()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDeviceRestricted() {
        AppUtils secure = AppUtils.getInstance();
        if (secure.isDeviceRestricted(context)) {
            return true;
        }
        return false;
    }

    public boolean isSecurityBlocked() {
        AppUtils appUtils = AppUtils.getInstance();
        if (appUtils.isSecurityBlocked(context)) {
            return true;
        }
        return false;
    }

    @Override
    public void startIntro() {
        AppUtils.getInstance().setLaunchCount(0);
        if (!AppUtils.getInstance().isAppRunning(context)) {
            continueStartup();
        } else {
            processIntent();
        }
    }

    /**
     * Closes other activities, then launches by intent type. It falls back to full startup for
     * NOBUNDLE, or when handleIntentType could not launch (a SCHEME intent without data).
     */
    public void processIntent() {

        finishOtherActivities();

        IntentType intentType = resolveIntentType(((IntroActivity) context).getIntent());
        if (intentType != IntentType.NOBUNDLE) {
            if (!handleIntentType(intentType)) {
                continueStartup();
            }
        } else {
            continueStartup();
        }
    }

    public void continueStartup() {
        finishStartup();
    }

    @Override
    public void startDevice() {

        Log.i(TAG, "startDevice()");

        // Push settings are synced only while no manual-accept key is stored.
        if (!session.hasPushManualAcceptKey()) {
            session.syncPushSettings();
        }

        // Migrates the local database until the encrypted-database migration flag is set.
        if (!session.isSqlcipherMigrated()) {
            // migrate the local database while it has not been migrated yet
            new ApiCacheManager(Cafe24SharedManager.getInstance()).getRepository().migrateCipher();
        }

        // Loading is hidden only in the success callback; an error shows the server error view
        // instead.
        view.showLoading();
        requestStartDevice();
    }

    /**
     * The success response is cast to ShopSettingsModel.MileageResult and read as a map with
     * string values under "timeout" and "service_status". Error code 503 is shown as the
     * no_more_domain string; any other code shows the server's message.
     */
    public void requestStartDevice() {
        ApiClient.getServerApi(session).
                startDevice(session.getAppStoreDomain(), new ServerApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        Log.i(TAG, "startDevice onResponse :" + response.getClass());
                        view.hideLoading();
                        HashMap result = (ShopSettingsModel.MileageResult) response;
                        String serviceTime = (String) result.get("timeout");
                        String serviceType = (String) result.get("service_status");
                        handleDeviceStatus(serviceTime, serviceType);
                    }

                    @Override
                    public void onError(CommonErrorCode error) {
                        Log.i(TAG, "mtStartDeviceResponse - onErrorResponse code :  " + error.getCode());
                        String errorMsg = error.getCode() == 503 ? context.getString(R.string.no_more_domain) : error.getMessage();
                        view.showServerError(errorMsg);
                    }
                });
    }

    /**
     * Sets sleepTime from the timeout: "2.5" gives 2500, while "0" or "10" give 0. The return
     * value uses the same conversion but falls back to 2000, and a stopped code shows a message
     * and returns 2000. A non-numeric status or timeout throws.
     */
    public long handleDeviceStatus(String serviceTime, String serviceType) {
        sleepTime = parseDelay(serviceTime);
        try {
            preloadSplashImage();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // A false locale check means a locale dialog is already showing, so update and login are
        // skipped.
        if (isAllowedCode(Integer.parseInt(serviceType))) {
            if (checkLocaleShop()) {
                // Any version update type other than "S" counts as critical.
                int updateLevel = resolveUpdateLevel(session.isUpdateNeeded(), !session.getVersionUpdateType().equals("S"));
                if (!checkUpdate(updateLevel)) {
                    checkAutoLogin();
                }
            }
            double delay = Double.valueOf(serviceTime);
            if (delay > 0 && delay < 6) {
                return (long) (delay * 1000);
            } else {
                return 2000;
            }
        } else {
            view.showMessage(context.getString(R.string.service_no_more_use));
            return 2000;
        }
    }

    /**
     * Needed and critical gives 1, needed and not critical gives 2, and not needed gives 0;
     * checkUpdate consumes this level.
     */
    public int resolveUpdateLevel(boolean isUpdateNeeded, boolean isCritical) {
        if (isUpdateNeeded) {
            if (isCritical) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void checkAutoLogin() {
        // If auto-login is not ready, the session logs out and pushCallback carries the flow on to
        // launchFromIntent.
        if (isAutoLoginReady(session.getLoginId(), session.getLoginPw(), session.isAutoLogin())) {
            startAutoLogin();
        } else {
            session.requestLogout(((IntroActivity) context).getPushCallback());
        }
    }

    /**
     * The "autologin" type makes a failed login offer the retry dialog in the login callback.
     */
    public void startAutoLogin() {
        ((IntroActivity) context).setLoginType("autologin");
        ((IntroActivity) context).requestLogin(((IntroActivity) context).getLoginCallback());
    }

    /**
     * Both callbacks reset the push-history sync time, refresh the push box and end in
     * launchFromIntent, so every outcome except a login error moves on to launch.
     */
    public void registerLoginCallbacks() {
        ((IntroActivity) context).setLoginCallback(new ServerApi.ResultCallback() {

            @Override
            public void onSuccess(Object response) {

                session.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);
                ((IntroActivity) context).checkPushHistory(((IntroActivity) context).getPushBoxCallback());

                if (response != null) {
                    ShopSettingsModel.LoginResult result = (ShopSettingsModel.LoginResult) response;
                    ArrayList<ShopSettingsModel.LoginResult.PushLink> pushLinks = result.getPushLinks();
                    // Push links are attached to the activity's own intent. CALL_TO_FROM is set
                    // only when empty, so an existing source such as an FCM push keeps priority in
                    // resolveIntentType.
                    if (pushLinks != null && pushLinks.size() > 0) {
                        String callTo = ((IntroActivity) context).getIntent().getStringExtra("CALL_TO_FROM");
                        if (callTo == null || callTo.isEmpty()) {
                            ((IntroActivity) context).getIntent().putExtra("CALL_TO_FROM", "login_action_event");
                        }
                        ((IntroActivity) context).getIntent().putExtra("LOGIN_ACTION_EVENTS_LIST", pushLinks);
                    }
                }
                launchFromIntent(((IntroActivity) context).getIntent());
            }

            @Override
            public void onError(CommonErrorCode error) {
                // For login types other than logincheck and autologin, only the message is shown.
                // For those two, code 200 shows the message and any other code offers a retry.
                if (!((IntroActivity) context).getLoginType().equals("logincheck") && !((IntroActivity) context).getLoginType().equals("autologin")) {
                    view.showErrorMessage(error.getMessage());
                } else {
                    if (error.getCode() == 200) {
                        view.showErrorMessage(error.getMessage());
                        return;
                    }
                    view.showRetryDialog(context.getString(R.string.autologin_fail_retry_question));
                }
            }
        });

        ((IntroActivity) context).setPushCallback(new ServerApi.ResultCallback() {

            @Override
            public void onSuccess(Object response) {

                session.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);
                ((IntroActivity) context).checkPushHistory(((IntroActivity) context).getPushBoxCallback());
                launchFromIntent(((IntroActivity) context).getIntent());
            }

            @Override
            public void onError(CommonErrorCode error) {
                // Errors take the same path as success, so a failed logout still continues to
                // launch.
                session.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);
                ((IntroActivity) context).checkPushHistory(((IntroActivity) context).getPushBoxCallback());
                launchFromIntent(((IntroActivity) context).getIntent());
            }
        });
    }

    /**
     * Installs a push-box callback that ignores both results, so checkPushHistory calls always
     * have a callback to use.
     */
    public void clearPushBoxCallback() {
        ((IntroActivity) context).setPushBoxCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(CommonErrorCode error) {

            }
        });
    }

    @Override
    public ShopInfo findShop(String selectLanguage, String selectCountry) {

        ShopInfo selected = null;
        ShopInfo master = null;

        for (ShopInfo shopInfo : session.getMultiShopList()) {
            if (shopInfo.getLanguageCode().equalsIgnoreCase(selectLanguage) && isSameCountry(shopInfo.getCountryCode(), selectCountry)) {
                selected = shopInfo;
            }

            if (shopInfo.isMaster()) {
                master = shopInfo;
            }
        }
        selectedShop = selected == null && master != null ? master : selected;

        return selectedShop;
    }

    @Override
    public void savePushSettings() {
        AppUtils.getInstance().showProgress(context);
        ApiRequests.ApiParams params = new ApiRequests.ApiParams();
        params.put("member_id", "");
        params.put("push_flag", session.isPushAccepted(PushType.manual) ? "T" : "F");
        params.put("push_auto_flag", session.isPushAccepted(PushType.purchase) ? "T" : "F");
        params.put("push_auto_promotion_flag", session.isPushAccepted(PushType.promotion) ? "T" : "F");
        params.put("auto_login_flag", "F");
        params.put("shop_no", selectedShop.getShopNumber());

        ((IntroActivity) context).postPushSettings(params, new ServerApi.ResultCallback() {
           @Override
           public void onSuccess(Object response) {
                AppUtils.getInstance().hideProgress();
                restartIntro();
           }

           @Override
            public void onError(CommonErrorCode error) {
                AppUtils.getInstance().hideProgress();
                session.setPushSync(false);
                view.showRetryLogin();
            }
        });
    }

    public void finishStartup() {
        // Makes sure a hashed IMEI exists before setup runs.
        if (session.getHashImei() == null) {
            Cafe24SharedManager.getInstance().initHashImei();
        }

        runSetup();
    }

    @Override
    public void markUpdatePopupShown(boolean seen) {
        session.setUpdatePopupFlag(true);
    }

    public void runSetup() {
        initDefaults();
        // Without a network, the network error view is shown and setup stops here.
        if (checkNetwork()) {
            onStartupChecked(session.isFirstAction());
        }
    }

    public void onStartupChecked(boolean firstAction) {
        // A first action goes straight to main without the device request. Otherwise the display
        // timer starts here.
        if (firstAction) {
            view.goToMain();
        } else {
            startTime = SystemClock.uptimeMillis();
            startDevice();
        }
    }

    public boolean checkNetwork() {
        if (session.isNetworkAvailable()) {
            return true;
        }
        view.showNetworkError();
        return false;
    }

    public boolean isAutoLoginReady(String userId, String userPw, Boolean autoLogin) {
        // A null autoLogin throws on unboxing.
        return autoLogin && userId != null && userPw != null;
    }

    /**
     * True only when CALL_TO_FROM is "FCM" and shop_no equals the current shop number. As a side
     * effect it stores notificationID; a missing or non-int value is swallowed and the previous id
     * kept.
     */
    public boolean hasShopNotification(Bundle bundle) {
        if (bundle != null) {
            String calledFrom = bundle.getString("CALL_TO_FROM");
            String pushShopNo = bundle.getString("shop_no");
            boolean shopMatches = calledFrom != null && calledFrom.equals("FCM") && session.getShopNumber() != null && session.getShopNumber().equals(pushShopNo);
            try {
                notificationId = (int) bundle.get("notificationID");
            } catch (Exception e) {
            }
            return shopMatches;
        }
        return false;
    }

    public boolean hasUri(Uri data) {
        return data != null;
    }

    public boolean hasLoginActionEvent(Bundle bundle) {
        if (bundle != null) {
            //Login Action
            String calledFrom = bundle.getString("CALL_TO_FROM");
            return calledFrom != null && calledFrom.equals("login_action_event");
        }
        return false;
    }

    /**
     * Priority order is a push for this shop, then any data URI, then a login action event. For
     * example, a push for another shop that carries a URI resolves to SCHEME.
     */
    public IntentType resolveIntentType(Intent intent) {
        Uri data = intent.getData();
        if (hasShopNotification(intent.getExtras())) {
            return IntentType.FCM;
        } else if (hasUri(data)) {
            return IntentType.SCHEME;
        } else if (hasLoginActionEvent(intent.getExtras())) {
            return IntentType.LOGIN_ACTION_EVENT;
        }
        return IntentType.NOBUNDLE;
    }

    /**
     * FCM first cancels its notification, then shares the extras copy with LOGIN_ACTION_EVENT.
     * When something launched, the launcher intent is started and this activity finishes.
     */
    public boolean handleIntentType(IntentType intentType) {
        boolean isLaunched = false;
        Intent launch = getLaunchIntent();

        switch (intentType) {
            case FCM:
                if (notificationId != 0) {
                    cancelNotification(notificationId);
                }
                // falls through: push launches also pass their extras on
            case LOGIN_ACTION_EVENT:
                launch.putExtras(((IntroActivity) context).getIntent().getExtras());
                isLaunched = true;
                break;
            case SCHEME:
                Uri data = ((IntroActivity) context).getIntent().getData();
                if (data != null) {
                    launch.putExtra("CALL_TO_FROM", "SCHEME");
                    launch.putExtra("URI", data.toString());
                    isLaunched = true;
                }
                break;
            default:
                break;
        }

        if (isLaunched) {
            context.startActivity(launch);
            ((IntroActivity) context).finish();
        }
        return isLaunched;
    }

    @Override
    public void onPushAgreementChanged(boolean agreed) {
        session.setPushAccepted(PushType.all, agreed);
        session.setPushSync(true);
        // Restarts the display timer from the moment of the agreement.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void launchFromIntent(final Intent intent) {

        long currentTime = SystemClock.uptimeMillis();
        long diffTime = (currentTime - startTime);
        if (diffTime < sleepTime) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((IntroActivity) context).isFinishing()) {
                        launchFromIntent(intent);
                    }
                }
            }, sleepTime - diffTime);
        } else {
            IntentType intentType = resolveIntentType(intent);
            if (intentType != IntentType.NOBUNDLE) {
                if (!handleIntentType(intentType)) {
                    context.startActivity(getLaunchIntent());
                    ((IntroActivity) context).finish();
                }
            } else {
                context.startActivity(getLaunchIntent());
                ((IntroActivity) context).finish();
            }
        }
    }

    @Override
    public void onLogoutFinished() {
        // Clears the session first, then follows the same push-history and launch steps as the
        // login callbacks.
        session.logout();

        session.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);
        ((IntroActivity) context).checkPushHistory(((IntroActivity) context).getPushBoxCallback());

        launchFromIntent(((IntroActivity) context).getIntent());
    }

    public boolean showKoreaNotice() {
        // Shown only while the first-permission flag is set and the system language is Korean. The
        // view must be a RelativeLayout that contains rlIntrolayout. Returning true tells callers
        // to skip their own startIntro, which the confirm button runs 10 ms after removing the
        // notice.
        if (session.isFirstPermissionPopup() && Resources.getSystem().getConfiguration().locale.getLanguage().equals(Locale.KOREA.getLanguage())) {
            final NoticeView noticeView = new NoticeView(context);
            final RelativeLayout layout = ((RelativeLayout) view).findViewById(R.id.rlIntrolayout);
            layout.addView(noticeView, layout.getChildCount());
            layout.findViewById(R.id.txtConfirmBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.removeView(noticeView);
                    noticeView.close();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startIntro();
                        }
                    }, 10);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Converts seconds to ms: 1.5 gives 1500, and values outside (0, 6) give 0, which means no
     * wait.
     */
    private long parseDelay(String serviceTime) {
        double delay = Double.valueOf(serviceTime);
        if (delay > 0 && delay < 6) {
            return (long) (delay * 1000);
        } else {
            return 0;
        }
    }

    /**
     * Type 6 becomes "6", matches a stop code and returns false; type 1 returns true.
     */
    public boolean isAllowedCode(int type) {
        for (String stop : stopCode) {
            if (String.valueOf(type).equals(stop)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no shops it returns true. With no saved language, a shop is picked from the system
     * locale and startup continues. With a saved language and a ready session, the saved locale
     * must match a shop exactly; otherwise the system locale's shop must equal the saved codes.
     */
    public boolean checkLocaleShop() {
        if (session.getMultiShopList() != null && session.getMultiShopList().size() != 0) {
            if (session.getLanguageCode() == null) {
                Locale systemLocale = Resources.getSystem().getConfiguration().locale;
                selectShopFromLocale(systemLocale, session.getMultiShopList());
            } else {
                if (session.isReady()) {
                    return checkLocaleMatch();
                }
                return matchLocaleShop();
            }
        }
        return true;
    }

    /**
     * Every match is applied in turn, so the last match wins. The master shop is applied only if
     * the language code is still null after the loop.
     */
    public void selectShopFromLocale(Locale locale, ArrayList<ShopInfo> multiShopList) {

        ShopInfo master = null;
        if (multiShopList != null && multiShopList.size() > 0) {
            for (ShopInfo shopInfo : multiShopList) {
                if (shopInfo.getLanguageCode().equals(locale.getLanguage()) && isSameCountry(shopInfo.getCountryCode(), locale.getCountry())) {
                    session.applyShopInfo(shopInfo);
                }

                if (shopInfo.isMaster()) {
                    master = shopInfo;
                }
            }
        }
        if (session.getLanguageCode() == null && master != null) {
            session.applyShopInfo(master);
        }
    }

    /**
     * Compares the shop found for the system locale with the saved language and country. A
     * mismatch shows a dialog and returns false.
     */
    public boolean matchLocaleShop() {
        Locale curLocale = new Locale(Resources.getSystem().getConfiguration().locale.getLanguage(), Resources.getSystem().getConfiguration().locale.getCountry());
        findShop(curLocale.getLanguage(), curLocale.getCountry());
        if (selectedShop.getLanguageCode().equals(session.getLanguageCode()) && isSameCountry(selectedShop.getCountryCode(), session.getCountryCode())) {
            session.applyShopInfo(selectedShop);
            return true;
        } else {
            view.showLocaleMismatch();
            return false;
        }
    }

    public boolean checkLocaleMatch() {
        // Unlike isSameCountry, matching here needs the exact country, so GB is not mapped to US.
        Locale savedlocale = new Locale(session.getLanguageCode(), session.getCountryCode());
        if (!matchShopByLocale(savedlocale, session.getMultiShopList())) {
            view.showLocaleDialog(savedlocale);
            return false;
        }
        return true;
    }

    public boolean isSameCountry(String shopCountry, String userCountry) {
        // A user country of GB is treated as US: shop "US" with user "GB" gives true, while shop
        // "GB" with user "GB" gives false.
        return shopCountry.equals(userCountry.equals(Locale.UK.getCountry()) ? Locale.US.getCountry() : userCountry);
    }

    public boolean matchShopByLocale(Locale locale, ArrayList<ShopInfo> multiShopList) {
        // The first match is applied and ends the search.
        for (ShopInfo shopInfo : multiShopList) {
            if (shopInfo.getLanguageCode().equalsIgnoreCase(locale.getLanguage()) && shopInfo.getCountryCode().equals(locale.getCountry())) {
                session.applyShopInfo(shopInfo);
                return true;
            }
        }
        return false;
    }

    public void finishOtherActivities() {
        // Acts only when more than two activities are tracked. It then finishes every tracked
        // activity whose simple class name is not MainActivity.
        if (BaseActivity.getActivities().size() > 2) {
            for (Activity activity : BaseActivity.getActivities()) {
                if (!activity.getClass().getSimpleName().equals("MainActivity")) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Builds an intent whose action string is the package name. The flags bring an existing
     * instance forward instead of stacking a new one. It returns null if the package lookup fails.
     */
    public Intent getLaunchIntent() {
        Intent launchIntent = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageName = pInfo.packageName;
            launchIntent = new Intent(packageName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Uncaught exception", e);
        }

        return launchIntent;
    }

    public boolean checkUpdate(int type) {
        // Level 1 always shows the critical dialog; level 2 shows it only while the popup flag is
        // unset. A true result means a dialog is up, and auto-login waits.
        if (type == 1) {
            view.showUpdateDialog(context.getString(R.string.critical_update_version), 1);
            return true;
        } else if (type == 2) {
            if (!session.isUpdatePopupFlag()) {
                view.showUpdateDialog(context.getString(R.string.normal_update_version), 2);
                return true;
            }
        }
        return false;
    }

    public void cancelNotification(int notificationId) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationId);
    }

    public void restartIntro() {
        // Applies the chosen shop, closes all tracked activities and starts a fresh IntroActivity
        // marked MULTISHOP_RESTART.
        session.applyShopInfo(selectedShop);
        BaseActivity.finishAllActivities();
        Intent launchActivity = new Intent(context, IntroActivity.class);
        launchActivity.putExtra("MULTISHOP_RESTART", true);
        context.startActivity(launchActivity);
    }

    @Override
    public String getSplashImageUrl() {
        return session.getSplashImgUrl();
    }
}
