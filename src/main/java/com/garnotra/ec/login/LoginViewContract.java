/*
 * Declares what the presenter needs from the login screen: the ID and password fields, input
 * checks, the SNS button list and keyboard panel switching.
 */
package com.garnotra.ec.login;

import android.widget.EditText;

import app.api.model.ShopSettingsModel;
import app.base.BaseView;

import java.util.ArrayList;

interface LoginViewContract extends BaseView<LoginPresenterContract> {
    EditText getEtid();

    EditText getEtpassword();

    boolean validateInput();

    void setSnsLoginList(ArrayList<ShopSettingsModel.SnsLoginInfo> snsLoginList);

    void switchKeyboard(String languageCode, int btnId);
}
