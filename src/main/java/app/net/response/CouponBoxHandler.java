/*
 * Turns a coupon box response into Coupon objects for a JsonResultCallback, using a second
 * failover response text when the live text is empty, unparsable or holds an invalid coupon.
 * handleCouponBox chooses the text and parses both texts' "data" objects. parseCoupons reads the
 * items from the source that isUnAvailable selects and copies them into the live object.
 * handleFailure either runs one more pass on the failover text alone or reports a generic error
 * with code 10000.
 */
package app.net.response;

import app.api.ServerApi;
import app.data.Coupon;
import app.api.model.ShopSettingsModel;
import app.R;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponBoxHandler extends ResponseHandler {

    /**
     * Returns false only when both texts are empty; other paths return true even when they end in
     * an error callback. With a null callback nothing beyond the two "data" objects is parsed and
     * nothing is reported.
     */
    public boolean handleCouponBox(String data, String failoverData, ServerApi.JsonResultCallback resultCallback) {

        boolean isUnAvailable = false;
        if (!AppUtils.getInstance().isNotEmpty(data)) {
            // From here both data and failoverData hold the failover text, so fbObject below is
            // parsed from the same text.
            isUnAvailable = true;

            if (AppUtils.getInstance().isNotEmpty(failoverData)) {
                data = failoverData;
            } else {
                sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
                return false;
            }
        }

        JSONObject jsonObject = null;
        try {
            JSONObject dataObject = new JSONObject(data);
            jsonObject = dataObject.getJSONObject("data");
            JSONObject fbObject = null;
            // The failover text is optional: if it is null or unparsable, fbObject stays null and
            // parseCoupons has nothing to retry from.
            try {
                JSONObject fbDataObject = new JSONObject(failoverData);
                fbObject = fbDataObject.getJSONObject("data");
            } catch (Exception e) {

            }
            if (resultCallback != null) {
                ShopSettingsModel.CouponBoxResult result = new ShopSettingsModel.CouponBoxResult();
                jsonObject = parseCoupons(jsonObject, fbObject, result, isUnAvailable);
                resultCallback.onSuccess(result, wrapData(jsonObject));
            }
        } catch (Exception e) {
            // Catches what parseCoupons does not handle itself, such as a missing "data" object or
            // an item that is not a JSON object.
            handleFailure(failoverData, isUnAvailable, resultCallback, null);
        }

        return true;
    }

    /**
     * Builds one Coupon per item of "coupon_box_items" when "is_used" is true, taking both from
     * the live object or, with isUnAvailable, from the failover one. The returned object is always
     * resultObject, because put returns the object it changes, and the retry returns it too.
     */
    private JSONObject parseCoupons(JSONObject resultObject, JSONObject failoverObject, ShopSettingsModel.CouponBoxResult couponBoxResult, boolean isUnAvailable) {
        JSONObject data = resultObject;
        JSONArray coupon_box_items = null;
        try {
            boolean is_used = false;
            if (!isUnAvailable) {
                is_used = resultObject.getBoolean("is_used");
                if (is_used) {
                    coupon_box_items = resultObject.getJSONArray("coupon_box_items");
                }
            } else {
                is_used = failoverObject.getBoolean("is_used");
                if (is_used) {
                    coupon_box_items = failoverObject.getJSONArray("coupon_box_items");
                }
            }

            if (is_used) {
                ArrayList<Coupon> coupons = new ArrayList<>();
                for (int i = 0; i < coupon_box_items.length(); i++) {
                    JSONObject newCoupon = (JSONObject) coupon_box_items.get(i);
                    String couponNo = newCoupon.getString("coupon_no");
                    String couponName = newCoupon.getString("coupon_name");
                    String benefitValue = newCoupon.getString("benefit_value");
                    String period = newCoupon.getString("period");
                    String url = newCoupon.getString("url");
                    // One item with a missing or empty field rejects the whole list, e.g. "url":
                    // "" on the third item also drops the two valid items before it.
                    if (AppUtils.getInstance().isEmpty(couponNo)
                            || AppUtils.getInstance().isEmpty(couponName)
                            || AppUtils.getInstance().isEmpty(benefitValue)
                            || AppUtils.getInstance().isEmpty(period)
                            || AppUtils.getInstance().isEmpty(url)) {
                        couponBoxResult.clear();
                        throw new JSONException("Json Exception");
                    }
                    Coupon coupon;
                    coupon = new Coupon(couponNo, couponName, benefitValue, period, url);
                    coupons.add(coupon);
                }

                couponBoxResult.setCoupons(coupons);
                // When the failover items were used, this copies them into the live object, so the
                // wrapped data matches the coupons delivered.
                data = resultObject.put("coupon_box_items", coupon_box_items);
            }

        } catch (JSONException je) {
            // The retry's result is returned as it is; the rejected live items are not cached.
            if (!isUnAvailable && failoverObject != null) {
                couponBoxResult.clear();
                isUnAvailable = true;
                return parseCoupons(resultObject, failoverObject, couponBoxResult, isUnAvailable);
            } else {
                // No retry is possible here, so an {"is_used": false} object is stored under
                // "result" and the coupons stay cleared.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_used", false);
                    resultObject.put("result", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Caches the object only when the failover source was read and its item array is
        // non-empty.
        if (isUnAvailable && coupon_box_items != null && coupon_box_items.length() > 0) {
            AppUtils.getInstance().saveCache(data.toString());
        }
        return data;
    }

    /**
     * With the live text in use and a non-empty failover text, reruns handleCouponBox with a null
     * live text so that it switches to the failover text. That pass has isUnAvailable set, so it
     * cannot come back here for another retry. Always returns false.
     */
    public boolean handleFailure(String data, boolean isUnAvailable, ServerApi.JsonResultCallback resultCallback, JSONObject jsonObject) {
        if (!isUnAvailable && AppUtils.getInstance().isNotEmpty(data)) {
            handleCouponBox(null, data, resultCallback);
        } else {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
        }
        return false;
    }
}
