/*
 * Builds a MainConfigResult from a main configuration response with four sections: coupon_box,
 * link_menu, cs_center and login_settings. Where the live text or one of its sections is missing
 * or invalid, it uses a failover response text. handleMainConfig picks the text and parses both
 * "data" objects, then runs the four section parsers in turn on the same live object. Each parser
 * fills the result, retries once on the failover section when it can, and otherwise writes a
 * disabled default section. handleFailure chooses between a pass on the failover text alone and a
 * generic 10000 error.
 */
package app.net.response;

import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.R;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainConfigHandler extends ResponseHandler {

    /**
     * Returns true only after a success callback or when the callback is null; every other ending
     * returns false.
     */
    public boolean handleMainConfig(String data, String failoverData, ServerApi.JsonResultCallback resultCallback) {
        boolean isUnAvailable = false;
        if (!AppUtils.getInstance().isNotEmpty(data)) {
            isUnAvailable = true;
            if (AppUtils.getInstance().isNotEmpty(failoverData)) {
                data = failoverData;
            } else {
                sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
                return false;
            }
        }
        JSONObject jsonObject = null;
        JSONObject result_failover = null;
        try {
            JSONObject resultObject = new JSONObject(data);
            jsonObject = resultObject.getJSONObject("data");
        } catch (Exception e) {
            // The unparsable text is cached before the failover decision is made.
            AppUtils.getInstance().saveCache(data);
            handleFailure(failoverData, isUnAvailable, resultCallback, jsonObject);
            return false;
        }
        // A null or unparsable failover text leaves result_failover null, which turns off every
        // parser's retry.
        try {
            JSONObject fbObject = new JSONObject(failoverData);
            result_failover = fbObject.getJSONObject("data");
        } catch (Exception e) {

        }

        if (resultCallback == null) {
            return true;
        }
        try {
            ShopSettingsModel.MainConfigResult result = new ShopSettingsModel.MainConfigResult();
            // Each parser sits in its own try, so an exception that escapes one still lets the
            // later sections run. A link menu item that is not a JSON object is one such
            // exception.
            try{
                jsonObject = parseCouponBox(jsonObject, result_failover, result, isUnAvailable);
            } catch (Exception e) {

            }
            try{
                jsonObject = parseLinkMenu(jsonObject, result_failover, result, isUnAvailable);
            }catch (Exception e) {

            }
            try{
                jsonObject = parseCsCenter(jsonObject, result_failover, result, isUnAvailable);
            } catch (Exception e) {

            }
            try {
                jsonObject = parseLoginSettings(jsonObject, result_failover, result, isUnAvailable);
            }catch (Exception e) {

            }
            // The callback gets the live object, now carrying whatever section each parser settled
            // on, wrapped as {"data": ...}.
            resultCallback.onSuccess(result, wrapData(jsonObject));
            return true;
        } catch (Exception e) {

        }
        // Reached only when something outside the four guarded calls throws, such as the callback
        // itself.
        AppUtils.getInstance().saveCache(data);
        handleFailure(failoverData, isUnAvailable, resultCallback, jsonObject);
        return false;
    }

    /**
     * Records coupon_box.is_used as "T" or "F" under "coupon_is_used" and writes that section into
     * the live object, reading it from the live or failover object as isUnAvailable says. The
     * retry's return value can be dropped because data and the retry both refer to resultObject,
     * which the retry changes in place. With no failover left, the result gets "F" and the section
     * becomes {"is_used": false}.
     */
    private JSONObject parseCouponBox(JSONObject resultObject, JSONObject failoverObject, ShopSettingsModel.MainConfigResult result, boolean isUnAvailable) {
        JSONObject data = resultObject;
        try {
            JSONObject couponBox = null;
            if (!isUnAvailable) {
                couponBox = resultObject.getJSONObject("coupon_box");
            } else {
                couponBox = failoverObject.getJSONObject("coupon_box");
            }
            // optBoolean treats a missing "is_used" as false instead of failing; only a missing or
            // non-object coupon_box section starts the fallback.
            String is_used = couponBox.optBoolean("is_used", false) ? "T" : "F";
            result.put("coupon_is_used", is_used);
            data = resultObject.put("coupon_box", couponBox);
        } catch (JSONException je) {
            if (!isUnAvailable && failoverObject != null) {
                isUnAvailable = true;
                parseCouponBox(resultObject, failoverObject, result, isUnAvailable);
            } else {
                result.put("coupon_is_used", "F");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_used", false);
                    resultObject.put("coupon_box", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * When link_menu.is_used is true, every item needs a non-empty name and url or the whole
     * section is rejected. E.g. one item with "name": "" drops the menu and falls back to the
     * failover section, or to an empty item list with {"is_used": false}.
     */
    private JSONObject parseLinkMenu(JSONObject resultObject, JSONObject failoverObject, ShopSettingsModel.MainConfigResult result, boolean isUnAvailable) {
        JSONObject data = resultObject;
        try {
            JSONObject linkMenu = null;
            if (!isUnAvailable) {
                linkMenu = resultObject.getJSONObject("link_menu");
            } else {
                linkMenu = failoverObject.getJSONObject("link_menu");
            }
            // parse menu info
            if (linkMenu.optBoolean("is_used", false)) {
                JSONArray parseMenuItems = linkMenu.getJSONArray("link_menu_items");
                ArrayList<ShopSettingsModel.LinkMenuItem> menuItems = new ArrayList<>();
                for (int i = 0; i < parseMenuItems.length(); i++) {
                    String name = ((JSONObject) parseMenuItems.get(i)).optString("name");
                    String url = ((JSONObject) parseMenuItems.get(i)).getString("url");

                    if (AppUtils.getInstance().isEmpty(name)
                            || AppUtils.getInstance().isEmpty(url)) {
                        throw new JSONException("Json Exception");
                    }
                    ShopSettingsModel.LinkMenuItem menuItem = new ShopSettingsModel.LinkMenuItem(name, url);
                    menuItems.add(menuItem);

                }
                // Items are set only after all of them pass, so a rejected section never leaves a
                // partial list.
                result.setLinkMenuItems(menuItems);
            }
            // parse title info
            result.put("title", linkMenu.optString("title", Cafe24SharedManager.getContext().getResources().getString(R.string.favorite)));

            data = resultObject.put("link_menu", linkMenu);
        } catch (JSONException je) {
            if (!isUnAvailable && failoverObject != null) {
                isUnAvailable = true;
                parseLinkMenu(resultObject, failoverObject, result, isUnAvailable);
            } else {
                result.setLinkMenuItems(new ArrayList<ShopSettingsModel.LinkMenuItem>());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_used", false);
                    resultObject.put("link_menu", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Enabled with an empty phone counts as invalid. The default written on total failure sets
     * is_used false.
     */
    private JSONObject parseCsCenter(JSONObject resultObject, JSONObject failoverObject, ShopSettingsModel.MainConfigResult result, boolean isUnAvailable) {
        JSONObject data = resultObject;
        try {
            JSONObject csCenter = null;
            if (!isUnAvailable) {
                csCenter = resultObject.getJSONObject("cs_center");
            } else {
                csCenter = failoverObject.getJSONObject("cs_center");
            }
            // Only an enabled section puts its phone number under "cs_center" in the result;
            // disabled or failed sections add nothing there.
            String is_used = csCenter.optBoolean("is_used", false) ? "T" : "F";
            if (is_used.equals("T")) { // 헬프센터 사용
                String phoneNumber = csCenter.getString("phone");
                if (AppUtils.getInstance().isEmpty(phoneNumber)) {
                    throw new JSONException("Json Exception");
                }
                result.put("cs_center", phoneNumber);
            }
            data = resultObject.put("cs_center", csCenter);
        } catch (JSONException je) {
            if (!isUnAvailable && failoverObject != null) {
                // The retry passes true directly, so it reads the failover section and cannot
                // retry again.
                parseCsCenter(resultObject, failoverObject, result, true);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_used", false);
                    resultObject.put("cs_center", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;

    }

    /**
     * When login_settings.signup_button.is_used is true and the URL is non-empty, puts the sign-up
     * page URL under "signup_button" in the result. A missing signup_button object or an empty URL
     * counts as invalid and starts the fallback.
     */
    private JSONObject parseLoginSettings(JSONObject resultObject, JSONObject failoverObject, ShopSettingsModel.MainConfigResult result, boolean isUnAvailable) {
        JSONObject data = resultObject;
        try {
            JSONObject loginSettings = null;
            if (!isUnAvailable) {
                loginSettings = resultObject.getJSONObject("login_settings");
            } else {
                loginSettings = failoverObject.getJSONObject("login_settings");
            }

            if (loginSettings == null) {
                return resultObject;
            }
            JSONObject signupButton = loginSettings.getJSONObject("signup_button");
            String is_used = signupButton.optBoolean("is_used", false) ? "T" : "F";
            if (is_used.equals("T")) {
                String signUpPage = signupButton.getString("url");
                if (AppUtils.getInstance().isEmpty(signUpPage)) {
                    throw new JSONException("Json Exception");
                }
                result.put("signup_button", signUpPage);
            }
            data = resultObject.put("login_settings", loginSettings);
        } catch (JSONException je) {
            if (!isUnAvailable && failoverObject != null) {
                parseLoginSettings(resultObject, failoverObject, result, true);
            } else {
                // The default keeps the expected shape, a signup_button with is_used false and an
                // empty url, and adds nothing to the result.
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("is_used", false);
                    jsonObject1.put("url", "");
                    jsonObject.put("signup_button", jsonObject1);
                    resultObject.put("login_settings", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;

    }

    /**
     * Makes one pass on the failover text while the live text was in use, otherwise reports code
     * 10000. The second pass runs with isUnAvailable set, so if it fails again it ends here in the
     * error branch. Always returns false.
     */
    public boolean handleFailure(String data, boolean isUnAvailable, ServerApi.JsonResultCallback resultCallback, JSONObject jsonObject) {
        if (!isUnAvailable && AppUtils.getInstance().isNotEmpty(data)) {
            handleMainConfig(null, data, resultCallback);
        } else {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
        }
        return false;
    }

}
