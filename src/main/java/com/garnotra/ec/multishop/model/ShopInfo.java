/*
 * Holds one shop's settings without checking or deriving anything. Values are filled through
 * setters named after the settings fields. Several getters use other names: getShopNumber reads
 * shopNo, isMaster reads isDefault, getCurrency reads currencyCode, getCountryCode reads flagCode,
 * getDomain reads primaryDomain and isShopProtocol reads useRedirectHttps. Text fields stay null
 * and flags stay false until they are set.
 */
package com.garnotra.ec.multishop.model;

/**
 * One shop of the multi-shop list (app settings "multi_shop").
 */
public class ShopInfo {
    private String shopNo;
    private boolean isDefault;
    private String shopName;
    private String languageCode;
    private String languageName;
    private String currencyCode;
    // The country part of the flag code, e.g. "KR".
    private String flagCode;
    private String baseDomain;
    private String primaryDomain;
    private String timezoneName;
    private boolean useRedirectHttps;

    public String getShopNumber() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    /**
     * True only for the shop whose isDefault flag was set.
     */
    public boolean isMaster() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getCurrency() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Returns flagCode exactly as it was set, for example "KR", with no conversion.
     */
    public String getCountryCode() {
        return flagCode;
    }

    public void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Returns the primary domain; baseDomain has no getter here.
     */
    public String getDomain() {
        return primaryDomain;
    }

    public void setPrimaryDomain(String primaryDomain) {
        this.primaryDomain = primaryDomain;
    }

    public void setTimezoneName(String timezoneName) {
        this.timezoneName = timezoneName;
    }

    public boolean isShopProtocol() {
        return useRedirectHttps;
    }

    public void setUseRedirectHttps(boolean useRedirectHttps) {
        this.useRedirectHttps = useRedirectHttps;
    }
}
