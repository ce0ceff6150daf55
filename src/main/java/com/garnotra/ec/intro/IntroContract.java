/*
 * Declares what IntroView calls back from its dialog buttons. The retries go through startDevice,
 * startIntro, checkAutoLogin or savePushSettings. findShop switches to another language's shop,
 * and launchFromIntent goes on to the main screen.
 */
package com.garnotra.ec.intro;

import android.content.Intent;
import android.os.Bundle;

import com.garnotra.ec.multishop.model.ShopInfo;

/**
 * The intro presenter as its activity and view use it.
 */
public interface IntroContract {
    void start(Bundle bundle);

    void startIntro();

    void startDevice();

    void checkAutoLogin();

    ShopInfo findShop(String selectLanguage, String selectCountry);

    void savePushSettings();

    void markUpdatePopupShown(boolean seen);

    void onPushAgreementChanged(boolean agreed);

    void launchFromIntent(Intent intent);

    void onLogoutFinished();

    String getSplashImageUrl();
}
