/*
 * Answers every call with an empty MileageResult and no JSON data, ignoring the given object;
 * nothing happens when the callback is null.
 */
package app.net.response;

import app.api.ServerApi;
import app.api.model.ShopSettingsModel;

import org.json.JSONObject;

public class EmptyResponseHandler extends ResponseHandler{

    public void handleEmptyResponse(JSONObject jsonObject, ServerApi.JsonResultCallback resultCallback) {
        ShopSettingsModel.MileageResult result = new ShopSettingsModel.MileageResult();
        if (resultCallback != null) {
            resultCallback.onSuccess(result, null);
        }
    }
}
