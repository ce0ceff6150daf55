/*
 * Builds a title-less dialog from popup_dialog and loads the session's popup image into
 * ivPopupImage with Glide. No click handlers are set in the constructor, so the caller must call
 * setOnButtonClickListeners after constructing it, or the buttons and the image do nothing.
 */
package app.shop.core.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.R;
import app.api.ApiClient;
import app.popup.PopupInfo;

/**
 * The shop's image popup (the session's PopupInfo): the image opens its link, and the buttons
 * "not today" and close.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);
        setCancelable(cancelable);
        PopupInfo popupInfo = ApiClient.getSessionManager(context).getPopupInfo();
        // When the session has no PopupInfo, the image view keeps whatever the layout gives it.
        if (popupInfo != null) {
            Glide.with(context).load(popupInfo.getPopupImage()).into((ImageView) findViewById(R.id.ivPopupImage));
        }
    }

    /**
     * Each listener replaces the view's earlier one, and passing null clears it.
     */
    public void setOnButtonClickListeners(View.OnClickListener notTodayListener, View.OnClickListener closeListener,
                                          View.OnClickListener linkListener) {
        findViewById(R.id.txtPopupNotToday).setOnClickListener(notTodayListener);
        findViewById(R.id.txtPopupClose).setOnClickListener(closeListener);
        findViewById(R.id.ivPopupImage).setOnClickListener(linkListener);
    }
}
