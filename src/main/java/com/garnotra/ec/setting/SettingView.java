/*
 * Custom layout that renders the settings screen and relays user actions to a SettingPresenter.
 * setPresenter stores the presenter and inflates the child layout, and listeners handed in earlier
 * through setOnSingleClickListener are attached at that point, so they must be set first. The
 * presenter then pushes state into the show and set…AreaUI methods, which toggle visibility, fill
 * text and attach row listeners. Every dialog shares one field: opening a new one dismisses the
 * old one, and none opens while the host activity is finishing. The Context is always cast to
 * SettingActivity to reach push callbacks and the action bar.
 */
package com.garnotra.ec.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.R;
import app.api.model.ShopSettingsModel;
import app.shop.core.dialog.PushDialog;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class SettingView extends RelativeLayout implements SettingViewContract {
    private TextView updateGoText;
    private RelativeLayout appInfoArea;

    private Switch pushBox;
    private Switch autoLoginBox;
    private Switch bottomMenuBox;
    private TextView loginIdText;
    private TextView logoutButton;
    private TextView appVerValue;
    private TextView cacheClearButton;
    private TextView serverVerLabel;
    private TextView serverVerValue;
    private TextView consumerCenterText;
    private TextView multiShopText;
    private TextView favoriteTitle;
    private ImageView loginIcon;
    private ImageView multiShopFlag;

    private RelativeLayout openSourceLicenseArea;
    private RelativeLayout loginArea;
    private RelativeLayout joinArea;
    private RelativeLayout loginConditionArea;
    private RelativeLayout pushArea, consumerCenterArea, couponArea;
    private RelativeLayout pushSettingArea, multiShopArea, multiShopItem, pushNotiBox;
    private LinearLayout favoriteListArea;
    private RelativeLayout favoriteArea;
    private TextView pushNotiBoxIcon;

    /**
     * The one dialog slot reused by every dialog method; each button handler dismisses whatever
     * this field holds at the moment of the click.
     */
    private PushDialog dialog;
    /**
     * Null until setPresenter runs; the dialog buttons and switch listeners all call into it.
     */
    private SettingContract presenter;
    /**
     * Kept from the constructor and cast to SettingActivity throughout, so this view works only
     * inside that activity.
     */
    private Context context;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns null until initViews has run.
     */
    public View getAppVerArea() {
        return getAppVerAreaLayout();
    }

    public PushDialog getDialog() {
        return dialog;
    }

    @Override
    public Switch getAutoLoginSwitch() {
        return autoLoginBox;
    }

    public Switch getcbPushBox() {
        return pushBox;
    }

    @Override
    public void openConsumerCenter(final String phoneNumber) {
        // Opens nothing while the activity is finishing; every dialog method below starts with the
        // same guard.
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        // Dismisses any dialog already open before this one replaces it in the shared field.
        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, phoneNumber, null, context.getString(R.string.cancel), context.getString(R.string.call), new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
                // Opens the dialer with the number filled in through a tel: URI; ACTION_DIAL
                // leaves placing the call to the user.
                Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(dialerIntent);
            }
        });
        dialog.show();
    }

    @Override
    public void onCacheCleared() {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, context.getString(R.string.cache_deleted), context.getString(R.string.confirm), new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void showLogoutConfirm() {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, context.getString(R.string.logout_question), null, context.getString(R.string.cancel),
            context.getString(R.string.confirm), new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                    // Confirming hands the activity's push callback to the presenter. That
                    // callback later shows showLogoutSuccessDialog on success or
                    // showFinishErrorDialog on error.
                    presenter.requestLogout(((SettingActivity)context).getPushCallback());
                }
            });

        dialog.show();
    }

    @Override
    public void showMultiShopMenu() {
        // Shows the push section and starts a push history check with the activity's push-box
        // callback, whose success updates the unread badge.
        pushArea.setVisibility(VISIBLE);
        ((SettingActivity) context).checkPushHistory(((SettingActivity) context).getPushBoxCallback());
        pushSettingArea.setOnClickListener(clickListener);
        pushSettingArea.setOnTouchListener(touchListener);
        pushNotiBox.setOnClickListener(clickListener);
        pushNotiBox.setOnTouchListener(touchListener);
    }

    @Override
    public void showCacheClearDialog() {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, context.getString(R.string.webview_cache_init_q), null, context.getString(R.string.cancel),
            context.getString(R.string.confirm), new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                    // Only the confirm button asks the presenter to clear the WebView cache.
                    presenter.clearWebviewCache();
                }
            });

        dialog.show();
    }

    @Override
    public void setConsumerCenterAreaUI(String customerCenterNumber) {
        // A null number hides the whole customer-centre row. Otherwise the number is shown, and
        // tapping the row goes to the shared click listener.
        if ( customerCenterNumber != null ) {
            consumerCenterArea.setVisibility(View.VISIBLE);
            consumerCenterText.setText(customerCenterNumber);
            consumerCenterArea.setOnClickListener(clickListener);
            consumerCenterArea.setOnTouchListener(touchListener);
        }
        else {
            consumerCenterArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCouponAreaUI(String isUsed) {
        // Only exactly "T" shows the coupon row, since the match is case-sensitive; isUsed must be
        // non-null.
        if ( isUsed.equals("T") ) {
            couponArea.setVisibility(View.VISIBLE);
            couponArea.setOnClickListener(clickListener);
            couponArea.setOnTouchListener(touchListener);
        }
        else {
            couponArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMultiShopAreaUI(boolean isUsed) {
        // With multi-shop off, the row is hidden and no flag or label is set.
        if ( !isUsed ) {
            multiShopArea.setVisibility(View.GONE);
            return;
        }

        multiShopArea.setVisibility(View.VISIBLE);
        multiShopItem.setOnClickListener(clickListener);
        multiShopItem.setOnTouchListener(touchListener);
        Locale curLocale = AppUtils.getInstance().getLocale();
        Locale philippines = new Locale("en", "PH");
        Locale spain = new Locale("es", "ES");
        Locale portugal = new Locale("pt", "BR");
        Locale vietnam = new Locale("vi", "VN");
        // Matches by language first, then by country only for English and Chinese. For example,
        // en_PH gets the Philippine flag and en_GB falls to the US flag, while zh_CN gets China
        // and zh_TW or zh_HK get Taiwan. Spanish, Portuguese and Vietnamese match on language
        // alone, so pt_PT also gets the Portuguese entry. Any other language, such as fr, leaves
        // the flag and text as they were.
        if ( Locale.KOREA.getLanguage().equals(curLocale.getLanguage()) ) {
            // korea
            multiShopFlag.setImageResource(R.drawable.nflag_kr);
            multiShopText.setText(context.getString(R.string.language_korea));
        }
        else if ( Locale.ENGLISH.getLanguage().equals(curLocale.getLanguage()) ) {
            // english
            if ( philippines.getCountry().equals(curLocale.getCountry())){
                multiShopFlag.setImageResource(R.drawable.nflag_ph);
                multiShopText.setText(context.getString(R.string.language_philippines));
            }
            else {
                multiShopFlag.setImageResource(R.drawable.nflag_us);
                multiShopText.setText(context.getString(R.string.language_english));
            }
        }
        else if ( Locale.CHINA.getLanguage().equals(curLocale.getLanguage()) ) {
            // chinese
            if ( Locale.CHINA.getCountry().equals(curLocale.getCountry())) {
                multiShopFlag.setImageResource(R.drawable.nflag_cn);
                multiShopText.setText(context.getString(R.string.language_china));
            }
            else {
                multiShopFlag.setImageResource(R.drawable.nflag_tw);
                multiShopText.setText(context.getString(R.string.language_taiwan));
            }
        }
        else if ( Locale.JAPAN.getLanguage().equals(curLocale.getLanguage()) ) {
            multiShopFlag.setImageResource(R.drawable.nflag_jp);
            multiShopText.setText(context.getString(R.string.language_japan));
        }
        else if ( spain.getLanguage().equals(curLocale.getLanguage()) ) {
            multiShopFlag.setImageResource(R.drawable.nflag_es);
            multiShopText.setText(context.getString(R.string.language_spain));
        }
        else if ( portugal.getLanguage().equals(curLocale.getLanguage()) ) {
            multiShopFlag.setImageResource(R.drawable.nflag_pt);
            multiShopText.setText(context.getString(R.string.language_portugal));
        }
        else if ( vietnam.getLanguage().equals(curLocale.getLanguage()) ) {
            multiShopFlag.setImageResource(R.drawable.nflag_vn);
            multiShopText.setText(context.getString(R.string.language_vietnam));
        }
    }

    /**
     * Shared handler for every tappable row. Its value is read when a row is wired, so changing it
     * later reaches only rows wired afterwards.
     */
    private ClickListener clickListener;
    @Override
    public void setOnSingleClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private View.OnTouchListener touchListener;

    /**
     * Overridden to store the handler for child rows instead of attaching it to this layout;
     * initViews overwrites it with the host activity.
     */
    @Override
    public void setOnTouchListener(OnTouchListener clickListener) {
        this.touchListener = clickListener;
    }

    public void setPushNewPushIcon(int _noreadpush) {
        // A count above zero shows the number, e.g. 3 shows "3"; zero or a negative count hides
        // the badge.
        if ( _noreadpush > 0 ) {
            pushNotiBoxIcon.setVisibility(View.VISIBLE);
            pushNotiBoxIcon.setText(String.valueOf(_noreadpush));
        }
        else {
            pushNotiBoxIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void setTabMenuAreaUI(boolean isTestShop) {
        // The initial check is applied before the listener is attached, so it does not call the
        // presenter.
        if (isTestShop) {
            bottomMenuBox.setChecked(true);
        }

        // Each toggle forwards the new state to the presenter. The setChecked calls inside repeat
        // the current state, so they do not fire the listener again.
        bottomMenuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bottomMenuBox.setChecked(true);
                    presenter.setBottomMenuAutoHidden(true);
                }
                else {
                    bottomMenuBox.setChecked(false);
                    presenter.setBottomMenuAutoHidden(false);
                }
            }
        });
    }

    @Override
    public void showLinkMenu(ArrayList<ShopSettingsModel.LinkMenuItem> items, String title) {
        favoriteArea.setVisibility(View.VISIBLE);

        // Old rows are removed first so that child index i matches item index i in the loop below.
        if ( favoriteListArea.getChildCount() != 0) {
            favoriteListArea.removeAllViews();
        }

        if(items != null && items.size() > 0 ) {
            favoriteArea.setVisibility(View.VISIBLE);
            favoriteTitle.setText(title);
            for (int i = 0; i < items.size(); i++) {
                View v = LayoutInflater.from(context).inflate(R.layout.setting_favorite_item, null);
                TextView txtTitle = v.findViewById(R.id.txtTitle);
                txtTitle.setText(items.get(i).getTitle());
                favoriteListArea.addView(v);
                // The item is stored as the row's tag so the click handler can read its URL from
                // the tapped view.
                favoriteListArea.getChildAt(i).setTag(items.get(i));
                favoriteListArea.getChildAt(i).setOnClickListener(new ClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        ShopSettingsModel.LinkMenuItem item = (ShopSettingsModel.LinkMenuItem) v.getTag();

                        // Opens the item's URL with ACTION_VIEW in whichever app handles it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        context.startActivity(browserIntent);
                    }
                });

                favoriteListArea.getChildAt(i).setOnTouchListener(touchListener);
            }
        } else {
            // A null or empty list hides the section, even though it was made visible at the top.
            favoriteArea.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        // Inflates the settings layout into this view and builds the action bar with the click
        // listener as it stands now.
        View v = RelativeLayout.inflate(getContext(), R.layout.settings_view, this);
        ((SettingActivity) getContext()).setupActionBar(v, getContext().getString(R.string.setting), false, true, clickListener);

        loginArea = v.findViewById(R.id.rlLoginArea);
        joinArea = v.findViewById(R.id.rlJoinArea);
        logoutButton = v.findViewById(R.id.txtLogoutBtn);
        loginIcon = v.findViewById(R.id.ivLogin);
        loginConditionArea = v.findViewById(R.id.rlLoginConditionArea);
        loginIdText = v.findViewById(R.id.txtLoginID);
        autoLoginBox = v.findViewById(R.id.cbAutoLoginBox);
        bottomMenuBox = v.findViewById(R.id.cbBottomMenuBox);
        pushArea = v.findViewById(R.id.rlPushArea);
        pushSettingArea = v.findViewById(R.id.rlPushSettingArea);
        pushNotiBoxIcon = v.findViewById(R.id.ivPushNotiBoxIcon);
        pushNotiBox = v.findViewById(R.id.rlPushNotiBox);
        couponArea = v.findViewById(R.id.rlCouponArea);
        multiShopItem = v.findViewById(R.id.rlMultiShopItem);
        multiShopArea = v.findViewById(R.id.rlMultiShopArea);
        appVerValue = v.findViewById(R.id.txtAppVerValue);
        openSourceLicenseArea = v.findViewById(R.id.rlOpenSourceLicenseArea);
        openSourceLicenseArea.setOnClickListener(clickListener);
        cacheClearButton = v.findViewById(R.id.txtCacheClearBtn);
        cacheClearButton.setOnClickListener(clickListener);
        serverVerLabel = v.findViewById(R.id.txtSerVer);
        serverVerValue = v.findViewById(R.id.txtSerVerValue);
        updateGoText = v.findViewById(R.id.txtUpdateGo);
        appInfoArea= v.findViewById(R.id.rlAppInfoArea);
        consumerCenterText = v.findViewById(R.id.ivConsumerCenter);
        favoriteListArea = v.findViewById(R.id.llFavoriteListArea);
        favoriteArea = v.findViewById(R.id.rlFavoriteArea);
        favoriteTitle = v.findViewById(R.id.txtFavoriteTitle);
        consumerCenterArea = v.findViewById(R.id.rlConsumerCenterArea);
        multiShopFlag = v.findViewById(R.id.ivMultiShopFlag);
        multiShopText = v.findViewById(R.id.txtMultiShop);
        // Replaces the stored touch handler with the host activity, which must implement
        // OnTouchListener; every row wired from here on, including those in later show and set
        // calls, uses it.
        setOnTouchListener((OnTouchListener) context);
        openSourceLicenseArea.setOnTouchListener(touchListener);
    }

    public void showLogoutSuccessDialog() {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, context.getString(R.string.logout_success), context.getString(R.string.confirm), new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
                // Closing the logout-success dialog asks the presenter to update the login status
                // and rebind the screen.
                presenter.setLoginUpdated(true);
                presenter.bindView();
            }
        });
        dialog.show();
    }

    public RelativeLayout getAppVerAreaLayout() {
        return appInfoArea;
    }

    @Override
    public void setPresenter(SettingContract presenter) {
        this.presenter = presenter;
        initViews();
    }

    @Override
    public void showUserInfo(String appVersion, String serverVersion, boolean updateNeeded) {
        appVerValue.setText(appVersion);
        serverVerValue.setText(serverVersion);

        // When the flag is true, the server version row and a clickable update prompt appear.
        // Otherwise the server version is hidden and the prompt becomes grey, right-aligned text
        // with no background and no listener set here.
        if (updateNeeded) {
            serverVerLabel.setVisibility(View.VISIBLE);
            serverVerValue.setVisibility(View.VISIBLE);
            updateGoText.setVisibility(View.VISIBLE);
            updateGoText.setText(context.getString(R.string.now_is_not_lastest_version));
            updateGoText.setTextColor(Color.parseColor("#1b1b1b"));
            updateGoText.setOnClickListener(clickListener);
        }
        else {
            serverVerLabel.setVisibility(View.GONE);
            serverVerValue.setVisibility(View.GONE);

            updateGoText.setBackground(null);
            updateGoText.setTextColor(Color.parseColor("#999999"));
            updateGoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    @Override
    public void showError(CommonErrorCode error) {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        // The left button closes the whole screen; the right button asks the presenter to retry
        // the failed request.
        dialog = AppUtils.getInstance().createDialog(
                context,
                error.getMessage(),
                null,
                context.getString(R.string.confirm),
                context.getString(R.string.retry),
                new OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        ((SettingActivity) context).finish();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        presenter.retryRequest();
                    }
                });

        dialog.show();
    }

    @Override
    public void resetLoginView() {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(context, context.getString(R.string.please_reconnent), Gravity.CENTER, context.getString(R.string.confirm),  new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showFinishErrorDialog(CommonErrorCode error) {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        // Unlike showError, the left button only dismisses; the right button resends the logout
        // request through the activity's push callback.
        dialog = AppUtils.getInstance().createDialog(context, error.getMessage(), null, context.getString(R.string.finish), context.getString(R.string.retry),
            new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                    presenter.requestLogout(((SettingActivity) context).getPushCallback());
                }
            });

        dialog.show();
    }

    public void showAutoLoginCancelDialog(final boolean pushFlag, final boolean pushAutoFlag, final boolean pushPromotionFlag, final boolean isChecked) {
        if (((SettingActivity)context).isFinishing()) {
            return;
        }

        AppUtils.getInstance().dismissDialog(dialog);
        dialog = AppUtils.getInstance().createDialog(
                context,
                context.getString(R.string.autologin_cancel_question),
                null,
                context.getString(R.string.cancel),
                context.getString(R.string.confirm),
                new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Cancel restores auto-login by re-enabling it in the presenter and rechecking
                    // the switch. Rechecking fires the switch listener from showLoginState again
                    // with isChecked true.
                    dialog.dismiss();
                    presenter.setAutoLoginEnabled(true);
                    autoLoginBox.setChecked(true);
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                    // Confirm passes the login flags captured when the switch changed, together
                    // with a null id.
                    presenter.cancelAutoLogin(pushFlag, pushAutoFlag, pushPromotionFlag, isChecked, null);
                }
            });

        dialog.show();
    }

    @Override
    public void showLoginState(boolean isAutoLoginEnabled, final boolean loginStatus, String provider, String loginId, String joinText, final boolean pushFlag, final boolean pushAutoFlag, final boolean pushPromotionFlag) {
        // Detaching the listener first keeps the programmatic setChecked below from being handled
        // as a user toggle.
        autoLoginBox.setOnCheckedChangeListener(null);

        if (isAutoLoginEnabled )
            autoLoginBox.setChecked(true);
        else
            autoLoginBox.setChecked(false);

        autoLoginBox.setFocusable(false);

        if (loginStatus) {
            if ( provider != null ) {
                // Shows "provider(loginId)" when a provider exists, e.g. "kakao(u1)"; without one,
                // only the login id is shown.
                this.loginIdText.setText(provider + "(" + loginId + ")");
            }
            else {
                this.loginIdText.setText(loginId);
            }
            this.logoutButton.setVisibility(View.VISIBLE);
            this.loginConditionArea.setVisibility(View.VISIBLE);
            loginIcon.setVisibility(View.GONE);
            this.joinArea.setVisibility(View.GONE);
            autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Switching on calls cancelAutoLogin only when the presenter does not already
                    // report auto-login, then always records auto-login as disabled. Switching off
                    // asks for confirmation through showAutoLoginCancelDialog.
                    if (isChecked) {
                        if (!presenter.isAutoLoginEnabled()) {
                            presenter.cancelAutoLogin(pushFlag, pushAutoFlag, pushPromotionFlag, isChecked, null);
                        }
                        presenter.setAutoLoginEnabled(false);
                    }
                    else {
                        if (loginStatus) {
                            showAutoLoginCancelDialog(pushFlag, pushAutoFlag, pushPromotionFlag, isChecked);
                        }
                    }
                }
            });

            this.logoutButton.setOnClickListener(clickListener);
        }
        else {
            this.loginIdText.setText(context.getString(R.string.login));
            this.loginConditionArea.setVisibility(View.GONE);
            this.logoutButton.setVisibility(View.GONE);
            loginIcon.setVisibility(View.VISIBLE);

            this.loginArea.setOnClickListener(clickListener);
            this.loginArea.setOnTouchListener(touchListener);
            // The join row is shown only when AppUtils.isEmpty reports joinText as non-empty;
            // otherwise its visibility is left as it was.
            if (AppUtils.getInstance().isEmpty(joinText) == false) {
                this.joinArea.setVisibility(View.VISIBLE);
                this.joinArea.setOnClickListener(clickListener);
                this.joinArea.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * Empty override, so click listeners set on this layout itself are ignored; rows get their
     * handler through setOnSingleClickListener instead.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {

    }
}
