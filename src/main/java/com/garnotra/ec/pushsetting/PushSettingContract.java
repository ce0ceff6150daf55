package com.garnotra.ec.pushsetting;

import android.os.Bundle;
import android.view.View;

/**
 * What the push settings view and activity ask of the presenter.
 */
interface PushSettingContract {
    void onCreate(Bundle extras);

    /**
     * Saves the toggle in the session and returns the description of its new state.
     */
    String getPushDescription(PushType type, boolean isChecked);

    void updatePushSettings(PushType type, boolean isManual, boolean isPurchase, boolean isPromotion);

    void setSessionValue(String key, String value);

    /**
     * The view's tag holds the PushType whose channel is checked.
     */
    boolean isNotificationEnabled(View v);

    boolean openNotificationSettings();

    void syncPushSettingsIfNeeded();
}
