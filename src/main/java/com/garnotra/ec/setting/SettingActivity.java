/*
 * Hosts the settings screen. onCreate inflates the layout, builds a SettingPresenter around the
 * SettingView found in it, and initializes it from the launch extras. Results from screens started
 * here arrive in onActivityResult, which updates the presenter's login state, rebinds the view, or
 * forwards a RETURN_URL result to this activity's caller and finishes. Server callbacks stored
 * through setLoginCallback, setPushCallback and setPushBoxCallback drive the view's dialogs and
 * unread badge. While the screen is resumed, a local broadcast on "setting_view" re-runs the push
 * history check.
 */
package com.garnotra.ec.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;
import app.api.ServerApi;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.utils.AppUtils;

public class SettingActivity extends BaseActivity {
    private SettingView settingView;
    private SettingPresenter settingLogic;

    /**
     * Reuses the slide animations from onCreate for closing; overridePendingTransition has to come
     * right after super.finish() to apply to this transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**
     * Must run after setContentView, because the lookup needs the inflated layout; both fields
     * stay null until then, and every later handler uses them.
     */
    protected void createPresenter() {
        settingView = findViewById(R.id.setting_view);
        settingLogic = new SettingPresenter(this, getSession(), settingView);
    }

    protected void registerLoginCallbacks() {
        setLoginCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                AppUtils.getInstance().hideProgress();
                settingLogic.bindView();
            }

            @Override
            public void onError(CommonErrorCode error) {
                AppUtils.getInstance().hideProgress();
                // A failed check clears stored login info and rebinds only for login type
                // "logincheck" with error code 200; any other error just hides the progress
                // indicator.
                if (getLoginType().equals("logincheck") && error.getCode() == 200) {
                    getSession().clearLoginInfo();
                    settingLogic.bindView();
                }
            }
        });
        // This is the logout request's callback. The view hands it to the presenter; success shows
        // the logout-success dialog and failure shows the retry dialog.
        setPushCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                settingView.showLogoutSuccessDialog();
            }

            @Override
            public void onError(CommonErrorCode error) {
                settingView.showFinishErrorDialog(error);
            }
        });
    }

    @Override
    protected void onViewClicked(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 1:
            if (data != null) {
                if (data.getExtras() != null) {
                    // A missing login_update extra counts as false.
                    settingLogic.setLoginUpdated(data.getExtras().getBoolean("login_update", false));

                    try {
                        // A result carrying RETURN_URL is passed to this activity's caller with
                        // the same result code and the screen closes; any exception here is
                        // ignored.
                        if (data.getExtras().getString("RETURN_URL") != null) {
                            setResult(resultCode, data);
                            finish();
                        }
                    } catch ( Exception e ) {
                        //Dont care
                    }
                }
            }
            // Runs whenever auto-login is checked, even after finish() was called above.
            if (settingLogic.isLoginUpdated())
                settingLogic.bindView();
            break;
        // The coupon screen opened in the request-code-4 branch also reports under request code 3,
        // so its RETURN_URL results pass straight back to the caller.
        case 3:
            if (data != null && data.getExtras() != null) {
                String url = data.getExtras().getString("RETURN_URL");
                if (url != null) {
                    setResult(resultCode, data);
                    finish();
                }
            }
            break;
        case 6:
            // Rebinds only when the session now reports a login; otherwise nothing changes.
            if (getSession().isLoggedIn()) {
                settingLogic.setLoginUpdated(true);
                settingLogic.bindView();
            }
            break;
        case 4:
            // The push menu and badge are refreshed before any extras are read, so they update
            // even when data is null; a null data then ends this case through the caught
            // NullPointerException.
            settingView.showMultiShopMenu();
            settingView.setPushNewPushIcon(getSession().getAppStatus());
            try {
                Bundle returnBundle = data.getExtras();
                if (returnBundle != null && returnBundle.getString("RETURN_TYPE") != null) {
                    // An "internal" return reopens the coupon screen only when coupon_is_used
                    // equals T in any case, and that result comes back as request code 3. Any
                    // other return type finishes, sending result code 1000 only when RETURN_URL is
                    // present.
                    if (returnBundle.getString("RETURN_TYPE").equals("internal")) {
                        if (settingLogic.getSettings().get("coupon_is_used").equalsIgnoreCase("T")) {
                            Intent intent = new Intent(this, CouponActivity.class);
                            intent.putExtra("CALL_TO_FROM", PushNotiBoxActivity.class.getSimpleName());
                            startActivityForResult(intent, 3);
                        }
                    } else {
                        if (data.getExtras().getString("RETURN_URL") != null) {
                            setResult(1000, data);
                        }
                        finish();
                    }
                } else if (returnBundle.getBoolean("login_update", false)) // checked if login status changed
                {
                    // With no RETURN_TYPE, a true login_update marks the user logged in and
                    // rebinds.
                    settingLogic.setLoginUpdated(true);
                    settingLogic.bindView();
                }
            } catch (NullPointerException e) {
                //Dont care
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The extra is always true, because it is written only inside this check; when the login
        // did not change, no result is set at all.
        if (settingLogic.isLoginUpdated()) {
            Intent result = new Intent();
            result.putExtra("login_update", settingLogic.isLoginUpdated());
            setResult(Activity.RESULT_OK, result);
        }
        super.onBackPressed();
    }

    /**
     * On each "setting_view" broadcast, re-runs the push history check with the stored push-box
     * callback; nothing happens while no such callback is stored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getPushBoxCallback() != null) {
                checkPushHistory(getPushBoxCallback());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is prepared before createPresenter builds the presenter from it.
        getSession().init(this);
        applyStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.settings_activity);
        createPresenter();
        // Receives the launch intent's extras, which are null when none were set.
        settingLogic.initialize(getIntent().getExtras());
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent() calls see it instead of the launch
        // intent.
        setIntent(intent);
        settingLogic.handlePushIntent(intent.getExtras());
    }

    @Override
    protected void onPause() {
        // Registration lasts from onResume to onPause, so broadcasts are handled only while the
        // screen is in the foreground; onDestroy unregisters again as well.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("setting_view"));
        super.onResume();
    }

    protected void registerPushBoxCallback() {
        // Each completed push-box check refreshes the unread badge from the session count; errors
        // leave the badge unchanged.
        setPushBoxCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                settingView.setPushNewPushIcon(getSession().getAppStatus());
            }

            @Override
            public void onError(CommonErrorCode error) {
                //Dont care
            }
        });
    }
}
