/*
 * Supplies the look of the style-themed bottom bar: a fixed table of colour pairs, and a Theme
 * that maps each STYLE_MENUS name to a platform drawable. The colours are parsed once, when THEMES
 * is built, so every Theme later returns ready ints.
 */
package app.shop.core.bottombar;

import android.graphics.Color;

/**
 * The bottom bar's style themes (one per app.menu.TapMenu code): bar and icon colours and the
 * icon of each button; the refresh button shows the loading icon while a page loads.
 */
public class BottomMenuIcons {

    /** The buttons of a style-themed bar, left to right. */
    public static final String[] STYLE_MENUS = {"PREVIOUS", "NEXT", "HOME", "REFRESH", "SHARE", "SETTINGS"};

    private static BottomMenuIcons instance;

    /**
     * Each entry is (background, icon). Index 1, for example, gives a #222222 bar with #FFFFFF
     * icons.
     */
    private static final Theme[] THEMES = {
            new Theme("#FFFFFF", "#333333"),
            new Theme("#222222", "#FFFFFF"),
            new Theme("#F5F5F5", "#777777"),
            new Theme("#1E3A5F", "#FFFFFF"),
            new Theme("#FFF4E5", "#C0591B"),
            new Theme("#000000", "#D4AF37"),
    };

    /**
     * Created on the first call. The instance itself holds no state, since all the data is static.
     */
    public static BottomMenuIcons getInstance() {
        if (instance == null) {
            instance = new BottomMenuIcons();
        }
        return instance;
    }

    /**
     * This returns the array itself, not a copy, so writing into it changes the themes every later
     * caller sees.
     */
    public static Theme[] getThemes() {
        return THEMES;
    }

    public static class Theme {
        private final int backgroundColor;
        private final int iconColor;

        Theme(String backgroundColor, String iconColor) {
            this.backgroundColor = Color.parseColor(backgroundColor);
            this.iconColor = Color.parseColor(iconColor);
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getLoadingIcon() {
            return android.R.drawable.ic_menu_close_clear_cancel;
        }

        public int getIdleIcon() {
            return android.R.drawable.ic_menu_rotate;
        }

        /**
         * Any name not listed here, SETTINGS included, falls to the preferences icon. A null name
         * throws NullPointerException from the string switch.
         */
        public int getIcon(String menu) {
            switch (menu) {
                case "PREVIOUS":
                    return android.R.drawable.ic_media_previous;
                case "NEXT":
                    return android.R.drawable.ic_media_next;
                case "HOME":
                    return android.R.drawable.ic_menu_myplaces;
                case "REFRESH":
                    // REFRESH maps to the idle icon, so the bar must swap in getLoadingIcon itself
                    // while a page loads.
                    return getIdleIcon();
                case "SHARE":
                    return android.R.drawable.ic_menu_share;
                default:
                    return android.R.drawable.ic_menu_preferences;
            }
        }
    }
}
