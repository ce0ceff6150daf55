/*
 * Hosts the login screen and reports its outcome to the caller through setResult. If the session
 * holds a login button value, it returns a URL at once without building the screen. Otherwise it
 * inflates the layout, creates a LoginPresenter over the LoginView and session, and starts it. The
 * presenter registers this activity's login callback, so a finished request lands in onSuccess or
 * onError below.
 */
package com.garnotra.ec.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import app.R;
import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    private LoginView loginView;
    private LoginPresenter loginPresenter;

    protected void registerLoginCallback() {
        setLoginCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.getInstance().dismissLoading();
                // A null result counts as no push links, so the screen finishes at once.
                ArrayList<ShopSettingsModel.LoginResult.PushLink> selectedPushLinks = result != null ?
                        ((ShopSettingsModel.LoginResult)result).getPushLinks() : null;
                if (selectedPushLinks != null && selectedPushLinks.size() > 0) {
                    showPushMessage(selectedPushLinks);
                } else {
                    onPushActionTaken((String) null);
                }
            }

            @Override
            public void onError(CommonErrorCode commonErrorCode) {
                AppUtils.getInstance().dismissLoading();
                loginView.showError(commonErrorCode);
            }
        });
    }

    protected void registerPushBoxCallback() {
        setPushBoxCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(CommonErrorCode commonErrorCode) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onPushActionTaken(String selectedPushLink) {
        overridePendingTransition(R.anim.overshoot_out_end, R.anim.overshoot_out);
        Intent intent = new Intent();
        intent.putExtra("login_update", true);

        if (selectedPushLink != null)
            intent.putExtra("RETURN_URL", selectedPushLink);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 로그인 버튼 값이 있으면 로그인 화면 없이 해당 URL을 결과로 돌려준다.
        if (!AppUtils.getInstance().isEmpty(getSession().getLoginButton())) {
            Intent intent = new Intent();
            // For main URL M and button value B the result is M/B; the return then skips the
            // layout and presenter.
            intent.putExtra("RETURN_URL", getSession().getMainUrl() + "/" + getSession().getLoginButton());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        applyStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.login_activity);
        getSession().stopSessionTimer();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        // Must follow setContentView, since createPresenter looks up login_view in the inflated
        // layout.
        createPresenter();
        loginPresenter.start(getIntent().getExtras());
    }



    @Override
    public void onBackPressed() {
        // Leaving without a finished login turns auto-login off, undoing the true set in the
        // presenter's initialize.
        if (!getSession().isLoggedIn())
            getSession().setAutoLogin(false);
        super.onBackPressed();
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release of a touch on the auto-login checkbox is handled. If the box is already
        // checked, the touch is consumed so the box stays checked until the dialog decides. If it
        // is unchecked, auto-login is saved as on and the touch passes through to check the box.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.cbAutoLogin) {
                if (loginView.getCbAutoLogin().isChecked()) {
                    loginView.showAutoLoginCancelDialog();
                    return true;
                } else getSession().setAutoLogin(true);
            }
        }
        return super.onTouch(v, event);
    }

    /*
     * Click 이벤트를 Activity가 아니라 presegner에서 관리함으로 공 메소드 처리.
     */
    @Override
    protected void onViewClicked(View v) {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }


    private void createPresenter() {
        loginView = findViewById(R.id.login_view);
        loginPresenter = new LoginPresenter(this, getSession(), loginView);
    }
}
