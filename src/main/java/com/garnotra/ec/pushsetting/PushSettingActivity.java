/*
 * Screen where the user sets push notification options, backed by a presenter that takes the view
 * and the session. Layout inflation must come before createPresenter, which finds the view and
 * builds the presenter, and that must come before presenter.onCreate. Every post-resume reloads
 * the toggles and quiet hours from the session into the view. onPause starts the session timer and
 * onResume stops it. When onResume finds the timer expired for a logged-in user, it runs a login
 * check, and if that check fails with status 200 the user is logged out and the presenter is
 * rebuilt.
 */
package com.garnotra.ec.pushsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.R;
import app.session.SessionManager;
import app.api.ServerApi;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

public class PushSettingActivity extends BaseActivity {

    private PushSettingContract presenter;
    private PushSettingView settingView;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Also called again after a logout, which replaces the presenter and rebinds the view's
     * listeners to the new one.
     */
    private void createPresenter() {
        settingView = findViewById(R.id.pushsetting_view);
        presenter = new PushSettingPresenter(this, settingView, getSession());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 marks a return from the login flow, so the view's login state is
        // refreshed from the session.
        if (requestCode == 1) {
            settingView.setAutoLogin(getSession().isAutoLogin());
            settingView.setLoginDone(getSession().isLoggedIn());
            // When the result carries a RETURN_URL extra, it is forwarded to this screen's caller
            // and the screen closes.
            if(data != null && data.getExtras() != null && data.getExtras().getString("RETURN_URL") != null){
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK);
        super.onBackPressed();
        // The slide-out animation is applied after the finish request so that it replaces the
        // default transition.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.pushsetting_activity);
        createPresenter();
        // Only the extras of the launching intent are read here. onNewIntent stores later intents
        // but does not pass them to the presenter.
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that launched the
        // activity.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with stopSessionTimer in onResume, so the timer only measures time spent away
        // from this screen.
        getSession().startSessionTimer();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Only switches auto-login on in the view; it is never switched off here.
        if (getSession().isLoggedIn() && getSession().isAutoLogin()) {
            settingView.setAutoLogin(true);
        }

        // Fall back to the default quiet hours when none are stored yet.
        String etiquetteStartTime = (String) getSession().getValue("key_is_push_etiquette_start_time", SessionManager.PrefType.STRING);
        if (AppUtils.getInstance().isEmpty(etiquetteStartTime)) {
            etiquetteStartTime = "21:00";
            getSession().putValue("key_is_push_etiquette_start_time", etiquetteStartTime);
        }

        String etiquetteEndTime = (String) getSession().getValue("key_is_push_etiquette_end_time", SessionManager.PrefType.STRING);
        if (AppUtils.getInstance().isEmpty(etiquetteEndTime)) {
            etiquetteEndTime = "08:00";
            getSession().putValue("key_is_push_etiquette_end_time", etiquetteEndTime);
        }

        // The presenter calls this method again after a failed update, so the toggles fall back to
        // the values in the session.
        settingView.setPushSettings(
                getSession().isPushAccepted(PushType.manual),
                getSession().isPushAccepted(PushType.popup),
                getSession().isPushAccepted(PushType.etiquette),
                etiquetteStartTime,
                etiquetteEndTime);

        settingView.setPurchaseSettings(getSession().isPushAccepted(PushType.purchase),
                getSession().isPushAccepted(PushType.promotion), getSession().getCountryCode());

    }

    @Override
    protected void onResume() {
        // The check runs only when both conditions hold; a timed-out session with no logged-in
        // user is left alone.
        if (getSession().isSessionTimedOut() && getSession().isLoggedIn()) {
            setLoginType("logincheck");
            setLoginCallback(new ServerApi.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    AppUtils.getInstance().dismissLoading();
                }

                @Override
                public void onError(CommonErrorCode errorCode) {
                    AppUtils.getInstance().dismissLoading();
                    if (getLoginType().equals("logincheck")) {
                        // Only a failed login check with status 200 logs the user out; other
                        // errors just close the loading indicator.
                        if (errorCode.getCode() == 200) {
                            getSession().logout();
                            createPresenter();
                        }
                    }
                }
            });
            requestLogin(getLoginCallback());
        }
        // Runs on every resume, whether or not a login check was started.
        getSession().stopSessionTimer();
        // Last: BaseActivity.onResume also clears the timed-out state that the check reads.
        super.onResume();
    }

    @Override
    protected void onViewClicked(View view) {
    }
}
