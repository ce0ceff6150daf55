package com.garnotra.ec.login;

import android.os.Bundle;

/**
 * The presenter side of the login contract, as used by the activity and the view.
 */
interface LoginPresenterContract {
    void start(Bundle bundle);

    void initialize();

    boolean isValidPassword(String password);

    void logout();

    void setAutoLogin(boolean isChecked);
}
