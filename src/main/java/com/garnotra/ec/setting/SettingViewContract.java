/*
 * Declares the callbacks a settings screen view offers to a counterpart typed as SettingContract,
 * covering login state, version info, link menus, area setup and dialogs.
 */
package com.garnotra.ec.setting;

import android.widget.Switch;

import app.api.model.ShopSettingsModel;
import app.base.BaseView;

import com.garnotra.ec.common.CommonErrorCode;

import java.util.ArrayList;

interface SettingViewContract extends BaseView<SettingContract> {
    void resetLoginView();

    void showError(CommonErrorCode error);

    void showUserInfo(String appVersion, String serverVersion, boolean isNeededToUpdate);

    void showLinkMenu(ArrayList<ShopSettingsModel.LinkMenuItem> items, String title);

    void setConsumerCenterAreaUI(String customerService);

    /**
     * The coupon flag arrives as a String, not a boolean.
     */
    void setCouponAreaUI(String isCouponUsed);

    void setMultiShopAreaUI(boolean isReady);

    void setTabMenuAreaUI(boolean autoHidden);

    /**
     * Eight positional values, five of them booleans, so callers must keep this exact argument
     * order.
     */
    void showLoginState(boolean autologinChecked, boolean isLoggedIn, String provider, String loginId, String joinText, boolean pushFlag, boolean pushAutoFlag, boolean pushPromotionFlag);

    /**
     * Hands out the widget itself rather than its checked state.
     */
    Switch getAutoLoginSwitch();

    void openConsumerCenter(String customerService);

    void onCacheCleared();

    void showLogoutConfirm();

    void showMultiShopMenu();

    void showCacheClearDialog();
}
