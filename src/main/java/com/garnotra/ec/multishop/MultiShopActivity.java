/*
 * Shows the multi-shop list and wires the base class's login, push and push-box callbacks for it.
 * onCreate sets the status-bar color and the layout, then createPresenter finds the
 * MultiShopView and creates the presenter, which must exist before presenter.init runs.
 * registerLoginCallbacks and registerPushBoxCallback only install callbacks, and the presenter calls both while
 * loading the list. The push callback either opens the intro screen through the presenter or shows
 * a retry dialog that repeats the session check.
 */
package com.garnotra.ec.multishop;

import android.os.Bundle;
import android.view.View;

import app.R;

import app.api.ServerApi;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

public class MultiShopActivity extends BaseActivity {
    private MultiShopContract presenter;
    private MultiShopView multiShopView;

    /**
     * Needs the layout set first, because the presenter constructor calls methods on the view
     * found here.
     */
    private void createPresenter() {
        multiShopView = findViewById(R.id.multishop_view);
        presenter = new MultiShopPresenter(this, getSession(), multiShopView);
    }

    protected void registerLoginCallbacks() {
        // Login results have no effect on this screen; both handlers are empty.
        setLoginCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
            }
        });

        setPushCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                presenter.openIntroActivity();
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                // Error code 200 offers finish and retry buttons, and any other code offers cancel
                // and retry. In both dialogs the first button only dismisses the dialog, while
                // retry dismisses it and runs requestLogout again with this same push callback, so
                // retries can repeat until a success opens the intro screen.
                if (errorCode.getCode() == 200) {
                    String message = errorCode.getMessage();
                    setDialog(AppUtils.getInstance().createTwoButtonDialog(MultiShopActivity.this, message, null, getString(R.string.finish), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                            getSession().requestLogout(getPushCallback());
                        }
                    }));
                } else {
                    String message = errorCode.getMessage();
                    setDialog(AppUtils.getInstance().createTwoButtonDialog(MultiShopActivity.this, message, null, getString(R.string.cancel), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                            getSession().requestLogout(getPushCallback());
                        }
                    }));
                }

                if (!getDialog().isShowing()) {
                    getDialog().show();
                }
            }
        });
    }

    @Override
    protected void onViewClicked(View v) {
    }

    protected void registerPushBoxCallback() {
        // Push-box results have no effect here; the callback is installed with empty handlers.
        setPushBoxCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden right after the back press to set the closing animation;
        // runOnUiThread runs it at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.multishop_activity);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Order matters: the presenter is created after setContentView and before init, which
        // loads the shop list.
        createPresenter();
        presenter.init(getIntent().getExtras());
    }
}
