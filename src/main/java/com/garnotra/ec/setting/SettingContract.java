/*
 * Actions the settings view calls back into: login and auto-login state, bottom-menu toggle,
 * handing over the logout callback, request retry and WebView cache clearing.
 */
package com.garnotra.ec.setting;

import app.api.ServerApi;
import app.core.lib.ui.BasePresenter;

interface SettingContract extends BasePresenter<BasePresenter> {
    void requestLogout(ServerApi.ResultCallback pushCallback);

    void cancelAutoLogin(boolean pushFlag, boolean pushAutoFlag, boolean pushPromotionFlag, boolean autoLoginChecked, String accessAddress);

    void setLoginUpdated(boolean loginUpdated);

    void setAutoLoginEnabled(boolean b);

    void setBottomMenuAutoHidden(boolean autoHidden);

    void retryRequest();

    void clearWebviewCache();

    boolean isAutoLoginEnabled();
}
