/*
 * Handles the push settings screen: it connects the view's back button, opens the system
 * notification settings and checks whether notifications are allowed. It saves toggle changes to
 * the session and sends the manual, purchase and promotion flags to the server. Server updates
 * go through the owning activity's postPushSettings. On success the view applies the new state; on
 * failure the sync flag is cleared and the activity reloads the view from the session. The context
 * is always the PushSettingActivity given to the constructor, which is why the casts to that type
 * hold.
 */
package com.garnotra.ec.pushsetting;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.R;
import app.session.SessionManager;
import app.api.ServerApi;
import app.api.model.ApiRequests.ApiParams;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.util.ArrayList;

public class PushSettingPresenter implements PushSettingContract {

    private Context context;
    private PushSettingView view;
    private SessionManager settings;

    public PushSettingPresenter(PushSettingActivity activity, PushSettingView view, SessionManager settings) {
        this.context = activity;
        this.view = view;
        this.view.setOnSingleClickListener(new ClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });
        // The view is set up with the session's language code and receives this presenter as its
        // contract.
        this.view.setup(this, settings.getLanguageCode());
        this.settings = settings;
    }

    @Override
    public boolean openNotificationSettings() {
        // Returns false only when no activity can handle the settings intent; the error is logged
        // and not rethrown.
        boolean isOpening = true;
        Intent intent = new Intent();
        try {
            // API 26 and later take the package in EXTRA_APP_PACKAGE.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                // Older versions fall back to the app details screen, found by package URI.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("PushSettingPresenter", "ActivityNotFoundException=[" + e.getMessage() + "]");
            isOpening = false;
        }
        return isOpening;
    }

    @Override
    public String getPushDescription(PushType type, boolean isChecked) {
        // The toggle is saved before anything else, so the check below reads the new value and the
        // description matches it.
        settings.setPushAccepted(type, isChecked);
        if (isChecked && settings.isLoggedIn()) {
            // A coupon is requested only when the toggle is turned on by a logged-in user.
            settings.requestPushCouponIfAccepted();
        }
        // Set on every toggle; a failed server update clears it again.
        settings.setPushSync(true);
        if (settings.isPushAccepted(type)) {
            return context.getString(R.string.push_on_description, AppUtils.getInstance().getFormattedDate(), settings.getShopName());
        }
        return context.getString(R.string.push_off_description, AppUtils.getInstance().getFormattedDate(), settings.getShopName());
    }

    public void onBackClicked(View view) {
        if (view.getId() == R.id.ivLeftBtn) {
            ((PushSettingActivity) this.context).onBackPressed();
        }
    }

    @Override
    public void setSessionValue(String key, String value) {
        settings.putValue(key, value);
    }

    /**
     * The result arrives asynchronously, and both outcomes close the loading indicator.
     */
    @Override
    public void updatePushSettings(final PushType type, final boolean isManual, final boolean isPurchase, final boolean isPromotion) {
        sendPushSettings(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                AppUtils.getInstance().dismissLoading();
                ((PushSettingActivity) context).setResult(Activity.RESULT_OK);
                // Turning manual pushes off clears the pending mileage requests.
                if (settings.isPushAccepted(PushType.manual) != isManual) {
                    // Applies only when the stored manual flag differs from the requested one:
                    // stored true and requested false clears the list, while turning the flag on
                    // leaves it untouched.
                    if (!isManual) {
                        ArrayList<String> manualRequestFlags = new ArrayList<String>();
                        settings.putValue("key_push_mileage_request_flag", manualRequestFlags);
                    }
                }

                // The view turns the new flags into a state string, which is then shown as the
                // description.
                String state = view.applyPushSettings(type, isManual, isPurchase, isPromotion, settings.getCountryCode());
                view.showDescription(state);
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                AppUtils.getInstance().dismissLoading();
                settings.setPushSync(false);
                ((PushSettingActivity) context).onPostResume();
                view.refresh();
            }
        }, isManual, isPurchase, isPromotion);
    }

    public void sendPushSettings(ServerApi.ResultCallback callback, boolean isManual, boolean isPurchase, boolean isPromotion) {
        ApiParams params = new ApiParams();
        String loginId = settings.getLoginId();
        // member_id is left out when no login id is stored; all other parameters are always sent.
        if (loginId != null) {
            params.put("member_id", loginId);
        }

        // Each flag is sent as "T" or "F". For example, manual on with purchase and promotion
        // off sends push_flag T, push_auto_flag F and push_auto_promotion_flag F.
        params.put("push_flag", isManual ? "T" : "F");
        params.put("push_auto_flag", isPurchase ? "T" : "F");
        params.put("push_auto_promotion_flag", isPromotion ? "T" : "F");
        params.put("auto_login_flag", settings.isAutoLogin() ? "T" : "F");
        params.put("shop_no", settings.getShopNumber());
        ((PushSettingActivity) context).postPushSettings(params, callback);
    }

    @Override
    public boolean isNotificationEnabled(View v) {
        boolean isEnabled = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel;
            // The view's tag must hold a PushType. Manual pushes are checked against the
            // "mall_news" channel and all other types against "normal".
            if ((PushType) v.getTag() == PushType.manual) {
                channel = notificationManager.getNotificationChannel("mall_news");
            } else {
                channel = notificationManager.getNotificationChannel("normal");
            }
            // Notifications count as disabled when they are blocked for the whole app or the
            // channel's importance is none; a missing channel does not disable them.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled() || (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                isEnabled = false;
            }
        } else {
            // Before API 26 there are no channels, so only the app-wide switch is checked.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    @Override
    public void syncPushSettingsIfNeeded() {
        // Syncs only when the manual-accept key is absent from the session, so existing values are
        // never overwritten.
        if (!settings.hasPushManualAcceptKey()) {
            settings.syncPushSettings();
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        // The view is initialised before any sync, and the extras are not read.
        view.initView();
        syncPushSettingsIfNeeded();
    }
}
