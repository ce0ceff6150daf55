/*
 * Drives the login screen by wiring the view's clicks to onViewClicked, checking input through the
 * view, storing credentials in the session and asking the hosting activity to send the login
 * request. The context must be the LoginActivity, because several methods cast it. start runs
 * initialize, which registers the activity's callbacks, turns auto-login on, sets up the keyboard
 * panel, shows a loading indicator and fetches the SNS login list.
 */
package com.garnotra.ec.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.util.Preconditions;

import app.R;
import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;
import app.api.ApiClient;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LoginPresenter implements LoginPresenterContract {
    private static final String TAG = "LoginPresenter";
    /**
     * The session manager, used as the store for credentials, auto-login state, mall ID, language
     * code and main URL.
     */
    private SessionManager loginRepository;
    private LoginViewContract loginView;
    private ArrayList<ShopSettingsModel.SnsLoginInfo> snsLoginList;
    // View가 View의Contract를 상속하며, View가 일종의 Repositoy에서 View Data 수정시 Presenter에 callback 함수를 실행.
    // Presenter는 Repository Update 후 View에 다시 callback 함수를 실행함으로서 양방향 의존 관계.
    private Context context;

    @SuppressLint("RestrictedApi")
    public LoginPresenter(Context context, SessionManager sessionManager, LoginViewContract loginView) {
        this.context = context;
        loginRepository = sessionManager;
        this.loginView = Preconditions.checkNotNull(loginView, "loginView cannot be null!");
        // Set before setPresenter because setPresenter runs setupViews, which hands this listener
        // to the buttons; in the other order the buttons would get no listener.
        this.loginView.setOnSingleClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                onViewClicked(v);
            }
        });
        this.loginView.setPresenter(this);
    }

    public void registerLoginCallback() {
        ((LoginActivity) context).registerLoginCallback();
    }

    public void registerPushBoxCallback() {
        ((LoginActivity) context).registerPushBoxCallback();
    }

    /**
     * The ID and password must already be in the session; the reply goes to the callback from
     * registerLoginCallback, which dismisses this loading indicator.
     */
    public void completeLogin() {
        AppUtils.getInstance().showLoading(context);

        ((LoginActivity) context).setLoginType("applogin");
        ((LoginActivity) context).requestLogin(((LoginActivity) context).getLoginCallback());
    }

    @Override
    public  void logout() {
        loginRepository.logout();
    }

    @Override
    public void setAutoLogin(boolean isChecked) {
        loginRepository.setAutoLogin(isChecked);
    }

    public void loadSnsLoginList() {
        // Both outcomes dismiss the loading indicator shown in initialize; on error the view
        // receives null and hides the SNS area.
        ApiClient.getServerApi(loginRepository).getSnsLoginList(loginRepository.getMallId(), new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                snsLoginList = (ArrayList<ShopSettingsModel.SnsLoginInfo>) result;
                AppUtils.getInstance().dismissLoading();
                loginView.setSnsLoginList(snsLoginList);
            }

            @Override
            public void onError(CommonErrorCode commonErrorCode) {
                AppUtils.getInstance().dismissLoading();
                loginView.setSnsLoginList(null); // SnsLOgin 에러시 null 전달
            }
        });
    }

    @Override
    public void start(Bundle bundle) {
        initialize();
    }

    @Override
    public boolean isValidPassword(String password) {
        // Accepts 4 to 16 characters inclusive: "abc" (3) fails, a 16-character password passes,
        // and 17 characters fail.
        return (password.length() >= 4) && (password.length() <= 16);  // 16글자 제한
    }

    /*
     * Click 이벤트를 Activity가 아니라 presegner에서 관리함으로 공통 메소드 처리.
     */
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.txtHangleWord || id == R.id.ivhangleWord || id == R.id.txtSpecialWord || id == R.id.ivSpecialWord) {
            loginView.switchKeyboard(loginRepository.getLanguageCode(), id);
        } else if (id == R.id.btnLogin) {
            if (loginView.validateInput()) {
                loginRepository.setLoginId(loginView.getEtid().getText().toString());
                loginRepository.setLoginPw(loginView.getEtpassword().getText().toString());
                completeLogin();
            }
        } else if (id == R.id.btnSnsLogin) {
            // The tag holds the SnsLoginInfo set in setSnsLoginList. The activity finishes even
            // when handleSnsLogin sets no result, and the caller then gets the default cancelled
            // result.
            handleSnsLogin(((ShopSettingsModel.SnsLoginInfo) v.getTag()));
             ((LoginActivity) context).finish();
        } else if (id == R.id.ivRightBtn) {
            ((LoginActivity) context).onBackPressed();
        }
    }

    @Override
    public void initialize() {
        registerLoginCallback();
        registerPushBoxCallback();
        // Auto-login starts on each time the screen opens; going back while logged out turns it
        // off again.
        setAutoLogin(true);
        // Button ID 0 changes no panel state for Korean, and for any other language it hides the
        // keyboard area.
        loginView.switchKeyboard(loginRepository.getLanguageCode(), 0); // 언어에 따라 키보드 노출 및 미노출 처리
        AppUtils.getInstance().showLoading(context);
        loadSnsLoginList();
    }

    public void handleSnsLogin(ShopSettingsModel.SnsLoginInfo snsLogin) {

        String url = null;
        try {
            // UTF-8 is always supported in Java, so the catch is not reached for this charset; for
            // example "%2Fsns%2Flogin" decodes to "/sns/login".
            url = URLDecoder.decode(snsLogin.getLoginUrl(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Uncaught exception", e);
        }
        // A null or empty decoded URL sets no result at all.
        if (url != null && url.length() > 0) {
            Intent intent = new Intent();
            // 처리할 실행 url
            if (snsLogin.getType() != null && snsLogin.getType().equalsIgnoreCase("kakaosync")) {
                // For the sync type, the decoded URL is replaced by a script call carrying the
                // sync key, with SNS_LOGIN_TYPE 7.
                url = "javascript:EC_MANAGE_MEMBER.kakaosyncLogin('" + snsLogin.getSyncKey() + "')";
                intent.putExtra("RETURN_URL", url);
                // kakao 싱크 로그인 일 경우 결과값 지정
                intent.putExtra("SNS_LOGIN_TYPE", 7);
                ((LoginActivity) context).setResult(Activity.RESULT_OK, intent);

            } else // sns 로그인 만 처리
            {
                // Other types append the decoded path to the main URL, so main URL M and
                // "/sns/login" give "M/sns/login", with SNS_LOGIN_TYPE 5.
                intent.putExtra("RETURN_URL", loginRepository.getMainUrl() + url);
                // sns 로그인 일 경우 결과값 지정
                intent.putExtra("SNS_LOGIN_TYPE", 5);
                ((LoginActivity) context).setResult(Activity.RESULT_OK, intent);
            }

            ((LoginActivity) context).overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        }
    }

}
