/*
 * Describes one button of the shop's own bottom menu. BottomBar goes through the session's list in
 * list order and skips items whose display flag is false. It loads imageUrl as the icon and tags
 * the button with linkCode, adding the list index for LINK and RECENTLY_VIEWED_ITEMS.
 */
package app.menu;

/**
 * One item of the custom bottom menu (tab_menu "menus" of the app settings).
 */
public class BottomMenuItem {
    private String linkCode;
    /**
     * BottomBar lays buttons out in list order and never reads this value.
     */
    private int sortOrder;
    private boolean display;
    private String title;
    private String imageUrl;
    private String url;
    private String selectedTitle;
    private String selectedImageUrl;
    private String selectedUrl;

    /**
     * The plain title, image and URL come first, then the selected-state versions of the same
     * three.
     */
    public BottomMenuItem(String linkCode, int sortOrder, boolean display, String title, String imageUrl, String url,
                          String selectedTitle, String selectedImageUrl, String selectedUrl) {
        this.linkCode = linkCode;
        this.sortOrder = sortOrder;
        this.display = display;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
        this.selectedTitle = selectedTitle;
        this.selectedImageUrl = selectedImageUrl;
        this.selectedUrl = selectedUrl;
    }

    /**
     * BottomBar calls equals on this value for every displayed item, so it must not be null there.
     */
    public String getLinkCode() {
        return linkCode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isDisplay() {
        return display;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSelectedTitle() {
        return selectedTitle;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }
}
