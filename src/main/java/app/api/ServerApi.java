package app.api;

import app.api.model.ApiRequests;

import com.garnotra.ec.common.CommonErrorCode;

import org.json.JSONObject;

/**
 * The requests the app sends to the shop's app API server. Results and errors arrive on the main
 * thread.
 */
public interface ServerApi {

    interface ResultCallback {
        void onSuccess(Object result);

        void onError(CommonErrorCode error);
    }

    interface JsonResultCallback {
        void onSuccess(Object result, JSONObject json);

        void onError(CommonErrorCode error);
    }

    // App settings (MileageResult), applied to the session before the callback gets them.
    void startDevice(String domain, ResultCallback callback);

    // MainConfigResult
    void requestMainConfig(String domain, ResultCallback callback);

    // CouponBoxResult
    void requestCouponBox(String domain, ResultCallback callback);

    // MileageResult; the benefit mileage it grants is applied to the session.
    void issueCoupon(String domain, String couponKey, ResultCallback callback);

    // The auth host's answer as text: a token for email/password, the credentials for auth_string.
    void loginWithCredentials(String domain, ApiRequests.LoginParams params, ResultCallback callback);

    // LoginResult
    void loginWithAuthSsl(String domain, ApiRequests.LoginParams params, ResultCallback callback);

    // The new (guest) session id as text.
    void logout(String domain, ResultCallback callback);

    void setPushConfig(String domain, ApiRequests.ApiParams params, ResultCallback callback);

    // ArrayList of SnsLoginInfo
    void getSnsLoginList(String mallId, ResultCallback callback);

    // ArrayList of PushBoxItem
    void loadPushHistory(String domain, String shopNo, ResultCallback callback);
}
