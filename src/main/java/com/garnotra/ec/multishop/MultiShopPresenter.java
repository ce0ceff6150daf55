/*
 * Drives the multi-shop selection screen: it loads the shop list from the session into the view,
 * sends the push settings for a chosen shop and then opens the intro screen for that shop. The
 * context is always cast to MultiShopActivity, so the presenter works only with that activity.
 * selectedIndex links selectShop to openIntroActivity, which may run directly or later through the
 * activity's push callback after a session check.
 */
package com.garnotra.ec.multishop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.R;

import app.api.ServerApi;
import app.api.model.ApiRequests;
import app.session.SessionManager;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.util.ArrayList;

public class MultiShopPresenter implements MultiShopContract {

    private Context context;
    private MultiShopViewContract view;
    private SessionManager session;
    private ArrayList<ShopInfo> shopItems;
    /**
     * Index into shopItems of the chosen shop; it stays 0 until selectShop sets it.
     */
    private int selectedIndex = 0;

    public MultiShopPresenter(Context context, SessionManager session, MultiShopView view) {
        this.context = context;
        this.view = view;
        this.session = session;

        // Only clicks on the left button are acted on, and they behave as back.
        this.view.setOnSingleClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                onLeftButtonClick(v);
            }
        });
        this.view.setPresenter(this);
    }

    @Override
    public void openIntroActivity() {
        // shopItems is set only in loadShopList, so that method must have run; the chosen shop is
        // applied to the session before the intro screen starts.
        session.applyShopInfo(shopItems.get(selectedIndex));

        Intent intent = new Intent(context, IntroActivity.class);
        // CLEAR_TOP with NEW_TASK starts the intro screen, and every tracked activity is then
        // finished, so the user cannot return to the shop list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((MultiShopActivity) context).finishAllActivities();
    }

    public void onLeftButtonClick(View v) {
        if (v.getId() == R.id.ivLeftBtn) {
            ((MultiShopActivity) context).onBackPressed();
        }
    }

    public void bindCallbacks() {
        ((MultiShopActivity) context).registerLoginCallbacks();
    }

    public void bindPushBoxCallback() {
        ((MultiShopActivity) context).registerPushBoxCallback();
    }

    @Override
    public void loadShopList() {
        // Installs the activity's push, login and push-box callbacks before the list is shown, so
        // selectShop can rely on getPushCallback.
        bindCallbacks();
        bindPushBoxCallback();

        shopItems = session.getMultiShopList();

        view.setMultiShopListView(shopItems);
    }

    @Override
    public void init(Bundle bundle) {
        this.loadShopList();
    }

    @Override
    public void selectShop(int which) {
        ApiRequests.ApiParams params = new ApiRequests.ApiParams();
        // Each accepted push type is sent as T and every other one as F; for example, accepting
        // only manual and promotion gives push_flag T, push_auto_flag F and
        // push_auto_promotion_flag T. Auto login is always sent as F.
        params.put("push_flag", session.isPushAccepted(PushType.manual) ? "T" : "F");
        params.put("push_auto_flag", session.isPushAccepted(PushType.purchase) ? "T" : "F");
        params.put("push_auto_promotion_flag", session.isPushAccepted(PushType.promotion) ? "T" : "F");
        params.put("auto_login_flag", "F");
        // shop_no is read from the session's list, while openIntroActivity uses the cached
        // shopItems at the same index.
        params.put("shop_no", session.getMultiShopList().get(which).getShopNumber());

        // selectedIndex is stored before the request, so whichever path later opens the intro
        // screen uses this shop.
        selectedIndex = which;
        AppUtils.getInstance().showProgress(context);
        ((MultiShopActivity) context).postPushSettings(params, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.getInstance().hideProgress();

                // Logged-in users go through requestLogout first, whose push callback opens the
                // intro screen on success; users who are not logged in open it at once.
                if (session.isLoggedIn()) {
                    session.requestLogout(((MultiShopActivity) context).getPushCallback());
                } else {
                    openIntroActivity();
                }
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                AppUtils.getInstance().hideProgress();
                // A failed request marks the push settings as not synced and lets the view react.
                session.setPushSync(false);
                view.onShopSelectFailed();
            }
        });
    }
}
