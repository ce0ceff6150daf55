/*
 * Renders the login form as a custom layout and implements the view side of the login contract.
 * Its widgets exist only after setPresenter runs setupViews, and clicks go through the
 * ClickListener set earlier, so the presenter must supply that listener before calling
 * setPresenter. Touch events go to the activity, which this view stores as its touch listener. One
 * dialog field holds whichever alert or confirmation is open, and each new one first dismisses the
 * previous one. The flags isKeyboardShown and isSpecialShown track which of two images fills the
 * single keyboard ImageView, and at most one of them is true at a time.
 */
package com.garnotra.ec.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import app.api.model.ShopSettingsModel;
import app.shop.core.dialog.PushDialog;
import app.api.ApiClient;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LoginView extends RelativeLayout implements LoginViewContract {
    /**
     * Holds the activity passed in through setOnTouchListener. It is attached to the checkbox, the
     * login button and the SNS buttons, not to this layout.
     */
    private View.OnTouchListener touchListener;
    /**
     * Supplied by the presenter; it forwards each single click to onViewClicked.
     */
    private ClickListener clickListener;
    /**
     * Package-private so SnsIconLoader can read it.
     */
    Context context;
    private TextView hangleWordText;
    private ImageView hangleWordIcon;
    private TextView specialWordText;
    private ImageView specialWordIcon;
    private ImageView keyboardIcon;
    private TextView loginButton;
    private LinearLayout snsLoginArea;
    private TextView snsLoginTitle;
    private EditText idInput;
    private EditText passwordInput;
    private CheckBox autoLoginCheckBox;

    private boolean isKeyboardShown = false;
    private boolean isSpecialShown = false;
    /**
     * The currently open dialog, replaced each time a new one is shown.
     */
    private PushDialog dialog;
    private LoginPresenterContract presenter;


    public LoginView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, which is the only constructor that sets the
     * context field read by setSnsLoginList, showAutoLoginCancelDialog and SnsIconLoader.
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public EditText getEtid() {
        return idInput;
    }

    @Override
    public EditText getEtpassword() {
        return passwordInput;
    }

    @Override
    public boolean validateInput() {
        // The checks run in order: empty ID, then empty password, then password length through the
        // presenter, and the first failure shows its alert and returns false. With ID "user" and
        // password "abc", the first two checks pass and the length check fails. While the activity
        // is finishing, no check runs and true is returned.
        if (!((LoginActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog(dialog);
            if (idInput.getText().length() == 0) {
                dialog = AppUtils.getInstance().createAlertDialog(getContext(), getContext().getString(R.string.login_fail_because_no_id), getContext().getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming moves focus back to the empty field and opens the soft
                        // keyboard on it.
                        dialog.dismiss();
                        idInput.requestFocus();
                        AppUtils.getInstance().showKeyboard(idInput, (Activity) getContext());
                    }
                });
                dialog.show();
                return false;


            } else if (passwordInput.getText().length() == 0) {
                dialog = AppUtils.getInstance().createAlertDialog(getContext(), getContext().getString(R.string.login_fail_because_no_pw), getContext().getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        passwordInput.requestFocus();
                        AppUtils.getInstance().showKeyboard(passwordInput, (Activity) getContext());
                    }
                });
                dialog.show();
                return false;

            } else if (!presenter.isValidPassword(passwordInput.getText().toString())) {
                dialog = AppUtils.getInstance().createAlertDialog(getContext(), getContext().getString(R.string.login_fail_because_pw_wrong), getContext().getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        idInput.requestFocus();
                        AppUtils.getInstance().showKeyboard(idInput, (Activity) getContext());
                    }
                });
                dialog.show();
                return false;
            }
        }
        return true;
    }


    public CheckBox getCbAutoLogin() {
        return autoLoginCheckBox;
    }

    public void setCbAutoLogin(CheckBox cbAutoLogin) {
        this.autoLoginCheckBox = cbAutoLogin;
    }

    public void setEtid(String id) {
        idInput.setText(id);
    }

    public void setEtpassword(String pw) {
        passwordInput.setText(pw);
    }

    @Override
    public void setOnSingleClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Overrides the View method, so the listener is kept for child widgets instead of being
     * installed on this layout.
     */
    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setSnsLoginList(ArrayList<ShopSettingsModel.SnsLoginInfo> snsLoginList) {
        // An empty or failed list hides the SNS section and opens the keyboard on the ID field.
        if (snsLoginList == null || snsLoginList.size() == 0) {
            AppUtils.getInstance().showKeyboard(idInput, (Activity) getContext());
            snsLoginArea.setVisibility(GONE);
            snsLoginTitle.setVisibility(GONE);
            return;
        }
        snsLoginArea.setVisibility(VISIBLE);
        snsLoginTitle.setVisibility(VISIBLE);
        for (int i = 0; i < snsLoginList.size(); i++) {
            // Each entry becomes one inflated row with its label, an optional text color parsed
            // from a color string, and an icon that SnsIconLoader sets beside the text when it
            // arrives.
            View view = LayoutInflater.from(context).inflate(R.layout.login_sns_item, null);
            ((TextView) view.findViewById(R.id.btnSnsLogin)).setText(snsLoginList.get(i).getName());
            TextView textView = view.findViewById(R.id.btnSnsLogin);


            if(snsLoginList.get(i).getTextColor() != null) {
                textView.setTextColor(Color.parseColor(snsLoginList.get(i).getTextColor()));
            }

            String url = snsLoginList.get(i).getIconUrl();
            AppUtils.getInstance().loadImage(url, new SnsIconLoader(this, textView));

            snsLoginArea.addView(view);
            // getChildAt(i) finds the row just added only while the area held no rows before this
            // call. The tag carries the SnsLoginInfo that the presenter reads on click, and the
            // shared click listener reports the btnSnsLogin ID to onViewClicked.
            snsLoginArea.getChildAt(i).findViewById(R.id.btnSnsLogin).setTag(snsLoginList.get(i));
            snsLoginArea.getChildAt(i).findViewById(R.id.btnSnsLogin).setOnClickListener(clickListener);
            snsLoginArea.getChildAt(i).findViewById(R.id.btnSnsLogin).setOnTouchListener(touchListener);
        }
    }

    public void setupViews() {
        // Inflates login_view into this layout; the action bar receives the same click listener as
        // the form buttons.
        View view = RelativeLayout.inflate(getContext(), R.layout.login_view, this);
        ((LoginActivity) getContext()).setupActionBar(view, getContext().getString(R.string.login), false, true, clickListener);
        hangleWordText = view.findViewById(R.id.txtHangleWord);
        hangleWordIcon = view.findViewById(R.id.ivhangleWord);
        specialWordText = view.findViewById(R.id.txtSpecialWord);
        specialWordIcon = view.findViewById(R.id.ivSpecialWord);
        keyboardIcon = view.findViewById(R.id.ivKeyboardImg);
        loginButton = view.findViewById(R.id.btnLogin);
        snsLoginArea = view.findViewById(R.id.llsnsloginArea);
        snsLoginTitle = view.findViewById(R.id.txtsnslogin);
        idInput = view.findViewById(R.id.etID);
        passwordInput = view.findViewById(R.id.etPassword);
        autoLoginCheckBox = view.findViewById(R.id.cbAutoLogin);

        hangleWordText.setOnClickListener(clickListener);
        hangleWordIcon.setOnClickListener(clickListener);
        specialWordIcon.setOnClickListener(clickListener);
        specialWordText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        // Asks the input method to start the ID field in English mode.
        idInput.setPrivateImeOptions("defaultInputmode=english;");
        // Calls the override above, so the activity becomes touchListener before the next two
        // lines attach it; moved below them, those lines would attach null.
        setOnTouchListener((View.OnTouchListener) getContext());
        autoLoginCheckBox.setOnTouchListener(touchListener);
        loginButton.setOnTouchListener(touchListener);
    }


    /**
     * Shown when a checked auto-login box is tapped. Cancel only closes the dialog, and the box
     * stays checked because the activity consumed the touch. Confirm unchecks the box and saves
     * auto-login as off through the session manager from ApiClient.
     */
    public void showAutoLoginCancelDialog() {
        if (!((LoginActivity) context).isFinishing()) {
            AppUtils.getInstance().dismissDialog(dialog);
            dialog = AppUtils.getInstance().createConfirmDialog(context,
                    context.getString(R.string.autologin_cancel_question),
                    null,
                    context.getString(R.string.cancel),
                    context.getString(R.string.confirm),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            autoLoginCheckBox.setChecked(false);
                            autoLoginCheckBox.setClickable(true);
                            autoLoginCheckBox.setEnabled(true);
                            ApiClient.getSessionManager(context).setAutoLogin(false);
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void setPresenter(LoginPresenterContract presenter) {
        this.presenter = presenter;
        setupViews();
    }

    @Override
    public void switchKeyboard(String languageCode, int btnId) {
        // Only a null or Korean language code keeps the keyboard area, and any other code hides it
        // whatever btnId is. With btnId 0 nothing changes, which is how initialize calls this
        // method.
        if (languageCode == null || languageCode.equals(Locale.KOREA.getLanguage())) {
            if (btnId != 0) {
                // The Hangul text and icon toggle the Hangul image; any other nonzero ID toggles
                // the special-character image.
                if (btnId == R.id.txtHangleWord || btnId == R.id.ivhangleWord) {
                    if (isKeyboardShown) {
                        keyboardIcon.setVisibility(GONE);
                        isKeyboardShown = false;
                        hangleWordText.setTextColor(Color.parseColor("#adadad"));
                        hangleWordIcon.setImageResource(R.drawable.arrow_down);
                    } else {
                        // Both images share keyboardIcon, so opening one resets the other's flag
                        // and label. For example, with special characters shown, tapping the
                        // Hangul label sets isSpecialShown false, gives the special label the
                        // inactive color, swaps the image and sets isKeyboardShown true.
                        if (isSpecialShown) {
                            isSpecialShown = false;
                            specialWordText.setTextColor(Color.parseColor("#adadad"));
                            specialWordIcon.setImageResource(R.drawable.arrow_down);
                        }
                        keyboardIcon.setImageResource(R.drawable.keyboard_img);
                        keyboardIcon.setVisibility(VISIBLE);
                        isKeyboardShown = true;
                        hangleWordText.setTextColor(Color.parseColor("#424242"));
                        hangleWordIcon.setImageResource(R.drawable.arrow_up_ov);
                    }

                } else {
                    // Tapping the special trigger while its image is shown hides the image and
                    // restores the inactive color.
                    if (isSpecialShown) {
                        keyboardIcon.setVisibility(GONE);
                        isSpecialShown = false;
                        specialWordText.setTextColor(Color.parseColor("#adadad"));
                        specialWordIcon.setImageResource(R.drawable.arrow_down);

                    } else {
                        if (isKeyboardShown) {
                            isKeyboardShown = false;
                            hangleWordText.setTextColor(Color.parseColor("#adadad"));
                            hangleWordIcon.setImageResource(R.drawable.arrow_down);
                        }
                        keyboardIcon.setImageResource(R.drawable.special_text);
                        keyboardIcon.setVisibility(VISIBLE);
                        isSpecialShown = true;
                        specialWordText.setTextColor(Color.parseColor("#424242"));
                        specialWordIcon.setImageResource(R.drawable.arrow_up_ov);

                    }
                }
            }

        } else {
            findViewById(R.id.rlKeyboardArea).setVisibility(GONE);

            // 한글이 아닐때 키보드 영역 숨김
        }
    }

    /**
     * Shows the error code's message unless the activity is finishing. Confirming logs out through
     * the presenter and then turns auto-login back on if the checkbox is still checked, so the
     * saved setting follows the box after logout.
     */
    public void showError(CommonErrorCode commonErrorCode) {
        if (!((LoginActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog(dialog);
            dialog = AppUtils.getInstance().createAlertDialog(getContext(), commonErrorCode.getMessage(), getContext().getString(R.string.confirm), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.logout();
                    if (getCbAutoLogin().isChecked()) {
                        presenter.setAutoLogin(true);
                    }

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    static {
        new ResourceDecoder<File, Bitmap>() {
            @Nullable
            @Override
            public Resource<Bitmap> decode(@NonNull File source, int width, int height, @NonNull Options options) {
                final Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
                return new Resource<Bitmap>() {
                    @Override
                    public void recycle() {
                        bitmap.recycle();
                    }

                    @Override
                    public int getSize() {
                        return bitmap.getByteCount();
                    }

                    @NonNull
                    @Override
                    public Class<Bitmap> getResourceClass() {
                        return (Class<Bitmap>) bitmap.getClass();
                    }

                    @Override
                    public Bitmap get() {
                        return bitmap;
                    }
                };
            }

            @Override
            public boolean handles(@NonNull File source, @NonNull Options options) {
                return false;
            }
        };
    }
}
