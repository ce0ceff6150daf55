/*
 * Checks login-related server answers and reports them through callbacks. onTokenReceived and
 * onSessionReceived accept any value longer than ten characters and report 401 otherwise.
 * handleLogin parses a JSON login answer and copies its fields into a LoginResult for the six
 * accepted return codes. Any other code becomes an error carrying the server's message and code.
 */
package app.net.response;

import android.util.Log;

import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.R;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends ResponseHandler{
    /**
     * The callback must be non-null and receives the token itself; e.g. an 11-character value
     * passes, while a 10-character one is answered with HTTP_UNAUTHORIZED. Always returns true.
     */
    public boolean onTokenReceived(String token, ServerApi.ResultCallback callback) {
        if (token != null && token.length() > 10) {
            callback.onSuccess(token);
        } else {
            CommonErrorCode errorCode = new CommonErrorCode();
            errorCode.setCode(HttpURLConnection.HTTP_UNAUTHORIZED);
            callback.onError(errorCode);
        }
        return true;
    }

    /**
     * Same length rule and 401 answer as onTokenReceived.
     */
    public boolean onSessionReceived(String token, ServerApi.ResultCallback callback) {
        if (token != null && token.length() > 10) {
            callback.onSuccess(token);
        } else {
            CommonErrorCode errorCode = new CommonErrorCode();
            errorCode.setCode(HttpURLConnection.HTTP_UNAUTHORIZED);
            callback.onError(errorCode);
        }
        return true;
    }

    public boolean handleLogin(String dataString, ServerApi.JsonResultCallback resultCallback) {


        // A text of ten characters or fewer counts as no answer at all and gets code 10000 with
        // the generic server-error message.
        if (dataString == null || dataString.length() <= 10) {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataString);
            Log.d("Login : ", jsonObject.optString("rtn_code"));
            // Success means rtn_code is one of 1100 to 1105, compared as strings. "1106" takes the
            // error branch, and so does a missing code, because optString yields "". A missing
            // code then fails getString below and ends as the generic 10000 error.
            if (jsonObject.optString("rtn_code").equals(String.valueOf(1100))
                    || jsonObject.optString("rtn_code").equals(String.valueOf(1101))
                    || jsonObject.optString("rtn_code").equals(String.valueOf(1102))
                    || jsonObject.optString("rtn_code").equals(String.valueOf(1103))
                    || jsonObject.optString("rtn_code").equals(String.valueOf(1105))
                    || jsonObject.optString("rtn_code").equals(String.valueOf(1104))) {
                ShopSettingsModel.LoginResult result = new ShopSettingsModel.LoginResult();
                if (resultCallback != null) {
                    // Every field is read with optString, so absent keys are stored as empty
                    // strings rather than failing.
                    result.put("rtn_code", jsonObject.optString("rtn_code"));
                    result.put("rtn_msg", jsonObject.optString("rtn_msg"));
                    result.put("rtn_url", jsonObject.optString("rtn_url"));
                    result.put("type", jsonObject.optString("type"));
                    result.put("PHPSESSID", jsonObject.optString("PHPSESSID"));
                    result.put("PHPSESSVERIFY", jsonObject.optString("PHPSESSVERIFY"));
                    result.put("cafe_user_name", jsonObject.optString("cafe_user_name"));
                    result.put("is_sde", jsonObject.optString("is_sde"));
                    result.put("is_cache", jsonObject.optString("is_cache"));
                    result.put("group_no", jsonObject.optString("group_no"));
                    result.put("provider", jsonObject.optString("provider"));
                    result.put("benefit_mileage", jsonObject.optString("benefit_mileage"));
                    // action_event is optional: when it is missing or not an array, the
                    // JSONException is dropped and no push links are set; an empty array also sets
                    // none.
                    try {
                        JSONArray actionEvent = jsonObject.getJSONArray("action_event");
                        if (actionEvent != null && actionEvent.length() > 0) {
                            ArrayList<ShopSettingsModel.LoginResult.PushLink> pushLinks = new ArrayList<>();
                            for (int i = 0; i < actionEvent.length(); i++) {
                                JSONObject pushLink = (JSONObject) actionEvent.get(i);
                                String rtn_msg = pushLink.optString("rtn_msg");
                                String rtn_url = pushLink.optString("rtn_url");

                                // PushLink is an inner class of LoginResult, so each link is
                                // created through the result instance.
                                ShopSettingsModel.LoginResult.PushLink pushLinkItem = result.new PushLink(rtn_msg, rtn_url);
                                pushLinks.add(pushLinkItem);
                            }
                            result.setPushLinks(pushLinks);
                        }
                    } catch (JSONException je) {

                    }
                    resultCallback.onSuccess(result, null);
                }
            } else {
                String code = jsonObject.getString("rtn_code");
                String message = jsonObject.getString("rtn_msg");
                // The message ends with the localized error-code label and the code, e.g. "Denied"
                // with code 2001 becomes "Denied[<label>:2001]".
                message = message + "["+ Cafe24SharedManager.getContext().getString(R.string.errorcode ) + ":" +code+ "]";
                // The numeric code is HTTP_OK and the server's rtn_code goes in as the code text,
                // unlike the 10000 errors sent elsewhere in this method.
                sendErrorWithMessage(HttpURLConnection.HTTP_OK, code, message, resultCallback);
                return false;
            }
        } catch (JSONException e) {
            sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
        }
        return true;
    }
}
