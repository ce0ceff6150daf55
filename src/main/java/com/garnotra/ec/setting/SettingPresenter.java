package com.garnotra.ec.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

import app.R;
import app.api.ServerApi;
import app.api.model.ApiRequests.ApiParams;
import app.api.model.ShopSettingsModel.MainConfigResult;
import app.ui.base.BaseActivity;
import app.session.SessionManager;
import app.api.ApiClient;
import app.push.PushDbHelper;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.license.LicenseActivity;
import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.multishop.MultiShopActivity;
import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushSettingActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Presenter for the settings screen. The context must be a SettingActivity, because most actions
 * cast it to that type to start activities for results or to finish.
 */
public class SettingPresenter implements SettingContract {

    private Context context;
    private SettingViewContract view;
    private SessionManager model;
    private boolean logoutPending = false;
    /**
     * Set through setLoginUpdated. When true, bindView skips forwarding the launching intent's
     * extras to handlePushIntent.
     */
    private Boolean loginUpdated = false;
    private boolean autoLoginEnabled = false;
    private MainConfigResult settings;

    public SettingPresenter(@NonNull Context context, @NonNull SessionManager model,
                             @NonNull SettingViewContract view) {
        this.context = context;
        this.model = model;
        this.view = view;
        this.view.setOnSingleClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                onViewClicked(v);
            }
        });
        this.view.setPresenter(this);
    }

    public void updateAreaTexts() {
        // Settings is null until the main-config request succeeds, and get may return null. Any
        // resulting NullPointerException silently stops the remaining area updates.
        try {
            view.showMultiShopMenu();
            // coupon
            view.setCouponAreaUI(settings.get("coupon_is_used"));
            view.showLinkMenu(settings.getLinkMenuItems(), settings.get("title"));
            view.setConsumerCenterAreaUI(settings.get("cs_center"));
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void setBottomMenuAutoHidden(boolean autoHidden) {
        model.setBottomMenuAutoHidden(autoHidden);
    }

    public void registerPushBoxCallback() {
        ((SettingActivity) context).registerPushBoxCallback();
    }

    @Override
    public void retryRequest() {
        if(!((SettingActivity) context).isFinishing()){
            AppUtils.getInstance().showProgress(context);
            // On success, the result must be a MainConfigResult; it replaces settings and triggers
            // a full rebind.
            ApiClient.getServerApi(model).requestMainConfig(model.getAppStoreDomain(), new ServerApi.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    AppUtils.getInstance().hideProgress();
                    settings = (MainConfigResult) result;
                    bindView();
                }

                @Override
                public void onError(CommonErrorCode error) {
                    AppUtils.getInstance().hideProgress();
                    view.showError(error);
                }
            });
        }
    }

    public void openUpdatePageAndFinish() {
        AppUtils.getInstance().openUpdatePage(context);
        ((SettingActivity) context).finish();
    }

    public void onConsumerCenterClick() {
        // This throws if the main config was never loaded, which is the case on the non-Korean
        // path in initialize.
        view.openConsumerCenter(settings.get("cs_center"));
    }

    public void openCoupon() {
        Intent i = new Intent(context, CouponActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((SettingActivity) context).startActivityForResult(i, 3);
    }

    public void openLogin() {
        if (!model.isLoggedIn()) {
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((SettingActivity) context).startActivityForResult(i, 1);
        }
    }

    public void openMultiShop() {
        Intent intent = new Intent(context, MultiShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CALL_TO_FROM", SettingActivity.class.getSimpleName());
        context.startActivity(intent);
    }

    public void openLicense() {
        Intent intent = new Intent(context, LicenseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void openPushNotiBox() {
        Intent intent = new Intent(context, PushNotiBoxActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CALL_TO_FROM", SettingActivity.class.getSimpleName());
        ((SettingActivity) context).startActivityForResult(intent, 4);
    }

    public void openPushSetting() {
        Intent intent = new Intent(context, PushSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CALL_TO_FROM", SettingActivity.class.getSimpleName());
        ((SettingActivity) context).startActivityForResult(intent, 6);
    }

    /**
     * 자동로그인 설정 flag 변경
     */
    public void onAutoLoginToggle() {
        // This mirrors the switch's current checked state into the stored auto-login preference.
        if (view.getAutoLoginSwitch().isChecked()) {
            model.setAutoLogin(true);
        } else {
            model.setAutoLogin(false);
        }
    }

    @Override
    public void clearWebviewCache() {
        // The external cache directory can be null when external storage is unavailable. Clearing
        // also resets the stored multishop list, the recent product image and the mileage request
        // flags.
        AppUtils.getInstance().deleteDir(context, context.getCacheDir());
        AppUtils.getInstance().deleteDir(context, context.getExternalCacheDir());
        model.saveMultishopInfo(new ArrayList<ShopInfo>());
        view.onCacheCleared();
        model.setRecentProductImageUrl(null);
        model.putStringList("key_push_mileage_request_flag", new ArrayList<String>());
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public boolean isLoginUpdated() {
        return loginUpdated;
    }

    public MainConfigResult getSettings() {
        return settings;
    }

    @Override
    public void setLoginUpdated(boolean loginUpdated) {
        this.loginUpdated = loginUpdated;
    }

    @Override
    public void setAutoLoginEnabled(boolean isAutoLoginEnabled) {
        autoLoginEnabled = isAutoLoginEnabled;
    }

    public void registerLoginCallbacks() {
        ((SettingActivity) context).registerLoginCallbacks();
    }

    public boolean isGlobalLocale() {
        // This compares language codes "en" and "ja" and country code "TW". A null language or
        // country code from the model throws here.
        return model.getLanguageCode().equals(Locale.ENGLISH.getLanguage())
                || model.getLanguageCode().equals(Locale.JAPAN.getLanguage())
                || model.getCountryCode().equals(Locale.TAIWAN.getCountry());
    }

    @Override
    public void initialize(Bundle extras) {
        // Korean or unset language loads the main config from the server first
        if (model.getLanguageCode() != null && !model.getLanguageCode().equals(Locale.KOREA.getLanguage())) {
            // A non-Korean language binds without settings, so the later steps that read settings
            // either fall back to defaults or catch errors.
            bindView();
        } else {
            retryRequest();
        }
    }

    @Override
    public void bindView() {

        // The login and push-box callbacks are installed before the view state is bound.
        registerLoginCallbacks();
        registerPushBoxCallback();

        String signupText = "";
        try {
            // The signup text stays empty when settings is null or lacks the key.
            signupText = settings.get("signup_button");
        } catch (Exception e) {
        }
        view.showLoginState(model.isAutoLogin(), model.isLoggedIn(), model.getProvider(), model.getLoginId(), signupText
                , model.isPushAccepted(PushType.manual), model.isPushAccepted(PushType.purchase)
                , model.isPushAccepted(PushType.promotion));

        // Multi-shop menu
        view.setMultiShopAreaUI(model.isReady());

        // Bottom menu area
        view.setTabMenuAreaUI(model.isBottomMenuAutoHidden());

        // User info
        view.showUserInfo(model.getAppVersion(), model.getServerVersion(), model.isUpdateNeeded());

        //전에 받았던 푸시 알림 카운트 초기화
        model.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, 0);

        // This repeats the initialize test: non-Korean languages show the multishop menu only for
        // the locales accepted by isGlobalLocale, and the others fill their areas from settings.
        if (model.getLanguageCode() != null && !model.getLanguageCode().equals(Locale.KOREA.getLanguage())) {

            if (isGlobalLocale()) {
                view.showMultiShopMenu();
            }
        } else {
            updateAreaTexts();
        }


        if (!isLoginUpdated()) {
            Bundle extras = ((SettingActivity) context).getIntent().getExtras();
            handlePushIntent(extras);
        }
    }

    public void returnToCaller(String url) {
        Intent data = new Intent();
        data.putExtra("RETURN_URL", model.getMainUrl() + "/" + url);
        ((SettingActivity) context).setResult(Activity.RESULT_OK, data);
        ((SettingActivity) context).finish();
    }

    @Override
    public void requestLogout(ServerApi.ResultCallback resultCallback) {
        model.requestLogout(resultCallback);
    }

    /**
     * This routes a push or scheme launch to the matching screen, using request codes 3 for
     * coupon, 4 for push box and 1 for login. It returns true only when an activity was started.
     */
    public boolean handlePushIntent(Bundle bundle) {
        if (bundle != null) {
            String callFrom = bundle.getString("CALL_TO_FROM");
            if (callFrom != null) {
                if (callFrom.equals("POPUP")) {
                    String pushType = bundle.getString("LINK_TYPE");
                    if (pushType != null && pushType.equals("APP_COUPON_BOX")) {
                        return startActivityWithBundle(CouponActivity.class, bundle, 3);
                    }
                } else if (callFrom.equals("FCM") || callFrom.equals("SCHEME")) {
                    String pushScheme = bundle.getString("ADDRESS");

                    String pushsendtypeValue = bundle.getString("pushsendtype");
                    // A "normal" push send type always opens the push box, before any address
                    // matching is tried.
                    if (pushsendtypeValue != null && pushsendtypeValue.equals("normal")) {
                        return startActivityWithBundle(PushNotiBoxActivity.class, bundle, 4);
                    }

                    if (pushScheme == null || pushScheme.length() == 0) {
                        // When no address is given, the path of the URI extra, if any, is used
                        // instead.
                        String uri = bundle.getString("URI");
                        Uri uriData = uri == null ? null : Uri.parse(uri);
                        if (uriData != null) {
                            pushScheme = uriData.getPath();
                        }
                    }
                    if (pushScheme != null) {
                        // The coupon link is honoured only when the config is loaded and
                        // coupon_is_used is "T" (case-insensitive). A missing key throws here.
                        if (pushScheme.contains("://coupon") && settings != null && settings.get("coupon_is_used").equalsIgnoreCase("T")) {
                            return startActivityWithBundle(CouponActivity.class, bundle, 3);
                        } else if (pushScheme.contains("://mall_news") || pushScheme.contains("://normal")) {
                            return startActivityWithBundle(PushNotiBoxActivity.class, bundle, 4);
                        } else if (pushScheme.contains("://login")) {
                            return startActivityWithBundle(LoginActivity.class, bundle, 1);
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean startActivityWithBundle(Class<?> clazz, Bundle bundle, int requestCode) {
        try {
            Intent intent = new Intent(context, clazz);
            // The original extras are passed through, but CALL_TO_FROM is then overwritten so the
            // target sees this screen as its caller.
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CALL_TO_FROM", SettingActivity.class.getSimpleName());
            ((SettingActivity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Log.e(SettingPresenter.class.getSimpleName(), e.getMessage());
            return false;
        }
    }

    public void resetAccount(String accessAddress) {
        //api access 정보 reset
        model.setApiAccessAddress(accessAddress);
        // This requires a dot in accessAddress, because without one indexOf returns -1 and
        // substring throws. For example, "shop.example.com" gives the mall id "shop".
        model.setMallId(accessAddress.substring(0, accessAddress.indexOf(".")));
        model.setMainUrl("https://" + accessAddress);
        model.setShopNumber(null);
        model.setPushAccepted(PushType.all, false);
        model.setFirstAction(true);
        model.setFirstPermissionPopup(true);
        model.setAnnounceShowDone(false);
        model.setPopupShowDone(false);
        model.setSecondPushboxOpen(false);
        model.setSplashImgUrl(null);
        model.setSiteName(null);
        // Clearing the language makes the next initialize take the server-config path.
        model.setLanguageAndCountry(null, null);
        if (model.isLoggedIn()) {
            model.logout();
        }
        model.cancelRequests();
        model.setRecentProductImageUrl(null);
        //계정정보 삭제
        model.setHashImei(null);
        // Stored pushes, the multishop list and all cookies are wiped. Cookie removal is
        // asynchronous and its result is ignored.
        PushDbHelper.getInstance(context).deleteAll();
        model.getMultiShopList().clear();
        model.getCookieManager().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });
        Intent intent = new Intent(context, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the intro screen is started from this context and every
        // existing activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BaseActivity.finishAllActivities();
    }

    @Override
    public void cancelAutoLogin(boolean pushFlag
            , final boolean pushAutoFlag
            , final boolean pushPromotionFlag
            , final boolean autoLoginChecked
            , final String accessAddress) {
        ApiParams p = new ApiParams();
        String memberId = model.getLoginId();
        if (memberId != null) {
            p.put("member_id", memberId);
        }
        // Push and auto-login flags are sent to the server as "T" or "F" strings.
        p.put("push_flag", pushFlag ? "T" : "F");
        p.put("push_auto_flag", pushAutoFlag ? "T" : "F");
        p.put("push_auto_promotion_flag", pushPromotionFlag ? "T" : "F");
        p.put("auto_login_flag", autoLoginChecked ? "T" : "F");
        p.put("shop_no", model.getShopNumber());
        AppUtils.getInstance().showProgress(context);
        ((SettingActivity) context).postPushSettings(p, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.getInstance().hideProgress();
                ((SettingActivity) context).setResult(Activity.RESULT_OK);
                // A pending logout always resets the account, whether the post succeeds or fails.
                // Otherwise, a failure marks push as unsynced and rebinds the view.
                if (logoutPending) {
                    logoutPending = false;
                    resetAccount(accessAddress);
                } else {
                    onAutoLoginToggle();
                }
            }

            @Override
            public void onError(CommonErrorCode error) {
                AppUtils.getInstance().hideProgress();
                if (logoutPending) {
                    logoutPending = false;
                    resetAccount(accessAddress);
                } else {
                    model.setPushSync(false);
                    bindView();
                    view.resetLoginView();
                }
            }
        });
    }

    public void onViewClicked(View v) {
        int i = v.getId();
        if (i == R.id.rlLoginArea) {
            openLogin();

        } else if (i == R.id.rlJoinArea) {
            returnToCaller(settings.get("signup_button"));

        } else if (i == R.id.txtLogoutBtn) {
            view.showLogoutConfirm();

        } else if (i == R.id.rlPushSettingArea) {
            openPushSetting();

        } else if (i == R.id.rlPushNotiBox) {
            openPushNotiBox();

        } else if (i == R.id.rlCouponArea) {
            openCoupon();

        } else if (i == R.id.rlConsumerCenterArea) {
            onConsumerCenterClick();

        } else if (i == R.id.rlMultiShopItem) {
            openMultiShop();

        } else if (i == R.id.txtUpdateGo) {
            openUpdatePageAndFinish();

        } else if (i == R.id.rlOpenSourceLicenseArea) {
            openLicense();

        } else if (i == R.id.txtCacheClearBtn) {
            view.showCacheClearDialog();

        } else if (i == R.id.ivRightBtn) {
            ((SettingActivity) context).onBackPressed();

        }
    }
}
