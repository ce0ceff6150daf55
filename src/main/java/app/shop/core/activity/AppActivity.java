package app.shop.core.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.R;

/**
 * Base of every screen: an AppCompat activity with the title bar helper the screens' views call.
 */
public abstract class AppActivity extends AppCompatActivity {

    /**
     * Fills the title bar inside the given layout: the title text, which of the left and right
     * buttons show, and the listener both buttons go to.
     */
    public void setupActionBar(View layout, String title, boolean showLeft, boolean showRight, View.OnClickListener listener) {
        ((TextView) layout.findViewById(R.id.txtTitle)).setText(title);
        View left = layout.findViewById(R.id.ivLeftBtn);
        View right = layout.findViewById(R.id.ivRightBtn);
        left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        right.setVisibility(showRight ? View.VISIBLE : View.GONE);
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);
    }
}
