package com.garnotra.ec.intro;

import java.util.Locale;

/**
 * The intro view as its presenter drives it: the splash, the loading state and the dialogs that
 * stop or steer the start.
 */
public interface IntroContractView {
    void setPresenter(IntroContract presenter);

    void initView();

    void showLoading();

    void hideLoading();

    void showBlockedDialog();

    void showRestrictedDialog();

    void showSecurityDialog();

    void showServerError(String message);

    void showMessage(String message);

    void showErrorMessage(String message);

    void showRetryDialog(String message);

    void showRetryLogin();

    void showNetworkError();

    void showLocaleMismatch();

    void showLocaleDialog(Locale locale);

    void showUpdateDialog(String message, int type);

    void goToMain();
}
