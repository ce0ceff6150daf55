/*
 * Shared base for the response handlers. It holds the session manager taken from the shared
 * application context at construction, and it reports errors through JsonResultCallback. It also
 * builds two JSON envelopes for success data: wrapResult a meta/response one with code 200,
 * wrapData a plain {"data": ...} one.
 */
package app.net.response;

import android.content.Context;

import app.api.ServerApi;
import app.api.ApiClient;
import app.session.SessionManager;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {
    /**
     * Set once in the constructor; subclasses such as MileageHandler use it to read and update the
     * logged-in session.
     */
    protected SessionManager session;

    public ResponseHandler(){
        Context context = Cafe24SharedManager.getContext();
        session = ApiClient.getSessionManager(context);
    }

    /**
     * Does nothing for a null callback; the numeric code is also used as the code text, e.g. 10000
     * becomes "10000".
     */
    public void sendError(int code, String message, ServerApi.JsonResultCallback resultCallback) {
        if(resultCallback !=null){
            CommonErrorCode error = new CommonErrorCode();
            error.setCode(code);
            error.setCodeText(String.valueOf(code));
            error.setMessage(message);
            resultCallback.onError(error);
        }
    }

    /**
     * Returns {"meta":{"code":200},"response":{"code":200,"result":result}}, or null for null
     * input. A value that is neither a JSONObject nor a JSONArray fails the cast before the try
     * and throws ClassCastException.
     */
    protected JSONObject wrapResult(Object result) {
        if (result == null) {
            return null;
        }
        JSONObject objectResult = null;
        JSONArray arrayResult = null;
        if(result instanceof JSONObject){
            objectResult = (JSONObject)result;
        }else{
            arrayResult = (JSONArray)result;
        }
        try {
            JSONObject meta = new JSONObject();
            meta.put("code",200);
            JSONObject response = new JSONObject();
            response.put("code",200);
            if(objectResult!=null){
                response.put("result",objectResult);
            }else{
                response.put("result",arrayResult);
            }
            JSONObject r = new JSONObject();
            r.put("meta",meta);
            r.put("response",response);
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike sendError, the code text is given separately, so a server code can travel next to an
     * HTTP code.
     */
    public void sendErrorWithMessage(int code, String codeText, String message, ServerApi.JsonResultCallback resultCallback) {
        if(resultCallback !=null){
            CommonErrorCode error = new CommonErrorCode();
            error.setCode(code);
            error.setCodeText(codeText);
            error.setMessage(message);
            resultCallback.onError(error);
        }
    }

    /**
     * Returns null instead of throwing when subObject is null or when key is missing or not an
     * array.
     */
    protected JSONArray getJsonArray(JSONObject subObject, String key) {
        JSONArray array = null;

        try {
            if (subObject != null) {
                array = subObject.getJSONArray(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
    /**
     * Wraps a JSONObject or JSONArray as {"data": value}; null gives null, and other types fail
     * the cast as in wrapResult.
     */
    protected JSONObject wrapData(Object data) {
        if (data == null) {
            return null;
        }
        JSONObject objectResult = null;
        JSONArray arrayResult = null;
        if(data instanceof JSONObject) {
            objectResult = (JSONObject)data;
        }
        else {
            arrayResult = (JSONArray)data;
        }
        try {
            JSONObject r = new JSONObject();
            if(objectResult!=null){
                r.put("data",objectResult);
            }else{
                r.put("data",arrayResult);
            }
            return r;
        } catch (Exception e) {
            return null;
        }
    }



}
