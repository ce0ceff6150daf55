/*
 * Actions the settings view calls back into: login and auto-login state, bottom-menu toggle,
 * handing over the logout callback, request retry and WebView cache clearing.
 */
package com.garnotra.ec.setting;

import app.api.ServerApi;
import app.core.lib.ui.BasePresenter;

interface SettingPresenter extends BasePresenter<BasePresenter> {
    void setCallback(ServerApi.ResultCallback pushCallback);

    void cancelAutoLogin(boolean isCustomerIdEnteringUsed, boolean isLoginThroughDisabled, boolean is_img_use, boolean isChecked, String id);

    void setLoginStatus(boolean flag);

    void setAutoLoginEnabled(boolean b);

    void setBottomMenuEnabled(boolean b);

    void retryRequest();

    void clearWebviewCache();

    boolean isAutoLoginEnabled();
}
