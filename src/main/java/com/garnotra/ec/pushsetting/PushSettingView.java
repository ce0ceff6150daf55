/*
 * Lays out the push settings screen and passes toggle and time changes on. The activity must call
 * setOnSingleClickListener, then setup, then initView, and only then the setters. setup inflates
 * the layout and hands the listener to the action bar, and initView looks up the views the setters
 * use. For a server-backed toggle, the server's answer returns through applyPushSettings, and its
 * description pops up through showDescription.
 */
package com.garnotra.ec.pushsetting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.R;
import app.shop.core.dialog.PushDialog;

import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.util.Locale;

/**
 * Custom push settings layout. Each toggle is tagged with its PushType; the manual, purchase and
 * promotion toggles go to the server through the presenter, popup and quiet hours only to the
 * session. The toggles keep their state until the activity reloads them from the session.
 */
public class PushSettingView extends RelativeLayout {
    private PushSettingContract presenter;
    private ClickListener clickListener;
    /**
     * Shared by the notification-off dialog and the description dialog; opening either one first
     * dismisses whichever is showing.
     */
    private PushDialog dialog;
    private CompoundButton manualBox, purchaseBox, promotionBox, popupBox, etiquetteBox, autoLoginBox;
    private TextView startTimeText, endTimeText, loginButton;

    public PushSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called again when the activity rebuilds the presenter; the layout is inflated only once.
     */
    public void setup(PushSettingContract presenter, String languageCode) {
        this.presenter = presenter;
        // A second inflate would add another copy of the layout, so findViewById would keep
        // finding the first copy's views.
        if (getChildCount() == 0) {
            inflate(getContext(), R.layout.pushsetting_view, this);
        }
        // Quiet hours are offered for Korean only.
        boolean isKorean = languageCode == null || languageCode.equals(Locale.KOREA.getLanguage());
        findViewById(R.id.llEtiquetteArea).setVisibility(isKorean ? VISIBLE : GONE);
        ((PushSettingActivity) getContext()).setupActionBar(this, getContext().getString(R.string.push_notification_setting), true, false, clickListener);
    }

