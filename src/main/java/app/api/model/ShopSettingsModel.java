/*
 * Result types the response handlers fill and the ServerApi callbacks receive. The four results
 * that extend HashMap keep their lists, sets and popup in separate fields; these stay null until a
 * handler sets them, and getters return the stored reference, not a copy. LinkMenuItem and
 * SnsLoginInfo are fixed once built.
 */
package app.api.model;

import app.data.Coupon;
import app.menu.BottomMenuItem;
import app.popup.PopupInfo;

import com.garnotra.ec.multishop.model.ShopInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Results the response handlers build from the server's answers. Plain values are kept in the
 * map under the server's keys; lists and sets have their own fields.
 */
public class ShopSettingsModel {

    // App settings from the start-device request (ShopSettingsParser), applied to the session.
    public static class MileageResult extends HashMap<String, String> {
        /**
         * Null unless the settings parser sets it.
         */
        private ArrayList<ShopInfo> shopList;
        private ArrayList<BottomMenuItem> bottomMenuItems;
        /**
         * A Set, so a repeated value is kept only once.
         */
        private Set<String> benefitMileage;
        private PopupInfo popup;

        public ArrayList<ShopInfo> getShopList() {
            return shopList;
        }

        public void setShopList(ArrayList<ShopInfo> shopList) {
            this.shopList = shopList;
        }

        public ArrayList<BottomMenuItem> getBottomMenuItems() {
            return bottomMenuItems;
        }

        public void setBottomMenuItems(ArrayList<BottomMenuItem> bottomMenuItems) {
            this.bottomMenuItems = bottomMenuItems;
        }

        public Set<String> getBenefitMileage() {
            return benefitMileage;
        }

        public void setBenefitMileage(Set<String> benefitMileage) {
            this.benefitMileage = benefitMileage;
        }

        public PopupInfo getPopup() {
            return popup;
        }

        public void setPopup(PopupInfo popup) {
            this.popup = popup;
        }
    }

    /**
     * Result of loginWithAuthSsl; pushLinks is null until set.
     */
    public static class LoginResult extends HashMap<String, String> {
        private ArrayList<PushLink> pushLinks;

        public ArrayList<PushLink> getPushLinks() {
            return pushLinks;
        }

        public void setPushLinks(ArrayList<PushLink> pushLinks) {
            this.pushLinks = pushLinks;
        }

        // A message shown after login, with the link it leads to.
        public class PushLink implements Serializable {
            private String message;
            private String link;

            public PushLink(String message, String link) {
                this.message = message;
                this.link = link;
            }

            public String getMessage() {
                return message;
            }

            public String getLink() {
                return link;
            }
        }
    }

    /**
     * Result of requestCouponBox; the coupon list is null until the handler sets it.
     */
    public static class CouponBoxResult extends HashMap<String, String> {
        private ArrayList<Coupon> coupons;

        public ArrayList<Coupon> getCoupons() {
            return coupons;
        }

        public void setCoupons(ArrayList<Coupon> coupons) {
            this.coupons = coupons;
        }
    }

    /**
     * Result of requestMainConfig; linkMenuItems is null until set.
     */
    public static class MainConfigResult extends HashMap<String, String> {
        private ArrayList<LinkMenuItem> linkMenuItems;

        public ArrayList<LinkMenuItem> getLinkMenuItems() {
            return linkMenuItems;
        }

        public void setLinkMenuItems(ArrayList<LinkMenuItem> linkMenuItems) {
            this.linkMenuItems = linkMenuItems;
        }
    }

    /**
     * A title and the URL it opens, both fixed at construction.
     */
    public static class LinkMenuItem {
        private String title;
        private String url;

        public LinkMenuItem(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One entry of getSnsLoginList; each field comes from optString, so a field missing from the
     * JSON is an empty string, never null.
     */
    public static class SnsLoginInfo {
        private String type;
        private String name;
        private String loginUrl;
        private String iconUrl;
        private String textColor;
        private String syncKey;

        /**
         * Arguments follow the JSON keys type, name, login_url, icon_url, text_color and sync_key,
         * in that order.
         */
        public SnsLoginInfo(String type, String name, String loginUrl, String iconUrl, String textColor, String syncKey) {
            this.type = type;
            this.name = name;
            this.loginUrl = loginUrl;
            this.iconUrl = iconUrl;
            this.textColor = textColor;
            this.syncKey = syncKey;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getLoginUrl() {
            return loginUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getSyncKey() {
            return syncKey;
        }
    }
}
