/*
 * Keeps the app's session, shop and menu settings in one process-wide instance, caching many
 * values in fields and persisting them in the "DefaultSetting" SharedPreferences through one
 * shared Editor. init must run before the preference-backed methods, since prefs, editor, context
 * and apiClient are only set there. Server data arrives through applyServerResponse, which stores
 * version, bottom menu, benefit and multishop settings, and through login, which records the
 * logged-in state and then starts the coupon chain in requestCouponOnStart. Coupon requests go out
 * through apiClient with InstallCouponCallback or PushCouponCallback, which call back into this
 * class to record receipt and to chain the push coupon after the install coupon.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;

import app.R;
import app.api.ServerApi;
import app.network.cache.ApiCacheEntry;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel.LoginResult;
import app.api.model.ShopSettingsModel.MileageResult;
import app.api.ApiClient;
import app.menu.BottomMenuItem;
import app.network.task.ApiCacheManager;
import app.popup.PopupInfo;
import app.tracking.EventTracker;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.CryptoUtils;
import com.garnotra.ec.utils.JsonUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class SessionManager implements SessionApi{
    private static final String LOG_TAG = "b";
    /**
     * Created on the first getInstance call and then reused; the constructor only builds the
     * network receiver, so the instance has no preferences until init.
     */
    private static SessionManager instance;
    private Context context;
    private static boolean testMode = false;
    /**
     * Set by startSessionTimer and cancelled by stopSessionTimer; only the most recent timer and
     * task are held here.
     */
    private Timer sessionTimer;
    private TimerTask timerTask;
    /**
     * One Editor shared by every writing method. It comes from prefs.edit() in init or from
     * setEditor, and each writer commits it at once, so anything staged on it by one method is
     * committed together with the next commit.
     */
    private Editor editor;
    /**
     * The "DefaultSetting" preferences opened in init; most getters read it without a null check,
     * so they expect init to have run.
     */
    private SharedPreferences prefs;
    /**
     * Created lazily by saveCachedResponse or getCachedResponse; cancelRequests closes it without
     * creating it, so it expects one of those to have run first.
     */
    private ApiCacheManager cacheManager;
    /**
     * Several string fields below act as caches of preferences: their getters reload from prefs
     * when the field is null or shorter than a fixed length, and their setters write both the
     * field and the saved value.
     */
    private String serverVersion;
    private String versionUpdateType;
    private String bottomMenuType;
    private String bottomMenuStyleCode;
    private String customBackground;
    private String appVersion;
    private String appName;
    private String shopName;
    private String shopNumber;
    /**
     * Set by applyServerResponse to whether "display_shop_move_menu" is "T"; held only in memory.
     */
    private boolean ready ;
    private String siteName;
    private ArrayList<ShopInfo> multiShopList;
    private ArrayList<BottomMenuItem> bottomMenuItems;
    private ServerApi apiClient;

    private boolean pending;
    /**
     * Held only in memory: a successful login sets it true, and a login error or logout sets it
     * false.
     */
    private boolean loggedIn;
    private boolean updateNeeded;
    /**
     * Set true by the timer task on the Timer's own thread, one minute after startSessionTimer,
     * and reset by stopSessionTimer.
     */
    private boolean sessionTimedOut;
    private boolean autoLogin;
    private boolean bottomMenuAutoHidden;
    private boolean idSave;
    /**
     * Holds the last value read or written by isPushAccepted or setPushAccepted for whichever type
     * was asked, so it does not describe any one push type.
     */
    private boolean pushAccepted;
    private int appStatus;
    private boolean firstAction;
    private boolean scrollTransparent;
    private boolean useFlag;
    private CookieManager cookieManager;
    private PopupInfo popupInfo;

    /**
     * Plain-text copies of the credentials; only the encrypted forms written by setLoginId and
     * setLoginPw go into the preferences.
     */
    private String loginId;
    private String loginPw;
    private String loginButton;
    private String provider;
    private String groupNo;
    private String userAgent;
    private String pushToken;
    private String hashImei;
    private String apiAccessAddress;
    private String mainUrl;
    private String statusbarTextColor;
    private String statusbarBackgroundColor;
    private ConnectivityManager connectivityManager;

    /**
     * Memory-only values filled by putSyncTimes, one value shared by each key in a batch;
     * getSyncTime returns 0 for keys never put.
     */
    private HashMap<String, Integer> syncTimeMap = new HashMap<>();

    /**
     * Built in the constructor and handed out by getNetworkReceiver; its onReceive reads prefs, so
     * it expects init to have run by the time it is triggered.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Package-private so the coupon callbacks can read and set them; each becomes true after its
     * first delayed retry runs and stops further retries of that coupon kind.
     */
    boolean installRetried = false;
    boolean pushRetried = false;

    public SessionManager() {
        // On each broadcast it reapplies the saved language and country to the receiving context,
        // and does nothing until both codes have been saved by setLanguageAndCountry.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String languageCode = getLanguageCode();
                String countryCode = getCountryCode();
                if(languageCode != null && countryCode != null) {
                    AppUtils.getInstance().applyLocale(context, languageCode, getCountryCode());
                }
            }
        };
    }

    /**
     * Chooses the type that getValue reads back; the number passed to each constant is accepted by
     * the constructor but not stored.
     */
    public enum PrefType{
        BOOLEAN(0),
        INT(1),
        STRING(2),
        FLOAT(3),
        LONG(4),
        SET(5),
        MAP(6);

        PrefType(int value) {}
    }

    private String lastSeenNewsId;
    private String mallId;

    /**
     * Returns the shared instance, creating it on the first call; callers still need init with a
     * Context before any preference access.
     */
    public static SessionManager getInstance() {
        if(instance==null)
            instance = new SessionManager();
        return instance;
    }

    public void setBottomMenuStyleCode(String bottomMenuStyleCode) {
        this.bottomMenuStyleCode = bottomMenuStyleCode;
        Editor editor = getEditor();
        editor.putString("bottom_menu_style_code", this.bottomMenuStyleCode);
        editor.commit();
    }

    public String getProvider() {
        return provider;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public String getSplashImgUrl() {
        return prefs.getString("splash_img_url", "");
    }

    public String getServerVersion() {
        // Reloads when the cached value is null or shorter than 5 characters: "1.0" counts as not
        // loaded and is replaced by the saved value, while "1.0.0" is kept.
        if(serverVersion == null || serverVersion != null && serverVersion.length()<5)
            serverVersion = prefs.getString("server_version", null);
        return serverVersion;
    }


    /**
     * Returns the shared Editor, which is null until init or setEditor has run.
     */
    public Editor getEditor()
    {
        return editor;
    }



    public String getShopCurrency() {
        return prefs.getString("shop_currency", null);
    }

    public static String getOpenApiSecretKey() {
        // Static and independent of init: it reads the key from string resources through the
        // shared application context.
        return Cafe24SharedManager.getAppContext().getResources().getString(R.string.open_api_AES256_secret_key);
    }


    public String getShopName() {
        // Falls back to the saved shop name when the field is null or empty; returns null when
        // neither holds a name.
        if(shopName == null || shopName.length() <= 0) {
            shopName = prefs.getString("shop_name", null);
        }
        if(shopName != null) {
            return shopName;
        }

        return null;
    }

    public void setLoginButton(String loginButton) {
        this.loginButton = loginButton;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStatusbarBackgroundColor() {
        return statusbarBackgroundColor;
    }

    public String getStatusbarTextColor() {
        return statusbarTextColor;
    }



    public String getCustomBackground() {

        // Reloads when the cached colour is null or shorter than 4 characters, so "red" is
        // replaced by the saved value while "#fff" is kept.
        if(customBackground == null || (customBackground != null && customBackground.length() < 4)) {
            customBackground = prefs.getString("bottom_menu_custom_background", null);
        }

        return customBackground;
    }

    public ArrayList<BottomMenuItem> getBottomMenuItems() {
        Editor editor = getEditor();
        try {
            // The default is the JSON of an empty list, so a missing key yields an empty list;
            // null is returned only when the JSON conversion throws IOException, after which the
            // shared editor is committed.
            String jsonString = prefs.getString("bottom_menu_custom_datas", JsonUtils.getInstance().toJson(new ArrayList<BottomMenuItem>()));
            bottomMenuItems = (ArrayList<BottomMenuItem>) JsonUtils.getInstance().fromJson(jsonString);
            return bottomMenuItems;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Uncaught exception", e);
        }
        editor.commit();

        return null;
    }

    public String getBottomMenuStyleCode() {

        // Reloads when null or shorter than 4 characters and defaults to "tap_menu01" when nothing
        // is saved.
        if(bottomMenuStyleCode == null || (bottomMenuStyleCode != null && bottomMenuStyleCode.length() < 4)) {
            bottomMenuStyleCode = prefs.getString("bottom_menu_style_code", "tap_menu01");
        }

        return bottomMenuStyleCode;
    }

    public String getBottomMenuType() {

        // Defaults to "style", the value applyServerResponse checks to choose between a style code
        // and custom menu items.
        if(bottomMenuType == null || (bottomMenuType != null && bottomMenuType.length() < 4)) {
            bottomMenuType = prefs.getString("bottom_menu_type", "style");
        }

        return bottomMenuType;
    }

    public String getVersionUpdateType() {

        // Reloads when null or shorter than 5 characters, so the one-letter "S" that
        // applyServerResponse saves by default is reread from prefs on every call.
        if(versionUpdateType == null || (versionUpdateType != null && versionUpdateType.length() < 5)) {
            versionUpdateType = prefs.getString("version_update_type", null);
        }

        return versionUpdateType;
    }

    public String getUserAgent() {
        // Always rereads the saved agent. When none is saved it builds a fixed browser agent
        // string ending in bracketed mall id, shop number and app version, for example
        // "[mymall][1][1.0.0]"; the built string is returned but not saved.
        userAgent = prefs.getString("is_app_user_agent", null);
        if(userAgent == null){
            userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-N920K Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36 Cafe24Plus [android] [" + getMallId() + "][" + getShopNumber() + "][" + getAppVersion() + "]";
        }
        return userAgent;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public String getLoginId() {
        // A non-empty cached id wins; otherwise the saved login_id is decrypted and cached, and
        // null comes back when nothing is saved or decryption yields null.
        if(this.loginId != null && loginId.length()>0) {
            return this.loginId;
        }

        if (prefs.getString("login_id", null) != null)
            this.loginId = decryptValue(prefs.getString("login_id", null));

        if(this.loginId != null){
            return  this.loginId;
        }

        return null;
    }

    public String getLoginPw() {
        // Unlike getLoginId, only null triggers the reload, so a cached empty password is returned
        // as it is.
        if(this.loginPw != null){
            return loginPw;
        }
        if (prefs.getString("login_pw", null) != null)
            this.loginPw = decryptValue(prefs.getString("login_pw", null));

        if(this.loginPw != null){
            return  this.loginPw;
        }

        return null;
    }

    public String getLoginButton() {
        return loginButton;
    }

    public String getLastSeenNewsId() {
        return lastSeenNewsId;
    }

    /**
     * The "receive" keys record that a coupon was issued, while the "flag" keys are set by
     * applyServerResponse from the server's "installation" and "accepting_push" values; a coupon
     * is requested only when its flag is true and its receive key is false.
     */
    public boolean isInstallBenefitReceived() {
        return prefs.getBoolean("is_app_install_benifits_receive", false);
    }

    public boolean isInstallBenefitFlag() {
        return prefs.getBoolean("is_app_install_benifits_receive_flag", false);
    }

    public boolean isPushBenefitReceived() {
        return prefs.getBoolean("is_app_push_benifits_receive", false);
    }

    public boolean isPushBenefitFlag() {
        return prefs.getBoolean("is_app_push_benifits_receive_flag", false);
    }

    public boolean isAutoLogin() {
        // Rereads the preference on each call and returns false before init; init reads the same
        // key with a default of true, but this getter defaults to false when the key is missing.
        if(prefs != null) {
            autoLogin = prefs.getBoolean("is_auto_login_set", false);
            return autoLogin;
        }
        return false;
    }

    public boolean isBottomMenuAutoHidden() {
        bottomMenuAutoHidden = prefs.getBoolean("is_bottom_menu_auto_hidden_set", false);
        return bottomMenuAutoHidden;
    }

    public boolean isFirstAction() {
        // True until setFirstAction(false) has been saved.
        firstAction = prefs.getBoolean("first_action", true);
        return firstAction;
    }


    public boolean isAnnounceShowDone() {
        return prefs.getBoolean("announce_show_done", false);
    }

    public boolean isFirstPermissionPopup() {
        return prefs.getBoolean("key_is_first_permission_popup", true);
    }

    public void setPushBenefitFlag(boolean pushBenefitFlag) {
        Editor editor = getEditor();
        editor.putBoolean("is_app_push_benifits_receive_flag", pushBenefitFlag);
        editor.commit();
    }

    public boolean isIdSave() {
        idSave = prefs.getBoolean("is_id_save_set", false);
        return idSave;
    }



    /**
     * The flag is committed before the id and password are rewritten, so setLoginId and setLoginPw
     * see the new value: turning it off removes the saved password, and the saved id too unless id
     * saving is on, while turning it on re-encrypts the values currently held.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        Editor editor = getEditor();
        editor.putBoolean("is_auto_login_set", autoLogin);
        editor.commit();
        setLoginId(getLoginId());
        setLoginPw(getLoginPw());

    }



    public boolean isLoggedIn(){
        return loggedIn;
    }



    public String getAppVersion() {
        // Reads versionName from the package manager once and then serves the cached value; it
        // needs the context set by init.
        if (appVersion == null)
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                PackageInfo pInfo = new PackageInfo();
                pInfo.versionCode = 1;
                pInfo.versionName = "1.0.0";
            }
        return appVersion;
    }

    public boolean isReady() {
        return ready;
    }

    public Set<String> getBenefitMileageSet() {
        return prefs.getStringSet("is_app_benefit_mileage", new HashSet<String>());
    }

    public boolean hasPushManualAcceptKey() {
        // Reports whether a manual push choice was ever written, whatever its value.
        return prefs.contains("key_is_push_menual_accept");
    }

    public String getUnsetBenefitMileage() {
        // Joins with commas each key of the mileage set whose own boolean is false or missing. For
        // example, with the set {a, b, c} and only b marked true, the result is "a,c", in the
        // set's iteration order; an empty set gives "".
        Set<String> set = getBenefitMileageSet();
        StringBuffer result = new StringBuffer();
        for(String key : set) {
            if(!prefs.getBoolean(key, false)) {
                if (result.length() > 0)
                    result.append(",");
                result.append(key);
            }
        }
        return result.toString();
    }

    public boolean isNetworkAvailable() {
        // Needs setConnectivityManager to have been called; the network counts as available only
        // when an active network exists, is available and is connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    public CookieManager getCookieManager() {
        if(cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    public boolean isPopupShowDone() {
        return prefs.getBoolean("popup_show_done", false);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isUseFlag() { return useFlag; }

    public void setPopupShowDone(boolean popupShowDone) {
        Editor editor = getEditor();
        editor.putBoolean("popup_show_done", popupShowDone);
        editor.commit();
    }

    public boolean isPending() {
        return pending;
    }

    public Locale getLocale() {
        // A locale is built only when both codes are saved; otherwise null.
        String languageCode = prefs.getString("language_code", null);
        String countryCode = prefs.getString("country_code", null);
        if (languageCode != null && countryCode != null ) {
            return new Locale(languageCode, countryCode);
        }
        return null;

    }

    public boolean isSecondPushboxOpen() {
        return prefs.getBoolean("is_second_pushbox_open", false);
    }


    public String getCountryCode() {
        return prefs.getString("country_code",null);
    }

    public boolean isUpdatePopupFlag() {
        return prefs.getBoolean("update_popup_flag",false);
    }

    public String getLanguageCode() {
        return  prefs.getString("language_code",null);
    }

    public boolean isSqlcipherMigrated() {
        return prefs.getBoolean("key_sqlcipher_migration_flag", false);
    }


    public String getApiAccessAddress() {
        // A cached value is used only when it is longer than 10 characters, so a short address
        // such as "a.com" is reread from prefs on every call.
        if(apiAccessAddress != null && apiAccessAddress.length() > 10) {
            return apiAccessAddress;
        }
        apiAccessAddress = prefs.getString("api_access_address", null);
        return apiAccessAddress;
    }


    public boolean isScrollTransparent() {
        return scrollTransparent;
    }


    public String getMainUrl() {
        // Same rule as getApiAccessAddress: a cached URL of 10 characters or fewer is reread from
        // prefs.
        if(mainUrl != null && mainUrl.length() > 10){
            return mainUrl;
        }
        mainUrl = prefs.getString("main_url", null);

        return mainUrl;
    }

    /**
     * Pads each dot-separated part to three digits and compares the versions as fractions. For
     * example, "1.2.10" becomes 0.001002010 and "1.3" becomes 0.001003, so an update is
     * reported. Reads the fields directly rather than through the getters, so it uses whatever
     * versions are already loaded. A null app version counts as 0, and a token that does not
     * parse returns false.
     */
    public boolean isUpdateNeeded() {
        double currentAppVer = 0;
        if(appVersion != null){
            StringBuffer currentAppVersion = new StringBuffer();
            StringTokenizer currentAppVer1 = new StringTokenizer(appVersion, ".");
            while(currentAppVer1.hasMoreElements()) {
                // "%3s" right-aligns the token in three characters and the spaces become zeros, so
                // "7" becomes "007" and "12" becomes "012".
                currentAppVersion.append(String.format("%3s", currentAppVer1.nextToken()).replace(' ', '0'));
            }
            try {
                currentAppVer = Double.valueOf("0." + currentAppVersion);
            }catch(Exception e){
                return  false;
            }
        }

        // With no server version loaded, no update is reported, whatever the app version is.
        if (serverVersion != null){
            double newAppVer = 0;
            StringBuffer currentServerVersion = new StringBuffer();
            StringTokenizer currentServerVer1 = new StringTokenizer(serverVersion, ".");
            while(currentServerVer1.hasMoreElements()) {
                currentServerVersion.append(String.format("%3s", currentServerVer1.nextToken()).replace(' ', '0'));
            }
            try {
                newAppVer = Double.valueOf("0." + currentServerVersion);
                updateNeeded = currentAppVer < newAppVer;
            }catch(Exception e){
                return  false;
            }
        }else{
            updateNeeded = false;
        }

        return updateNeeded;
    }

    public String getMallId() {
        // Lookup order: the non-empty cached field, "" before init, the saved mall_id, then the
        // mall_id string resource; the resource fallback is not cached.
        if(mallId != null && mallId.length() > 0) {
            return mallId;
        }
        if (prefs == null){
            return "";
        }else{
            mallId = prefs.getString("mall_id",null);
        }
        if(mallId != null){
            return mallId;
        }
        return context.getString(R.string.mall_id);
    }

    public boolean isSessionTimedOut() {
        return sessionTimedOut;
    }


    public ArrayList<ShopInfo> getMultiShopList() {
        return multiShopList;
    }

    public boolean isWebviewConsoleLogView() {
        return prefs.getBoolean("key_webview_console_log_view", false);
    }

    public BroadcastReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    /**
     * setAutoLogin(false) runs before clearLoginInfo, so it still sees the cached id and password
     * and removes the saved password, and the id too unless id saving is on. It then resets both
     * coupon receive flags, marks every known mileage key false and stores an empty push mileage
     * request list, which putStringList turns into a removed key.
     */
    public void logout() {
        setLoggedIn(false);
        setAutoLogin(false);
        clearLoginInfo();
        setInstallBenefitReceived(false);
        setPushBenefitReceived(false);
        clearBooleanKeys(getBenefitMileageSet());
        putStringList("key_push_mileage_request_flag", new ArrayList<String>());
    }


    public int getAppStatus() {
        return appStatus;
    }


    /**
     * Clears memory only; the saved mall_id stays, so getMallId reloads it on the next call.
     */
    public void clearLoginInfo() {
        mallId = null;
        loginId = null;
        loginPw = null;
        provider = null;
        groupNo = null;
    }
    public String getPopupNo() {
        return prefs.getString("popup_no", "");
    }

    public boolean syncPushSettings() {
        // Copies the saved "push_accept" value into the manual, purchase and promotion settings; a
        // false value also stamps "key_push_recommend" through the manual case. Always returns
        // true.
        boolean pushAccept = isPushAccepted(PushType.old);
        setPushAccepted(PushType.manual, pushAccept);
        setPushAccepted(PushType.purchase, pushAccept);
        setPushAccepted(PushType.promotion, pushAccept);
        return true;
    }

    public Date getPopupShowTime() throws ParseException {
        // Parses with the pattern yyyy-MM-dd HH:mm:ss in the default locale; when no time is
        // saved, the "" default makes parse throw ParseException.
        String dateString = prefs.getString("popup_show_time", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.parse(dateString);
    }

    public void markSqlcipherMigrated() {
        Editor editor = getEditor();
        editor.putBoolean("key_sqlcipher_migration_flag", true);
        editor.commit();
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public void startSessionTimer(){
        // Only the newest timer and task are kept in the fields, so callers pair each start with
        // stopSessionTimer; the task sets sessionTimedOut once, after 60000 ms.
        sessionTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sessionTimedOut = true;
            }
        };
        sessionTimer.schedule(timerTask, 60000);
    }

    public boolean isShopProtocol() {
        return prefs.getBoolean("shop_protocol", false);
    }

    public void stopSessionTimer() {
        // Cancels both and clears the flag, so a timeout that has already fired is forgotten.
        if(timerTask != null)
            timerTask.cancel();
        if(sessionTimer != null)
            sessionTimer.cancel();
        sessionTimedOut = false;
    }

    public String getPushToken() {
        if(pushToken == null || (pushToken != null && pushToken.length() < 5)) {
            pushToken = prefs.getString("push_token", null);
        }
        return pushToken;
    }


    final void requestInstallCoupon(String couponKey) {
        // Each request gets a fresh callback holding the same key so a retry can reissue it; the
        // domain comes from getAppStoreDomain, which falls back to the string resource.
        apiClient.issueCoupon(getAppStoreDomain(), couponKey, new InstallCouponCallback(this, couponKey));
    }



    final void requestPushCoupon(String couponKey) {
        apiClient.issueCoupon(getAppStoreDomain(), couponKey, new PushCouponCallback(this, couponKey));
    }

    public static void setTestMode(boolean testMode) {
        SessionManager.testMode = testMode;
    }

    public void setBottomMenuType(String bottomMenuType) {
        this.bottomMenuType = bottomMenuType;
        Editor editor = getEditor();
        editor.putString("bottom_menu_type", this.bottomMenuType);
        editor.commit();
    }

    public void setVersionUpdateType(String versionUpdateType) {
        this.versionUpdateType = versionUpdateType;
        Editor editor = getEditor();
        editor.putString("version_update_type", this.versionUpdateType);
        editor.commit();
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    /**
     * The in-memory id is always updated, but the encrypted copy is saved only while auto login or
     * id saving is on and removed otherwise; a null id encrypts to null, and writing null removes
     * the key.
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
        Editor editor = getEditor();

        if (isAutoLogin() || isIdSave()) {
            editor.putString("login_id", encryptStoredValue(this.loginId));
            editor.commit();
        } else {
            editor.remove("login_id");
            editor.commit();
        }
    }

    public String getShopNumber() {
        // Falls back in order: the non-empty cached field, the saved shop_number, then "2" for two
        // specific mall ids and "1" for every other mall; neither fallback is cached.
        if(shopNumber != null && shopNumber.length() > 0) {
            return shopNumber;
        }

        shopNumber = prefs.getString("shop_number", null);

        if(shopNumber != null) {
            return shopNumber;
        }
        if (getMallId() != null) {
            if (getMallId().equalsIgnoreCase("examplemall") || getMallId().equalsIgnoreCase("samplestore")) {
                return "2";
            }
        }
        return "1";
    }


    public void setLastSeenNewsId(String lastSeenNewsId) {
        this.lastSeenNewsId = lastSeenNewsId;
    }

    public void cancelRequests(){
        // Expects the cache manager to exist already, that is, a cached response was saved or read
        // earlier.
        cacheManager.close();
    }



    public void setPushBenefitReceived(boolean pushBenefitReceived) {
        Editor editor = getEditor();
        editor.putBoolean("is_app_push_benifits_receive", pushBenefitReceived);
        editor.commit();
    }

    public void setHashImei(String hashImei) {
        this.hashImei = hashImei;
        Editor editor = getEditor();
        editor.putString("is_hash_imei", this.hashImei);
        editor.commit();
    }

    public Map<String, Boolean> getMultishopInfo() {
        // Reads back the JSON map that saveMultishopInfo wrote; an empty map comes back when
        // nothing is saved.
        return (Map<String, Boolean>) getValue("cstore_multishop_info", PrefType.MAP);
    }

    public void setPopupShowTime(String popupShowTime) {
        Editor editor = getEditor();
        editor.putString("popup_show_time", popupShowTime);
        editor.commit();
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        Editor editor = getEditor();
        editor.putString("push_token", this.pushToken);
        editor.commit();
    }

    public void setShopCurrency(String shopCurrency) {
        Editor editor = getEditor();
        editor.putString("shop_currency", shopCurrency);
        editor.commit();
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
        Editor editor = getEditor();
        editor.putString("shop_name", this.shopName);
        editor.commit();
    }

    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
        Editor editor = getEditor();
        editor.putString("shop_number", this.shopNumber);
        editor.commit();
    }

    public void setStatusbarBackgroundColor(String statusbarBackgroundColor) {
        this.statusbarBackgroundColor = statusbarBackgroundColor;
    }

    public void setStatusbarTextColor(String statusbarTextColor) {
        this.statusbarTextColor = statusbarTextColor;
    }

    public void setBottomMenuItems(ArrayList<BottomMenuItem> bottomMenuItems) {
        this.bottomMenuItems = bottomMenuItems;

        Editor editor = getEditor();
        try {
            editor.putString("bottom_menu_custom_datas", JsonUtils.getInstance().toJson(bottomMenuItems));
        } catch (IOException e) {
            Log.e(LOG_TAG, "Uncaught exception", e);
        }

        editor.commit();
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
        Editor editor = getEditor();
        editor.putString("main_url", this.mainUrl);
        editor.commit();
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
        Editor editor = getEditor();
        editor.putString("server_version", this.serverVersion);
        editor.commit();
    }

    /**
     * Only keys that already exist are set true, so only mileage keys seeded by setBenefitMileage
     * can be marked; a key that does not exist is ignored, though the editor is still committed.
     */
    private void markKeyTrue(String key) {
        if (key != null) {
            Editor editor = getEditor();
            if (prefs.contains(key)) editor.putBoolean(key, true);
            editor.commit();
        }
    }

    public void setUserAgent(String userAgent) {
        Editor editor = getEditor();
        editor.putString("is_app_user_agent", userAgent);
        editor.commit();
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public void setMultiShopList(ArrayList<ShopInfo> multiShopList) {
        this.multiShopList = multiShopList;
    }

    public String getAppName() {
        if(appName == null) {
            appName = prefs.getString("is_app_name", null);
        }
        return appName;
    }

    public void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
        Editor editor = getEditor();
        editor.putString("mall_id", this.mallId);
        editor.commit();
    }

    public void setPopupNo(String popupNo) {
        Editor editor = getEditor();
        editor.putString("popup_no", popupNo);
        editor.commit();
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setCustomBackground(String customBackground) {
        this.customBackground = customBackground;
        Editor editor = getEditor();
        editor.putString("bottom_menu_custom_background", this.customBackground);
        editor.commit();
    }

    public String getRecentProductImageUrl() {
        return prefs.getString("key_recent_product_image_url", "");
    }

    /**
     * Unlike setLoginId, the password is kept only while auto login is on; id saving alone does
     * not keep it.
     */
    public void setLoginPw(String loginPw) {
        this.loginPw = loginPw;

        Editor editor = getEditor();
        if (isAutoLogin()) {
            editor.putString("login_pw", encryptStoredValue(this.loginPw));
            editor.commit();
        }else{
            editor.remove("login_pw");
            editor.commit();
        }
    }
    /**
     * Stores the response together with the current app version; getCachedResponse looks it up by
     * the same url and version.
     */
    public void saveCachedResponse(String url, String json) {
        if (cacheManager == null)
            cacheManager = new ApiCacheManager(Cafe24SharedManager.getAppContext());
        ApiCacheEntry entry = new ApiCacheEntry(url, getAppVersion(), json);
        cacheManager.save(entry);
    }

    public void setInstallBenefitReceived(boolean installBenefitReceived) {
        Editor editor = getEditor();
        editor.putBoolean("is_app_install_benifits_receive", installBenefitReceived);
        editor.commit();
    }

    public void setAppName(String appName) {
        this.appName = appName;
        Editor editor = getEditor();
        editor.putString("is_app_name", this.appName);
        editor.commit();
    }

    public void setApiAccessAddress(String apiAccessAddress) {
        this.apiAccessAddress = apiAccessAddress;
        Editor editor = getEditor();
        editor.putString("api_access_address", this.apiAccessAddress);
        editor.commit();
    }

    public void setUseFlag(boolean useFlag) {
        this.useFlag = useFlag;
    }

    public void setRecentProductImageUrl(String recentProductImageUrl) {
        Editor editor = getEditor();
        editor.putString("key_recent_product_image_url", recentProductImageUrl);
        editor.commit();
    }

    public void setUpdatePopupFlag(boolean updatePopupFlag) {
        Editor editor = getEditor();
        editor.putBoolean("update_popup_flag", updatePopupFlag);
        editor.commit();
    }

    public void setFirstAction(boolean firstAction) {
        this.firstAction = firstAction;
        Editor editor = getEditor();
        editor.putBoolean("first_action", firstAction);
        editor.commit();
    }

    public void setPushSync(boolean syncSavedFlag) {
        Editor editor = getEditor();
        editor.putBoolean("push_sync", syncSavedFlag);
        editor.commit();
    }

    /**
     * Returns null for null input or when decryption yields null.
     */
    private String decryptValue(String encStr) {
        if (encStr != null) {
            String result = CryptoUtils.getInstance().decrypt(encStr);
            if (result != null)
                return result;
        }
        return null;
    }

    public void setAppStoreDomain(String domain) {
        // An empty domain is replaced by the app_store_domain resource before saving, so the saved
        // value is the resource rather than "".
        putValue("key_app_store_domain", AppUtils.getInstance().isEmpty(domain) ? context.getString(R.string.app_store_domain) : domain);
    }


    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setShopProtocol(boolean shopProtocol ) {
        Editor editor = getEditor();
        editor.putBoolean("shop_protocol", shopProtocol);
        editor.commit();
    }


    public void setSplashImgUrl(String splashImgUrl) {
        Editor editor = getEditor();
        editor.putString("splash_img_url", splashImgUrl);
        editor.commit();
    }

    /**
     * Saves the key set and seeds each key not yet present as false, keeping the stored value of
     * keys that already exist; a null set changes nothing.
     */
    public void setBenefitMileage(Set<String> mileageSet) {
        if (mileageSet != null) {
            Editor editor = getEditor();
            editor.putStringSet("is_app_benefit_mileage", mileageSet);
            for (String key : mileageSet) {
                if(!prefs.contains(key)) {
                    editor.putBoolean(key, false);
                }
            }
            editor.commit();
        }
    }

    public void setInstallBenefitFlag(boolean installBenefitFlag) {
        Editor editor = getEditor();
        editor.putBoolean("is_app_install_benifits_receive_flag", installBenefitFlag);
        editor.commit();
    }

    public String getAppStoreDomain() {
        // getValue's STRING default is "", so a missing key falls back to the app_store_domain
        // resource.
        String domain = (String)getValue("key_app_store_domain", PrefType.STRING);
        return AppUtils.getInstance().isEmpty(domain) ? context.getString(R.string.app_store_domain) : domain;
    }

    public void setBottomMenuAutoHidden(boolean bottomMenuAutoHidden) {
        this.bottomMenuAutoHidden = bottomMenuAutoHidden;
        Editor editor = getEditor();
        editor.putBoolean("is_bottom_menu_auto_hidden_set", bottomMenuAutoHidden);
        editor.commit();
    }

    public String getHashImei() {
        if (hashImei == null) {
            hashImei = prefs.getString("is_hash_imei", null);
        }
        return hashImei;
    }

    public void setSecondPushboxOpen(boolean secondPushboxOpen) {
        Editor editor = getEditor();
        editor.putBoolean("is_second_pushbox_open", secondPushboxOpen);
        editor.commit();
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Returns the cached response for the URL and current app version. On any exception it logs
     * the error and returns null.
     */
    public String getCachedResponse(String url) {
        if (cacheManager == null)
            cacheManager = new ApiCacheManager(Cafe24SharedManager.getAppContext());
        try {
            return cacheManager.getCachedResult(url, getAppVersion());
        } catch (Exception e) {
            AppUtils.getInstance().logError(e.toString());
        }
        return null;
    }

    public void setFirstPermissionPopup(boolean firstPermissionPopup) {
        this.firstAction = firstPermissionPopup;
        Editor editor = getEditor();
        editor.putBoolean("key_is_first_permission_popup", firstPermissionPopup);
        editor.commit();
    }

    public void setScrollTransparent(boolean scrollTransparent) {
        this.scrollTransparent = scrollTransparent;
    }




    public Integer getSyncTime(String key) {
        if(syncTimeMap.containsKey(key)) {
            return syncTimeMap.get(key);
        }
        return 0;
    }

    /**
     * Splits on commas and marks each token; for example, "m1,m2" marks m1 and m2. StringTokenizer
     * yields no empty tokens, so "m1,,m2" behaves the same.
     */
    public void applyBenefitMileage(String benefitMileage) {
        if(benefitMileage != null && benefitMileage.length() > 0) {
            StringTokenizer tok = new StringTokenizer(benefitMileage, ",");
            while(tok.hasMoreTokens()) {
                String key = tok.nextToken();
                markKeyTrue(key);
            }
        }
    }


    public void init(Context ctx)
    {
        // Once prefs and editor exist, later calls return at once, even with another Context.
        // apiClient is built last, after prefs is ready.
        if(prefs != null && getEditor() != null)
            return ;

        context = ctx;
        prefs = ctx.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);
        this.editor = prefs.edit();

        autoLogin = prefs.getBoolean("is_auto_login_set", true);
        apiClient = ApiClient.getServerApi(this);
    }

    public String encryptStoredValue(String plainStr){
        // Returns null for null input or when encryption yields null; setLoginId and setLoginPw
        // then write null, which removes the key.
        if (plainStr!=null){
            String result = CryptoUtils.getInstance().encrypt(plainStr);
            if(result!=null){
                return result;
            }
        }
        return null;
    }

    public void setLanguageAndCountry(String languageCode, String countryCode) {
        Editor editor = getEditor();
        editor.putString("language_code", languageCode);
        editor.putString("country_code",countryCode);
        editor.commit();
    }

    public void requestPushCouponIfAccepted() {
        // A saved language equal to Locale.KOREA's ("ko") requires all three main push types to be
        // accepted, while any other language needs only manual. The language code must be saved,
        // since it is compared directly. The coupon is requested only when the server offers it
        // and it has not been received.
        PushType pushType = getLanguageCode().equals(Locale.KOREA.getLanguage()) ?
                PushType.all : PushType.manual;

        if (isPushAccepted(pushType) && isPushBenefitFlag() && !isPushBenefitReceived()) {
            requestPushCoupon("COUPON_FOR_ACCEPTING_PUSH");
        }
    }

    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }


    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    public void saveMultishopInfo(ArrayList<ShopInfo> multiShopList) {
        // Maps each shop number to its protocol flag, the last entry winning for a repeated
        // number; a null or empty list saves an empty JSON object, replacing any earlier map.
        HashMap<String, Boolean> multiInfo = new HashMap<>();
        if (multiShopList != null && multiShopList.size() > 0) {
            for (ShopInfo shopInfo : multiShopList) {
                multiInfo.put(shopInfo.getShopNumber(), shopInfo.isShopProtocol());
            }
        }
        putValue("cstore_multishop_info", multiInfo);
    }



    public void setWebviewConsoleLogView(Boolean webviewConsoleLogView) {
        Editor editor = getEditor();
        editor.putBoolean("key_webview_console_log_view", webviewConsoleLogView);
        editor.commit();
    }

    public void setAnnounceShowDone(boolean announceShowDone) {
        Editor editor = getEditor();
        editor.putBoolean("announce_show_done", announceShowDone);
        editor.commit();
    }

    public ArrayList<String> getJsonStringList(String key){
        // Returns an empty list when the key is missing or the JSON does not parse; optString
        // turns each element into a string.
        String jsonString = prefs.getString(key, null);
        JSONArray  jsonArray ;
        ArrayList<String> list = new ArrayList<>();
        if(jsonString!=null){
            try {
                jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
            }catch (JSONException ex){
                Log.d(LOG_TAG,ex.getMessage());
            }
        }
        return list ;
    }

    /**
     * Only keys that already exist are set false; missing keys are not created.
     */
    public void clearBooleanKeys(Set<String> keys){
        if(keys != null) {
            Editor editor = getEditor();
            for(String key : keys) {
                if(prefs.contains(key)) editor.putBoolean(key, false);
            }
            editor.commit();
        }

    }

    public boolean isPushAccepted(PushType pushType){

        // Each case reads its own key; popup defaults to true and the others to false.
        switch (pushType) {
            case manual:
                pushAccepted = prefs.getBoolean("key_is_push_menual_accept", false);
                break;
            case purchase:
                pushAccepted = prefs.getBoolean("key_is_push_auto_purchase_accept", false);
                break;
            case promotion:
                pushAccepted = prefs.getBoolean("key_is_push_auto_promotion_accept", false);
                break;
            case popup:
                pushAccepted = prefs.getBoolean("key_is_push_popup_accept", true);
                break;
            case etiquette:
                pushAccepted = prefs.getBoolean("key_is_push_etiquette_accept", false);
                break;
            case all:
                // "all" returns false at the first declined type without updating pushAccepted;
                // only when all three are accepted is the field set true.
                if(!prefs.getBoolean("key_is_push_menual_accept", false)) return false;
                if(!prefs.getBoolean("key_is_push_auto_purchase_accept", false)) return false;
                if(!prefs.getBoolean("key_is_push_auto_promotion_accept", false)) return false;
                pushAccepted = true;
                break;
            case old:
                pushAccepted = prefs.getBoolean("push_accept", false);
                break;
            default:
                pushAccepted = prefs.getBoolean("key_is_push_menual_accept", false);
                break;
        }


        return pushAccepted;
    }




    /**
     * The field is set before the switch, so it holds the written value for whichever type was
     * passed.
     */
    public void setPushAccepted(PushType pushType, boolean pushAccepted) {


        this.pushAccepted = pushAccepted;
        Editor editor = getEditor();
        switch (pushType) {
            case manual:
                editor.putBoolean("key_is_push_menual_accept", pushAccepted);
                // putValue commits the shared editor, which already holds the manual change, so
                // both are saved in that commit.
                if(!pushAccepted) {
                    putValue("key_push_recommend", AppUtils.getInstance().getCurrentTime());
                }
                break;
            case purchase:
                editor.putBoolean("key_is_push_auto_purchase_accept", pushAccepted);
                break;
            case promotion:
                editor.putBoolean("key_is_push_auto_promotion_accept", pushAccepted);
                break;
            case popup:

                editor.putBoolean("key_is_push_popup_accept", pushAccepted);
                break;
            case etiquette:
                editor.putBoolean("key_is_push_etiquette_accept", pushAccepted);
                break;
            case all:
                // "all" covers the manual, purchase and promotion keys only; popup and etiquette
                // are left as they are.
                editor.putBoolean("key_is_push_menual_accept", pushAccepted);
                editor.putBoolean("key_is_push_auto_purchase_accept", pushAccepted);
                editor.putBoolean("key_is_push_auto_promotion_accept", pushAccepted);
                break;
            default:
                editor.putBoolean("key_is_push_menual_accept", pushAccepted);
                break;
        }

        editor.commit();
    }

    public final void putCookie(String baseUrl, Map<String, String> headers) {
        // Formats the domain resource with baseUrl and copies the cookie stored for that URL into
        // the headers.
        String mainUrl = context.getString(R.string.domain, baseUrl);
        String cookie = CookieManager.getInstance().getCookie(mainUrl);

        headers.put("Cookie", cookie);
    }

    public final void addHeaders(Map<String, String> headers) {
        // Adds the agent from getUserAgent, which may be the built fallback, and asks for JSON
        // responses.
        headers.put("user-agent", getUserAgent());
        headers.put("Accept", "application/json");
    }

    public void applyShopInfo(ShopInfo shopInfo) {
        setLanguageAndCountry(shopInfo.getLanguageCode(), shopInfo.getCountryCode());
        AppUtils.getInstance().applyLocale(context, shopInfo.getLanguageCode(), shopInfo.getCountryCode());
        setMainUrl("https://"+shopInfo.getDomain());
        setShopNumber(shopInfo.getShopNumber());
        setShopProtocol(shopInfo.isShopProtocol());
        setApiAccessAddress(shopInfo.getDomain());
        setShopCurrency(shopInfo.getCurrency());
    }

    /**
     * The install coupon comes first when offered and not yet received; InstallCouponCallback then
     * calls requestPushCouponIfAccepted. Otherwise the push coupon check runs directly.
     */
    public void requestCouponOnStart() {
        if (isInstallBenefitFlag() && !isInstallBenefitReceived()) {
            requestInstallCoupon("COUPON_FOR_INSTALLATION");
        } else {
            requestPushCouponIfAccepted();
        }
    }

    public void login(String authssl, String mode, final ServerApi.ResultCallback callback) {
        ApiRequests.LoginParams params = new ApiRequests.LoginParams();
        params.put("authssl", authssl);
        // "logincheckweb" is sent as "applogin"; every other mode is sent as given.
        if(mode.equals("logincheckweb")) {
            params.put("request_mode", "applogin");
        }else {
            params.put("request_mode", mode);
        }

        apiClient.loginWithAuthSsl(getApiAccessAddress(), params, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                setLoggedIn(true);
                LoginResult result = (LoginResult) response;
                String provider = (String) result.get("provider");
                if(provider != null && provider.length() > 0) {
                    setProvider(provider);
                }
                String groupNo = (String) result.get("group_no");
                if(groupNo != null && groupNo.length() > 0) {
                    setGroupNo(groupNo);
                }

                // The caller's callback runs before the coupon requests and mileage marking below,
                // so it sees the provider and group number already set.
                callback.onSuccess(response);

                // Coupons are skipped for "logincheck"; the login event below is skipped for
                // "logincheckweb" and logged only when a tracker instance already exists.
                if(!mode.equals("logincheck")) {
                    requestCouponOnStart();
                }

                String benefit_mileage = (String) result.get("benefit_mileage");
                if(benefit_mileage != null && benefit_mileage.length() > 0) {
                    applyBenefitMileage(benefit_mileage);
                }
                //이벤트 추적   LOGIN(로그인)
                if(!mode.equals("logincheckweb")) {
                    try {
                        if (EventTracker.peekInstance() != null) {
                            JSONObject param = new JSONObject();
                            // An empty provider is reported as "native".
                            if (AppUtils.getInstance().isEmpty(getProvider()))
                                param.put("provider", "native");
                            else
                                param.put("provider", getProvider());
                            EventTracker.getInstance().logEvent("login", param.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(CommonErrorCode code) {
                setLoggedIn(false);
                callback.onError(code);
            }
        });
     }

    public void requestLogout(final ServerApi.ResultCallback callback) {
        // Local state is cleared only after the server confirms; on error nothing changes locally
        // and the error is passed on.
        apiClient.logout(getApiAccessAddress(), new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                logout();
                callback.onSuccess(response);
            }

            @Override
            public void onError(CommonErrorCode code) {
                callback.onError(code);
            }
        });
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public void putSyncTimes(String[] keys, Integer value) {
        for (String key : keys) {
            syncTimeMap.put(key, value);
        }
    }

    public void putStringList(String key, ArrayList<String> list ) {

        Editor editor = getEditor();
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<list.size();i++)
            jsonArray.put(list.get(i));
        // An empty list writes null, which removes the key, so getJsonStringList then returns an
        // empty list.
        if (!list.isEmpty()) {
            editor.putString(key, jsonArray.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    public void putValue(String key, Object value) {
        Editor editor = getEditor();

        // Only HashMap is turned into JSON, not other Map types; any other value is logged as a
        // type error, and the editor is still committed.
        if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        }else  if(value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        }else  if(value instanceof String) {
            editor.putString(key, (String)value);
        }else  if(value instanceof Float) {
            editor.putFloat(key, (Float)value);
        }else  if(value instanceof Long) {
            editor.putLong(key, (Long)value);
        }else  if(value instanceof Set) {
            // Set is checked before HashMap; the elements are expected to be strings.
            editor.putStringSet(key, (Set<String>)value);
        }else  if(value instanceof HashMap) {
            try{
                JSONObject json = new JSONObject((HashMap)value);
                editor.putString(key, json.toString());
            }catch (Exception ex){
                AppUtils.getInstance().logError(ex.toString());
            }

        }else{
            Log.d(LOG_TAG, "type error");
        }
        editor.commit();
    }

    public Object getValue(String  key,  PrefType type) {
        switch (type){
            case BOOLEAN:
                return prefs.getBoolean(key, false);
            case INT:
                return prefs.getInt(key, 0);
            case STRING:
                return prefs.getString(key, "");
            case FLOAT:
                return prefs.getFloat(key, 0);
            case LONG:
                return prefs.getLong(key, 0);
            case SET:
                return prefs.getStringSet(key, new HashSet<String>());
            case MAP:
                // A missing key parses as an empty object, so an empty map comes back; each stored
                // value is cast to Boolean, the form saveMultishopInfo writes.
                String jsonString = prefs.getString(key, new JSONObject().toString());
                Map<String, Boolean> brandsMap = new HashMap<String, Boolean>();
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(jsonString);
                    Iterator<String> keysItr = jObject.keys();
                    while (keysItr.hasNext()) {
                        String skey = keysItr.next();
                        Boolean value = (Boolean) jObject.get(skey);
                        brandsMap.put(skey, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return brandsMap;
        }
        Log.d(LOG_TAG, "type error");
        return type;
    }



    public void applyServerResponse(Object response, JSONObject req) {
        String oldVer = getServerVersion();
        MileageResult result = (MileageResult) response;
        String serverVer = result.get("current_version");
        // A changed server version resets the update popup flag so the popup can show again; for
        // example, "1.0.0" saved and "1.1.0" received resets it.
        if(oldVer != null && !oldVer.equals(serverVer)) {
            setUpdatePopupFlag(false);
        }
        // A missing or "null" server version is replaced by the app version, so isUpdateNeeded
        // then reports no update.
        if(serverVer != null && !serverVer.equals("null")) {
            setServerVersion(serverVer);
        }else{
            setServerVersion(getAppVersion());
        }

        String updateType = result.get("update_type");

        if(updateType != null && !updateType.equals("null")) {
            setVersionUpdateType(updateType);
        }else{
            setVersionUpdateType("S");
        }

        setShopName(result.get("mall_name"));
        setSiteName(result.get("splash"));
        // Existing mileage keys are reset to false and then re-seeded by setBenefitMileage, so
        // after each response every listed key is unmarked until applyBenefitMileage runs.
        clearBooleanKeys(result.getBenefitMileage());
        setBottomMenuType(result.get("type"));
        setCustomBackground(result.get("background_color"));

        // A null type is saved as a removed key, so the getter falls back to "style" and the style
        // code branch runs.
        if(getBottomMenuType().equals("style")) {
            setBottomMenuStyleCode(result.get("style_code"));
        }else{
            setBottomMenuItems(result.getBottomMenuItems());
        }

        // Each T/F value is read by calling equals on the returned string, so the response must
        // carry these keys; only "T" counts as true.
        setInstallBenefitFlag(result.get("installation").equals("T"));
        setPushBenefitFlag(result.get("accepting_push").equals("T"));
        setBenefitMileage(result.getBenefitMileage());

        // 멀티샵 정보 저장해 놓음
        saveMultishopInfo(result.getShopList());

        setMultiShopList(result.getShopList());
        setReady(result.get("display_shop_move_menu").equals("T"));

        setUseFlag(result.get("is_used").equals("T"));
        setScrollTransparent(result.get("is_scroll_transparent").equals("T"));
        setStatusbarBackgroundColor(result.get("statusbar_background_color"));
        setStatusbarTextColor(result.get("statusbar_text_color"));
        setPopupInfo(result.getPopup());
        setLoginButton(result.get("login_button"));        }
}
