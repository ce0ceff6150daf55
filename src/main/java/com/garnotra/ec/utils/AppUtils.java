package com.garnotra.ec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

import app.R;
import app.shop.core.dialog.PushDialog;
import app.ui.base.BaseActivity;

import java.io.File;
import java.util.Date;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.res.Configuration;
import android.util.Log;

import app.session.SessionManager;

import com.garnotra.ec.application.Cafe24SharedManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.browser.customtabs.CustomTabsService;
import java.util.Locale;

/**
 * App-wide helpers (text checks, logging, dialogs, locale, device and web helpers) that the screens and the core call.
 */
public class AppUtils {

    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    private Dialog progressDialog;

    private OkHttpClient imageClient;

    // One-button dialog with a title.
    public PushDialog createDialog(Context context, String title, String message, String button, View.OnClickListener listener) {
        return new PushDialog(context, title, message, Gravity.START, null, button, null, listener);
    }

    public PushDialog createDialog(Context context, String message, String button, View.OnClickListener listener) {
        return createDialog(context, null, message, button, listener);
    }

    public PushDialog createDialog(Context context, String message, int gravity, String button, View.OnClickListener listener) {
        return new PushDialog(context, null, message, gravity, null, button, null, listener);
    }

    // Two-button dialog: left and right button texts and listeners.
    public PushDialog createDialog(Context context, String message, String title, String left, String right,
                                   View.OnClickListener leftListener, View.OnClickListener rightListener) {
        return new PushDialog(context, title, message, Gravity.START, left, right, leftListener, rightListener);
    }

    public PushDialog createSimpleDialog(Context context, String message, String button, View.OnClickListener listener) {
        return createDialog(context, message, button, listener);
    }

    public PushDialog createAlertDialog(Context context, String message, String button, View.OnClickListener listener) {
        return createDialog(context, message, button, listener);
    }

    public PushDialog createErrorDialog(Context context, String message, String button, View.OnClickListener listener) {
        return createDialog(context, message, button, listener);
    }

    public PushDialog createAlertDialogWithGravity(Context context, String message, int gravity, String button, View.OnClickListener listener) {
        return createDialog(context, message, gravity, button, listener);
    }

    public PushDialog createNoticeDialog(Context context, String title, String content, String button, View.OnClickListener listener) {
        return createDialog(context, title, content, button, listener);
    }

    public PushDialog createTwoButtonDialog(Context context, String message, String title, String left, String right,
                                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        return createDialog(context, message, title, left, right, leftListener, rightListener);
    }

    public PushDialog createConfirmDialog(Context context, String message, String title, String left, String right,
                                          View.OnClickListener leftListener, View.OnClickListener rightListener) {
        return createDialog(context, message, title, left, right, leftListener, rightListener);
    }

    // Cancel / confirm dialog.
    public PushDialog createConfirmDialog(Context context, String message, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        return createDialog(context, message, null, context.getString(R.string.cancel), context.getString(R.string.confirm), cancelListener, confirmListener);
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // A spinner over the screen until hideProgress; one at a time.
    public void showProgress(Context context) {
        hideProgress();
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
    }

    public void hideProgress() {
        dismissDialog(progressDialog);
        progressDialog = null;
    }

    public void showLoading(Context context) {
        showProgress(context);
    }

    public void dismissLoading() {
        hideProgress();
    }

    public void showKeyboard(View view, Activity activity) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    // Makes the language and country the app's locale, for the default and the context's resources.
    public void applyLocale(Context context, String languageCode, String countryCode) {
        Locale locale = new Locale(languageCode, countryCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // The string in the given language, whatever the current locale.
    public String getLocalizedString(Context context, String languageCode, int resId) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(languageCode));
        return context.createConfigurationContext(config).getString(resId);
    }

    public String getAppName() {
        Context context = Cafe24SharedManager.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // Today's date as shown in the push consent texts.
    public String getFormattedDate() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }

    // Fetches the image at url; the callback gets the response on OkHttp's thread.
    public void loadImage(String url, Callback callback) {
        if (imageClient == null) {
            imageClient = new OkHttpClient();
        }
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void cancelNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) Cafe24SharedManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    // Blocked on a rooted device: a su binary or a superuser app on the system.
    public boolean isAppBlocked() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // Restricted while USB debugging is on.
    public boolean isDeviceRestricted(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    // A debuggable build of the app is not the released one.
    public boolean isSecurityBlocked(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Another screen of the app is still open.
    public boolean isAppRunning(Context context) {
        for (Activity activity : BaseActivity.getActivities()) {
            if (activity != context && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void setLaunchCount(int count) {
        SessionManager.getInstance().putValue("launch_count", count);
    }

    private static final String TAG = "AppUtils";

    public boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    // Text with at least one non-blank character.
    public boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    // Logs (debug) the response text a handler could not use.
    public void saveCache(String data) {
        Log.d(TAG, "cache: " + data);
    }

    // Milliseconds of the date text in the given pattern; 0 when it does not parse.
    public long parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public void printLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // A push target (member group) is the current member's when a member is logged in and it is their group number.
    public boolean isCurrentMember(String targetId) {
        SessionManager session = SessionManager.getInstance();
        return session.isLoggedIn() && hasText(targetId) && targetId.equals(session.getGroupNo());
    }

    // "tablet" for large or extra-large screens, else "phone".
    public String getDeviceType() {
        int size = Cafe24SharedManager.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    private String identifier;

    // Shares the page the main screen shows through the system's share sheet.
    public void shareUrl(Context context, String type, String url, String productNo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, null));
    }

    // The url with its scheme (http/https) swapped for the given one.
    public String replaceScheme(String url, String scheme) {
        return scheme + url.substring(url.indexOf(':'));
    }

    // A browser package that offers Custom Tabs (the default browser first), or null.
    public String getBrowserPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ArrayList<String> packages = new ArrayList<>();
        ResolveInfo defaultBrowser = pm.resolveActivity(viewIntent, 0);
        if (defaultBrowser != null) {
            packages.add(defaultBrowser.activityInfo.packageName);
        }
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        for (String packageName : packages) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                return packageName;
            }
        }
        return null;
    }

    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    // The web view's stored data: cookies and web storage.
    public void clearAppData() {
        clearCookies(Cafe24SharedManager.getContext());
        WebStorage.getInstance().deleteAllData();
    }

    // Turns auto-login off, which drops the stored password.
    public void clearAutoLoginInfo(Context context) {
        SessionManager.getInstance().setAutoLogin(false);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    // Deletes the folder and everything in it; a null folder (no external cache) is left alone.
    public boolean deleteDir(Context context, File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(context, child);
            }
        }
        return dir.delete();
    }

    // The app's page in the store, where the update is installed.
    public void openUpdatePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Now moved by the given number of days, in milliseconds.
    public long getTimeOffset(int days) {
        return getCurrentTime() + days * 24L * 60 * 60 * 1000;
    }

    public float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
