package app.shop.core.popup;

import android.content.Context;
import android.widget.RelativeLayout;

import app.R;
import app.api.ApiClient;

/**
 * The first-run notice of the app's access permissions, laid over the intro; its confirm button
 * is txtConfirmBtn. close() marks it shown, so it comes once.
 */
public class NoticeView extends RelativeLayout {

    public NoticeView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x99000000);
        inflate(context, R.layout.notice_view, this);
    }

    public void close() {
        ApiClient.getSessionManager(getContext()).setFirstPermissionPopup(false);
    }
}
