/*
 * Checks a benefit mileage response and, for a logged-in session, passes the returned mileage to
 * the session before reporting success with an empty MileageResult. A "code" other than "0000"
 * becomes an error carrying the server's numeric code and message.
 */
package app.net.response;

import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.R;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MileageHandler extends ResponseHandler {

    public boolean handleBenefitMileage(String data, ServerApi.JsonResultCallback resultCallback) {
        if (!AppUtils.getInstance().hasText(data)) {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject response = jsonObject.getJSONObject("response");
            ShopSettingsModel.MileageResult result = new ShopSettingsModel.MileageResult();
            // equals on the raw value matches only the string "0000"; a numeric JSON code such as
            // 0 takes the error branch.
            Object objCode = response.get("code");
            // 정상일 경우
            if (objCode.equals("0000")) {
                // The mileage is applied only when a callback is given; missing result or
                // benefit_mileage fields are ignored and success is still reported.
                if (resultCallback != null) {
                    if(session.isLoggedIn()){
                        try {
                            JSONObject jsonResult = response.getJSONObject("result");
                            String mileage = jsonResult.getString("benefit_mileage");
                            if(mileage != null && mileage.length() > 0) {
                                session.applyBenefitMileage(mileage);
                            }
                        } catch(JSONException je) {

                        }
                    }
                    resultCallback.onSuccess(result, null);
                }
            } else {
                // 에러발생일 경우 에러 메시지 전달
                try{
                    // A non-numeric code such as "E01" gives 9999 with the network error message;
                    // a missing message throws JSONException and ends as 10000.
                    int code = Integer.parseInt(response.getString("code"));
                    String message = response.getString("message");
                    sendError(code, message, resultCallback);
                }catch(NumberFormatException ne){
                    sendError(9999, Cafe24SharedManager.getContext().getString(R.string.common_network_error), resultCallback);
                }
            }
        } catch (JSONException e) {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.common_network_error), resultCallback);
        }

        return true;
    }

}