    /**
     * Must run after setup; before the inflate, findViewById returns null and every field stays
     * null.
     */
    public void initView() {
        manualBox = bindToggle(R.id.swPushManual, PushType.manual);
        purchaseBox = bindToggle(R.id.swPushPurchase, PushType.purchase);
        promotionBox = bindToggle(R.id.swPushPromotion, PushType.promotion);
        popupBox = bindToggle(R.id.swPushPopup, PushType.popup);
        etiquetteBox = bindToggle(R.id.swPushEtiquette, PushType.etiquette);
        autoLoginBox = findViewById(R.id.swAutoLogin);
        startTimeText = findViewById(R.id.txtEtiquetteStart);
        endTimeText = findViewById(R.id.txtEtiquetteEnd);
        loginButton = findViewById(R.id.txtPushLogin);
        bindTimePicker(startTimeText, "key_is_push_etiquette_start_time");
        bindTimePicker(endTimeText, "key_is_push_etiquette_end_time");
        setLoginDone(((PushSettingActivity) getContext()).getSession().isLoggedIn());
        loginButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Request code 1 makes the activity refresh the login state on return.
                ((PushSettingActivity) getContext()).startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
            }
        });
    }

    private CompoundButton bindToggle(int id, final PushType type) {
        CompoundButton toggle = findViewById(id);
        toggle.setTag(type);
        // A click rather than a check-change listener, so the states set from the session send nothing.
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked((CompoundButton) v, type);
            }
        });
        return toggle;
    }

    private void onToggleClicked(CompoundButton toggle, PushType type) {
        // Turning on any toggle other than quiet hours while the presenter reports its
        // notifications off puts the toggle back off and offers the system settings, so nothing is
        // saved or sent. Turning a toggle off is never blocked.
        if (toggle.isChecked() && type != PushType.etiquette && !presenter.isNotificationEnabled(toggle)) {
            toggle.setChecked(false);
            showNotificationOffDialog();
        } else if (type == PushType.popup || type == PushType.etiquette) {
            // Popup and quiet hours are saved only in the session; the returned description is
            // ignored, so no dialog appears.
            presenter.getPushDescription(type, toggle.isChecked());
        } else {
            AppUtils.getInstance().showLoading(getContext());
            // All three server-backed states are sent, not only the one clicked. For example,
            // turning purchase on sends the current manual state, true and the current promotion
            // state.
            presenter.updatePushSettings(type, manualBox.isChecked(), purchaseBox.isChecked(), promotionBox.isChecked());
        }
    }

    private void bindTimePicker(final TextView timeText, final String key) {
        timeText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The text must already be "HH:mm", as set by setPushSettings or by this picker;
                // text without a colon or digits makes parseInt throw.
                String[] time = timeText.getText().toString().split(":");
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        // Locale.US keeps the digits ASCII, so 9:05 becomes "09:05", which the
                        // split above can read back.
                        String value = String.format(Locale.US, "%02d:%02d", hour, minute);
                        timeText.setText(value);
                        presenter.setSessionValue(key, value);
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
    }

    private void showNotificationOffDialog() {
        AppUtils.getInstance().dismissDialog(dialog);
        // Calls the two-button form with a null title; cancel is on the left and settings on the
        // right.
        dialog = AppUtils.getInstance().createDialog(getContext(), getContext().getString(R.string.push_system_setting_off), null,
                getContext().getString(R.string.cancel), getContext().getString(R.string.setting), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        presenter.openNotificationSettings();
                    }
                });
        dialog.show();
    }

    public void setAutoLogin(boolean autoLogin) {
        // No listener is attached to autoLoginBox here, so setting it only changes what is shown.
        autoLoginBox.setChecked(autoLogin);
    }

    /**
     * Logged in shows the auto-login state, logged out the login button.
     */
    public void setLoginDone(boolean loggedIn) {
        autoLoginBox.setVisibility(loggedIn ? VISIBLE : GONE);
        loginButton.setVisibility(loggedIn ? GONE : VISIBLE);
    }

    public void setPushSettings(boolean manual, boolean popup, boolean etiquette, String startTime, String endTime) {
        // setChecked does not fire the click listeners from bindToggle, so loading saved states
        // sends nothing to the presenter.
        manualBox.setChecked(manual);
        popupBox.setChecked(popup);
        etiquetteBox.setChecked(etiquette);
        startTimeText.setText(startTime);
        endTimeText.setText(endTime);
    }

    /**
     * The purchase and promotion toggles are shown for Korean shops only.
     */
    public void setPurchaseSettings(boolean purchase, boolean promotion, String countryCode) {
        purchaseBox.setChecked(purchase);
        promotionBox.setChecked(promotion);
        // Only "KR", the country of Locale.KOREA, shows the area; a null or other code hides it.
        findViewById(R.id.llPurchaseArea).setVisibility(Locale.KOREA.getCountry().equals(countryCode) ? VISIBLE : GONE);
    }

    /**
     * Shows the flags the server accepted and saves the toggled one in the session; returns the
     * description of its new state.
     */
    public String applyPushSettings(PushType type, boolean isManual, boolean isPurchase, boolean isPromotion, String countryCode) {
        manualBox.setChecked(isManual);
        setPurchaseSettings(isPurchase, isPromotion, countryCode);
        // Picks the server's value for the toggled type. A purchase click reads isPurchase, a
        // promotion click reads isPromotion, and any other type reads isManual.
        boolean isChecked = type == PushType.purchase ? isPurchase : type == PushType.promotion ? isPromotion : isManual;
        return presenter.getPushDescription(type, isChecked);
    }

    public void showDescription(String state) {
        // Nothing is shown on a closing activity or for an empty description, which also covers a
        // null one.
        if (((PushSettingActivity) getContext()).isFinishing() || AppUtils.getInstance().isEmpty(state)) {
            return;
        }
        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(getContext(), getContext().getString(R.string.push_notification_setting), state,
                getContext().getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void refresh() {
        // Only redraws; toggle states are not reread from the session.
        invalidate();
    }
}
