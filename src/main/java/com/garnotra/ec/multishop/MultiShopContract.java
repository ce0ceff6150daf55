package com.garnotra.ec.multishop;

import android.os.Bundle;

/**
 * What the multi-shop view asks of its presenter: load the session's shop list, choose a shop, and
 * restart on it.
 */
interface MultiShopContract {
    void init(Bundle bundle);

    void loadShopList();

    void selectShop(int which);

    void openIntroActivity();
}
