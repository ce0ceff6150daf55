package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.R;
import app.api.ApiClient;
import app.session.SessionManager;
import app.shop.core.bottombar.BottomMenuIcons;

/**
 * The main screen's bottom toolbar, built from the session's bottom-menu type: a style theme
 * (BottomMenuIcons) or the shop's own BottomMenuItem list. Each button is a LinearLayout whose
 * first child is its icon, tagged with its menu code (LINK and RECENTLY_VIEWED_ITEMS carry their
 * index in the item list); clicks go to the activity when it is a View.OnClickListener.
 */
public class BottomBar extends LinearLayout {

    public BottomBar(Context context, int themeIndex) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.bottom_toolbar_height)));
        SessionManager session = ApiClient.getSessionManager(context);

        if ("style".equals(session.getBottomMenuType())) {
            BottomMenuIcons.Theme theme = BottomMenuIcons.getThemes()[themeIndex];
            setBackgroundColor(theme.getBackgroundColor());
            for (String menu : BottomMenuIcons.STYLE_MENUS) {
                ImageView icon = addMenu(menu);
                icon.setImageResource(theme.getIcon(menu));
                icon.setColorFilter(theme.getIconColor());
            }
        } else {
            try {
                setBackgroundColor(Color.parseColor(session.getCustomBackground()));
            } catch (Exception ignore) {
            }
            ArrayList<BottomMenuItem> items = session.getBottomMenuItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                BottomMenuItem item = items.get(i);
                if (!item.isDisplay()) {
                    continue;
                }
                String menu = item.getLinkCode();
                if (menu.equals("LINK") || menu.equals("RECENTLY_VIEWED_ITEMS")) {
                    menu += i;
                }
                Glide.with(context).load(item.getImageUrl()).into(addMenu(menu));
            }
        }
    }

    private ImageView addMenu(String tag) {
        LinearLayout menu = new LinearLayout(getContext());
        menu.setGravity(Gravity.CENTER);
        menu.setTag(tag);
        menu.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (getContext() instanceof View.OnClickListener) {
            menu.setOnClickListener((View.OnClickListener) getContext());
        }
        ImageView icon = new ImageView(getContext());
        menu.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(menu);
        return icon;
    }

    /** The button whose tag starts with the given menu code, or null. */
    public LinearLayout getMenuLayout(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((String) getChildAt(i).getTag()).startsWith(tag)) {
                return (LinearLayout) getChildAt(i);
            }
        }
        return null;
    }

    /** The index in the session's item list that the button of this menu code carries, or -1. */
    public int getMenuIndex(String tag) {
        LinearLayout menu = getMenuLayout(tag);
        if (menu == null || ((String) menu.getTag()).length() == tag.length()) {
            return -1;
        }
        return Integer.parseInt(((String) menu.getTag()).substring(tag.length()));
    }
}
