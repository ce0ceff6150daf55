/*
 * Holds one popup's settings as plain strings plus one link flag. Setters fill it, and the popup
 * screens read it. PopupDialog, for example, gets it from the session and loads its image. Nothing
 * here checks or converts a value, so nulls and raw strings pass through unchanged.
 */
package app.popup;

/**
 * The image or notice popup of the app settings, shown on the main screen.
 */
public class PopupInfo {
    private String popupNo;
    private String shopNo;
    private String popupType;
    private String popupStatus;
    /**
     * The begin and end times stay as the raw strings that were set; nothing in this class parses
     * or compares them.
     */
    private String beginDatetime;
    private String endDatetime;
    private String popupImage;
    /**
     * This flag is read through hasLink. It defaults to false, so a popup whose setUseLink is
     * never called reports no link, whatever linkType and linkUrl hold.
     */
    private boolean useLink;
    private String linkType;
    private String linkUrl;
    private String closeOptionType;
    private String popupTitle;
    private String noticeContent;
    private String displayCycleType;

    public String getPopupNo() {
        return popupNo;
    }

    public void setPopupNo(String popupNo) {
        this.popupNo = popupNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public String getPopupType() {
        return popupType;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public void setPopupStatus(String popupStatus) {
        this.popupStatus = popupStatus;
    }

    public void setBeginDatetime(String beginDatetime) {
        this.beginDatetime = beginDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getPopupImage() {
        return popupImage;
    }

    public void setPopupImage(String popupImage) {
        this.popupImage = popupImage;
    }

    public boolean hasLink() {
        return useLink;
    }

    public void setUseLink(boolean useLink) {
        this.useLink = useLink;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    // "DAY": a closed image popup stays hidden for a day.
    public String getCloseOptionType() {
        return closeOptionType;
    }

    public void setCloseOptionType(String closeOptionType) {
        this.closeOptionType = closeOptionType;
    }

    /**
     * The title getter and the content getter below return popupTitle and noticeContent under
     * shorter names than their setters use.
     */
    public String getTitle() {
        return popupTitle;
    }

    public void setPopupTitle(String popupTitle) {
        this.popupTitle = popupTitle;
    }

    public String getContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    // "ALWAYS": the notice is shown on every start.
    public String getDisplayCycleType() {
        return displayCycleType;
    }

    public void setDisplayCycleType(String displayCycleType) {
        this.displayCycleType = displayCycleType;
    }
}
