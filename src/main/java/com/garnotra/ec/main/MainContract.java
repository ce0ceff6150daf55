package com.garnotra.ec.main;

import android.os.Bundle;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.webview.Cafe24WebViewClient;

/**
 * What the main screen's view asks of its presenter (MainPresenter).
 */
public interface MainContract {

    void onCreate(Bundle savedInstanceState);

    void initialize();

    boolean checkPushRecommend();

    boolean openPushBoxIfRecommended();

    String getCurrentUrl();

    Cafe24WebViewClient getWebViewClient();

    void resetSession();

    void clearLoginState();

    boolean isAutoLogin();

    void onPopupNotToday(String popupNo);

    /** The error of the last failed login, shown again when the user asks. */
    CommonErrorCode getLastErrorCode();
}
