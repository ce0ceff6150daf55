package com.garnotra.ec.multishop;

import app.base.BaseView;

import com.garnotra.ec.multishop.model.ShopInfo;

import java.util.ArrayList;

/**
 * The multi-shop view: shows the shop list and tells the user when a shop could not be chosen.
 */
interface MultiShopViewContract extends BaseView<MultiShopContract> {
    void setMultiShopListView(ArrayList<ShopInfo> shops);

    void onShopSelectFailed();
}
