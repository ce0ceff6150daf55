/*
 * Hosts the intro screen. onCreate makes the window draw under a transparent status bar, inflates
 * the intro layout and builds an IntroPresenter bound to the intro view. It then hands the launch
 * extras to the presenter, which drives the rest of startup. Right after construction the
 * presenter installs the login, push and push-box callbacks on this activity. When the intro
 * view's secure request returns, onActivityResult runs the device restriction check again.
 */
package com.garnotra.ec.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.R;
import app.session.SessionManager;
import app.ui.base.BaseActivity;

import com.garnotra.ec.utils.AppUtils;

public class IntroActivity extends BaseActivity {

    private IntroView introView;
    private IntroPresenter presenter;

    /**
     * Must run after setContentView, otherwise findViewById finds no view and the presenter
     * constructor rejects the null view.
     */
    private void createPresenter() {

        introView = findViewById(R.id.intro_view);

        presenter = new IntroPresenter(this, getSession(), introView);
        registerLoginCallbacks();
        clearPushBoxCallback();
    }

    protected void registerLoginCallbacks() {
        presenter.registerLoginCallbacks();
    }

    protected void clearPushBoxCallback() {
        presenter.clearPushBoxCallback();
    }

    @Override
    protected void onViewClicked(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When isEmulatorDevice() is true, the secure-request result is ignored entirely.
        if (isEmulatorDevice()) {
            return;
        }
        if (requestCode == introView.getSecureRequestCode()) {
            AppUtils appUtils = AppUtils.getInstance();
            if (appUtils.isDeviceRestricted(this)) {
                finish();
            } else {
                // If the Korean notice is shown, startIntro runs later from the notice's confirm
                // button instead of here.
                if (!presenter.showKoreaNotice()) {
                    presenter.startIntro();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSession();

        SessionManager.setTestMode(true);

        // Window flags are set before super.onCreate and setContentView, so the first layout pass
        // already draws under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity);
        createPresenter();
        presenter.start(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
