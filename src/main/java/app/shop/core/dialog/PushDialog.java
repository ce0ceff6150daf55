package app.shop.core.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.R;

/**
 * The app's dialog: an optional title, a message and one or two buttons. A button does not close
 * the dialog by itself; its listener does.
 */
public class PushDialog extends AppCompatDialog {

    public PushDialog(Context context, String title, String message, int gravity,
                      String leftText, String rightText,
                      View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push_dialog);
        setCancelable(false);
        bind(R.id.txtDialogTitle, title, null);
        bind(R.id.txtDialogMessage, message, null).setGravity(gravity);
        bind(R.id.txtDialogLeftBtn, leftText, leftListener);
        bind(R.id.txtDialogRightBtn, rightText, rightListener);
    }

    private TextView bind(int id, String text, View.OnClickListener listener) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
        return view;
    }
}
