/*
 * Turns a notification list response into PushBoxItem objects, falling back to a failover response
 * text when the live text is empty, unparsable, not a 200 answer, or holds an invalid item.
 * handleNotifications re-decodes and parses the text, checks the code, and passes both "result"
 * arrays to collectNotifications. That method validates every item and returns the array it
 * actually used. handleFailure either makes one pass on the failover text alone or reports the
 * server's code and message, falling back to code 10000.
 */
package app.net.response;

import app.api.ServerApi;
import app.api.ApiClient;
import app.data.PushBoxItem;
import app.R;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler extends ResponseHandler {

    /**
     * Returns false only when both texts are empty; with a null callback, a 200 answer returns
     * without reading the items.
     */
    public boolean handleNotifications(String data, String failoverData, ServerApi.JsonResultCallback resultCallback) {
        boolean isUnAvailable = false;
        if (!AppUtils.getInstance().hasText(data)) {
            isUnAvailable = true;
            if (AppUtils.getInstance().hasText(failoverData)) {
                data = failoverData;
            } else {
                sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
                return false;
            }
        }
        String decodedData;
        // Getting the bytes back as ISO-8859-1 and reading them as UTF-8 undoes text that was
        // decoded as Latin-1; the failover text is parsed below without this step.
        try {
            // re-decode the response text as UTF-8
            decodedData = new String(data.getBytes("8859_1"), "utf-8");
        } catch (Exception ee) {
            // Reached only if an encoding name is not supported; the text is cached and handed to
            // handleFailure.
            AppUtils.getInstance().saveCache(data);
            handleFailure(failoverData, isUnAvailable, resultCallback, null);
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(decodedData);

            JSONObject resultObject = jsonObject.getJSONObject("response");
            JSONObject failoverObject = null;
            if (failoverData != null) {
                try {
                    JSONObject fbJsonObject = new JSONObject(failoverData);
                    failoverObject = fbJsonObject.getJSONObject("response");
                } catch (Exception e) {

                }
            }

            String code = resultObject.optString("code");
            // The code is compared as text with "200"; anything else, e.g. "500", goes to
            // handleFailure with the parsed response so that its code and message can be reported.
            if (code.equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
                if (resultCallback != null) {
                    JSONArray responseArray = resultObject.getJSONArray("result");
                    // failoverArray is null when the failover text is missing, unparsable or lacks
                    // a "result" array.
                    JSONArray failoverArray = getJsonArray(failoverObject, "result");
                    ArrayList<PushBoxItem> pushBoxItems = new ArrayList<>();
                    responseArray = collectNotifications(responseArray, failoverArray, pushBoxItems, isUnAvailable);
                    resultCallback.onSuccess(pushBoxItems, wrapResult(responseArray));
                    return true;
                } else {
                    return true;
                }
            }else{
                handleFailure(failoverData, isUnAvailable,resultCallback, resultObject);
                return true;
            }
        } catch (Exception e) {
        }

        // Reached when parsing fails, when "result" is not an array, or when an item throws
        // something other than JSONException, such as an unparsable shop number.
        AppUtils.getInstance().saveCache(decodedData);
        handleFailure(failoverData, isUnAvailable, resultCallback, null);
        return true;
    }

    /**
     * Reads the failover array when isUnAvailable, otherwise the live one; a null or empty array
     * returns a new empty array and adds no items. Each item needs push_no, ins_timestamp,
     * member_group and message_contents, while is_silent is optional and defaults to false.
     */
    private JSONArray collectNotifications(JSONArray resultArray, JSONArray failoverArray, ArrayList<PushBoxItem> pushBoxItems, boolean isUnAvailable) {
        //set Default Result Array
        JSONArray resultItems = resultArray;
        if(isUnAvailable){
            resultItems = failoverArray;
        }
        try {
            if (resultItems == null || resultItems.length() <= 0) {
                return new JSONArray();
            }
            for (int i = 0; i < resultItems.length(); i++) {
                String pushNo = ((JSONObject) resultItems.get(i)).getString("push_no");
                // The shop number is read from the session for every item; a value that is not an
                // integer throws NumberFormatException, which this method does not catch.
                int shopNumber = Integer.parseInt(ApiClient.getSessionManager(Cafe24SharedManager.getContext()).getShopNumber());
                long insTimeStamp = AppUtils.getInstance().parseDate(((JSONObject) resultItems.get(i)).getString("ins_timestamp"), "yyyy-MM-dd HH:mm:ss");
                String memberGroupHash = ((JSONObject) resultItems.get(i)).getString("member_group");
                String message = ((JSONObject) resultItems.get(i)).getString("message_contents");
                boolean isSilent = false;
                try {
                    isSilent = ((JSONObject) resultItems.get(i)).getBoolean("is_silent");
                } catch (Exception ee) {

                }
                // E.g. a timestamp of 0 on any item clears the items gathered so far before the
                // fallback.
                if (AppUtils.getInstance().isEmpty(pushNo) || insTimeStamp == 0 || memberGroupHash == null) {
                    pushBoxItems.clear();
                    throw new JSONException("Json Exception");
                }
                PushBoxItem item = new PushBoxItem();
                item.setNewsId(pushNo);
                item.setShopNumber(shopNumber);
                item.setRegDate(insTimeStamp);
                item.setTargetId(memberGroupHash);
                item.setCategory("mall_news");
                item.setContents(message);
                item.setSilent(isSilent);
                pushBoxItems.add(item);
            }
            return resultItems;
        } catch (JSONException je) {
            // cache the items that failed to parse
            AppUtils.getInstance().saveCache(resultItems.toString());
            if(!isUnAvailable && failoverArray!=null){
                pushBoxItems.clear();
                // The retry fills pushBoxItems, and this method returns the failover array.
                resultItems = collectNotifications(resultArray, failoverArray, pushBoxItems, true);
            }else{
                resultItems = new JSONArray();
            }
        }
        return resultItems;
    }

    /**
     * With the live text in use and a non-empty failover text, reruns handleNotifications on the
     * failover text. Otherwise it reports the response's own code and message, or code 10000 when
     * resultObject is null, has a non-numeric code or has no message. Always returns false.
     */
    public boolean handleFailure(String data, boolean isUnAvailable, ServerApi.JsonResultCallback resultCallback, JSONObject resultObject) {
        if(!isUnAvailable && AppUtils.getInstance().hasText(data)){
            handleNotifications(null, data, resultCallback);
        }else{
            try {
                int code = Integer.parseInt(resultObject.optString("code"));
                String message = resultObject.getString("message");
                sendError(code, message, resultCallback);
            } catch (Exception e) {
                sendError(10000, Cafe24SharedManager.getContext().getString(R.string.error_response_message_500), resultCallback);
            }
        }
        return false;
    }
}
