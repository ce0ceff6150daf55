package com.garnotra.ec.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import app.shop.core.dialog.PushDialog;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;

import java.util.Locale;

/**
 * The intro screen's view: the splash image and the dialogs that stop or steer the start. Each
 * dialog button hands the next step back to the presenter or closes the app.
 */
public class IntroView extends RelativeLayout implements IntroContractView {

    /** Request code of the developer options screen opened from the restricted-device dialog. */
    private static final int SECURE_REQUEST = 3000;

    private IntroContract presenter;
    private PushDialog dialog;

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSecureRequestCode() {
        return SECURE_REQUEST;
    }

    @Override
    public void setPresenter(IntroContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initView() {
        // The splash image loaded on an earlier start, if any; otherwise the layout's own.
        String url = presenter.getSplashImageUrl();
        if (AppUtils.getInstance().isEmpty(url)) {
            return;
        }
        final ImageView splash = findViewById(R.id.ivIntroSplash);
        MyGlideModule.loadImage(getContext(), url, null, null, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                splash.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public void showLoading() {
        AppUtils.getInstance().showLoading(getContext());
    }

    @Override
    public void hideLoading() {
        AppUtils.getInstance().dismissLoading();
    }

    @Override
    public void showBlockedDialog() {
        showFinishDialog(getContext().getString(R.string.intro_blocked_device));
    }

    @Override
    public void showRestrictedDialog() {
        show(getContext().getString(R.string.intro_restricted_device), R.string.finish, R.string.setting,
                () -> ((Activity) getContext()).startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), SECURE_REQUEST));
    }

    @Override
    public void showSecurityDialog() {
        showFinishDialog(getContext().getString(R.string.intro_security_blocked));
    }

    @Override
    public void showServerError(String message) {
        hideLoading();
        show(message, R.string.finish, R.string.retry, () -> presenter.startDevice());
    }

    @Override
    public void showMessage(String message) {
        showFinishDialog(message);
    }

    @Override
    public void showErrorMessage(String message) {
        // The login failed for good: the start goes on logged out.
        show(message, 0, R.string.confirm, () -> presenter.onLogoutFinished(), null);
    }

    @Override
    public void showRetryDialog(String message) {
        show(message, R.string.cancel, R.string.retry, () -> presenter.checkAutoLogin(), () -> presenter.onLogoutFinished());
    }

    @Override
    public void showRetryLogin() {
        show(getContext().getString(R.string.please_reconnent), R.string.finish, R.string.retry, () -> presenter.savePushSettings());
    }

    @Override
    public void showNetworkError() {
        show(getContext().getString(R.string.common_network_error), R.string.finish, R.string.retry, () -> presenter.startIntro());
    }

    @Override
    public void showLocaleMismatch() {
        // Offers the shop of the device language; cancel goes on with the current shop.
        show(getContext().getString(R.string.intro_locale_mismatch, deviceLocale().getDisplayLanguage()),
                R.string.cancel, R.string.confirm, this::openDeviceLocaleShop, () -> presenter.checkAutoLogin());
    }

    @Override
    public void showLocaleDialog(Locale locale) {
        // The saved shop's locale is no longer offered: the device language's shop opens.
        show(getContext().getString(R.string.intro_locale_unavailable, locale.getDisplayName()),
                0, R.string.confirm, this::openDeviceLocaleShop, null);
    }

    @Override
    public void showUpdateDialog(String message, int type) {
        Runnable update = () -> {
            AppUtils.getInstance().openUpdatePage(getContext());
            ((Activity) getContext()).finish();
        };
        // A critical update has no way on; an optional one can wait: later goes on with the start
        // and the prompt does not come again.
        show(message, type == 1 ? 0 : R.string.intro_later, R.string.intro_update, update, () -> {
            presenter.markUpdatePopupShown(true);
            presenter.checkAutoLogin();
        });
    }

    @Override
    public void goToMain() {
        presenter.launchFromIntent(((Activity) getContext()).getIntent());
    }

    private Locale deviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    private void openDeviceLocaleShop() {
        presenter.findShop(deviceLocale().getLanguage(), deviceLocale().getCountry());
        presenter.savePushSettings();
    }

    private void showFinishDialog(String message) {
        show(message, 0, R.string.confirm, () -> ((Activity) getContext()).finish(), null);
    }

    // A dialog whose right button runs the action; the left one, if any, closes the app.
    private void show(String message, int left, int right, Runnable action) {
        show(message, left, right, action, () -> ((Activity) getContext()).finish());
    }

    private void show(String message, int left, int right, Runnable action, Runnable leftAction) {
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createTwoButtonDialog(getContext(), message, null,
                left == 0 ? null : getContext().getString(left), getContext().getString(right),
                v -> {
                    dialog.dismiss();
                    leftAction.run();
                }, v -> {
                    dialog.dismiss();
                    action.run();
                });
        dialog.show();
    }
}
