/*
 * Sends the shop app's API requests over OkHttp and hands each answer to a response handler on the
 * main thread. Each public method builds its URL, sometimes with member and device fields, and
 * calls send. send adds the session's headers and cookie, may swap the host for the
 * shop.api.server setting, queues the call, and posts the outcome through deliver. For cached
 * requests, deliver looks up the stored copy under the URL text, and the cached wrapper stores a
 * handler's JSON under the same key. One instance is shared until a different SessionManager is
 * passed in.
 */
package app.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.R;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel;
import app.net.response.CouponBoxHandler;
import app.net.response.EmptyResponseHandler;
import app.net.response.LoginHandler;
import app.net.response.MainConfigHandler;
import app.net.response.MileageHandler;
import app.net.response.NotificationHandler;
import app.net.response.ShopSettingsParser;
import app.session.SessionManager;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ServerApi over OkHttp. Each answer goes through its response handler on the main thread; the JSON
 * a handler hands back is cached per URL (SessionManager.saveCachedResponse) and the cached copy
 * (SessionManager.getCachedResponse) is the handler's failover data. The system property
 * shop.api.server (a URL), when set, replaces the scheme, host and port of every request.
 */
public class ApiClient implements ServerApi {
    /**
     * Shared instance, rebuilt by getServerApi whenever it is asked for a different
     * SessionManager.
     */
    private static ApiClient instance;

    private final SessionManager session;
    private final OkHttpClient http;
    /**
     * OkHttp calls its Callback on its own worker threads, so every result is posted through this
     * handler to reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(SessionManager session) {
        this.session = session;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null factory, when the TLS context could not be built, leaves the builder on OkHttp's
        // default TLS setup.
        SSLSocketFactory factory = TlsSocketFactory.createSocketFactory();
        try {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trust store; its first trust manager is
            // passed with the factory because OkHttp needs both.
            trust.init((KeyStore) null);
            if (factory != null) builder.sslSocketFactory(factory, (X509TrustManager) trust.getTrustManagers()[0]);
        } catch (Exception e) {
            // If any step throws, the client is still built, only without the custom socket
            // factory.
            e.printStackTrace();
        }
        http = builder.build();
    }

    public static SessionManager getSessionManager(Context context) {
        SessionManager session = SessionManager.getInstance();
        // The application context is preferred so the session does not hold on to an activity;
        // init and the connectivity manager are applied again on every call.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        session.init(app);
        session.setConnectivityManager((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        return session;
    }

    public static synchronized ServerApi getServerApi(SessionManager session) {
        // The session is compared by identity, so passing another SessionManager instance replaces
        // the shared client.
        if (instance == null || instance.session != session) {
            instance = new ApiClient(session);
        }
        return instance;
    }

    // A handler run on the main thread with the answer (null when the request failed) and the cached copy.
    private interface Handling {
        void handle(String data, String failoverData);
    }

    @Override
    public void startDevice(String domain, final ResultCallback callback) {
        // GET on app-settings with shop_no, decoded as UTF-8 and backed by the cache.
        final HttpUrl url = mallUrl(domain, "app-settings").addQueryParameter("shop_no", session.getShopNumber()).build();
        send(url, null, false, true, callback, (data, failoverData) ->
                new ShopSettingsParser().parseShopSettings(data, failoverData, cached(url, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The settings are applied to the session before the caller's callback
                        // runs, so the caller already sees them in the session; the cached wrapper
                        // has stored the JSON before this point.
                        session.applyServerResponse(result, null);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(CommonErrorCode error) {
                        callback.onError(error);
                    }
                })));
    }

    @Override
    public void requestMainConfig(String domain, final ResultCallback callback) {
        final HttpUrl url = mallUrl(domain, "main-config").addQueryParameter("shop_no", session.getShopNumber()).build();
        send(url, null, false, true, callback, (data, failoverData) ->
                new MainConfigHandler().handleMainConfig(data, failoverData, cached(url, callback)));
    }

    @Override
    public void requestCouponBox(String domain, final ResultCallback callback) {
        // member_id and device_id are part of the URL, so each member and device has its own cache
        // entry.
        final HttpUrl url = member(mallUrl(domain, "coupon-box")).build();
        send(url, null, false, true, callback, (data, failoverData) ->
                new CouponBoxHandler().handleCouponBox(data, failoverData, cached(url, callback)));
    }

    @Override
    public void issueCoupon(String domain, String couponKey, final ResultCallback callback) {
        // A POST without cache: deliver only calls the handling when the body was read, and the
        // handler gets no cached copy.
        FormBody.Builder form = member(new FormBody.Builder()).add("coupon_key", couponKey).add("shop_no", session.getShopNumber());
        send(mallUrl(domain, "coupons").build(), form.build(), false, false, callback, (data, failoverData) ->
                new MileageHandler().handleBenefitMileage(data, plain(callback)));
    }

    @Override
    public void loginWithCredentials(String domain, ApiRequests.LoginParams params, final ResultCallback callback) {
        // The token request goes straight to the given domain, not under the mall path, and has no
        // cached fallback.
        send(HttpUrl.get("https://" + domain + "/auth/token"), form(params.toMap()).build(), false, false, callback, (data, failoverData) ->
                new LoginHandler().onTokenReceived(data, callback));
    }

    @Override
    public void loginWithAuthSsl(String domain, ApiRequests.LoginParams params, final ResultCallback callback) {
        send(HttpUrl.get("https://" + domain + "/app/login"), form(params.toMap()).build(), false, false, callback, (data, failoverData) ->
                new LoginHandler().handleLogin(data, plain(callback)));
    }

    @Override
    public void logout(String domain, final ResultCallback callback) {
        // Logout posts only the member and device fields.
        send(HttpUrl.get("https://" + domain + "/app/logout"), member(new FormBody.Builder()).build(), false, false, callback, (data, failoverData) ->
                new LoginHandler().onSessionReceived(data, callback));
    }

    @Override
    public void setPushConfig(String domain, ApiRequests.ApiParams params, final ResultCallback callback) {
        FormBody.Builder form = form(params.toMap()).add("device_id", String.valueOf(session.getHashImei()));
        // The answer body is not passed on: the handler gets null as its data and only reports
        // through the plain wrapper.
        send(HttpUrl.get("https://" + domain + "/app/push-config"), form.build(), false, false, callback, (data, failoverData) ->
                new EmptyResponseHandler().handleEmptyResponse(null, plain(callback)));
    }

    @Override
    public void getSnsLoginList(String mallId, final ResultCallback callback) {
        // The host comes from the session's API access address rather than a domain argument, and
        // mallId is put into the query text as given.
        HttpUrl url = HttpUrl.get("https://" + session.getApiAccessAddress() + "/openapi/app/v2/snsconfig?mall_id=" + mallId);
        send(url, null, false, false, callback, (data, failoverData) -> {
            ArrayList<ShopSettingsModel.SnsLoginInfo> list = new ArrayList<>();
            try {
                // The answer must have the shape {"response":{"result":[...]}}; optString turns
                // any missing field into an empty string.
                JSONArray result = new JSONObject(data).getJSONObject("response").getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject sns = result.getJSONObject(i);
                    list.add(new ShopSettingsModel.SnsLoginInfo(sns.optString("type"), sns.optString("name"), sns.optString("login_url"),
                            sns.optString("icon_url"), sns.optString("text_color"), sns.optString("sync_key")));
                }
            } catch (Exception e) {
                // Any parse failure is reported as code 10000 with the generic server-error text;
                // the return stops onSuccess from also running.
                error(10000, R.string.error_response_message_500, callback);
                return;
            }
            callback.onSuccess(list);
        });
    }

    @Override
    public void loadPushHistory(String domain, String shopNo, final ResultCallback callback) {
        // shop_no comes from the argument rather than the session, followed by the member and
        // device fields.
        final HttpUrl url = member(HttpUrl.get("https://" + domain + "/openapi/app/v2/pushhistory").newBuilder()
                .addQueryParameter("shop_no", shopNo)).build();
        // NotificationHandler re-decodes the text as UTF-8, so it is read here as ISO-8859-1.
        send(url, null, true, true, callback, (data, failoverData) ->
                new NotificationHandler().handleNotifications(data, failoverData, cached(url, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // the last sync time that BaseActivity.checkPushHistory reads
                        session.putSyncTimes(new String[]{"/openapi/app/v2/pushhistory"}, (int) System.currentTimeMillis());
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(CommonErrorCode error) {
                        callback.onError(error);
                    }
                })));
    }

    /**
     * Path is /api/1.0/<mall id>/<name> on the given domain; callers add query parameters to the
     * returned builder.
     */
    private HttpUrl.Builder mallUrl(String domain, String name) {
        return HttpUrl.get("https://" + domain + "/api/1.0/" + session.getMallId() + "/" + name).newBuilder();
    }

    // The logged-in member (empty when none) and this device.
    private String memberId() {
        // A logged-out user, or a null login id, becomes an empty string, so member_id is still
        // sent with an empty value.
        String loginId = session.isLoggedIn() ? session.getLoginId() : null;
        return loginId == null ? "" : loginId;
    }

    private HttpUrl.Builder member(HttpUrl.Builder url) {
        // String.valueOf turns whatever getHashImei returns into text.
        return url.addQueryParameter("member_id", memberId()).addQueryParameter("device_id", String.valueOf(session.getHashImei()));
    }

    private FormBody.Builder member(FormBody.Builder form) {
        return form.add("member_id", memberId()).add("device_id", String.valueOf(session.getHashImei()));
    }

    /**
     * Null values are skipped and the others sent as String.valueOf text, in the map's iteration
     * order (insertion order for ApiParams).
     */
    private static FormBody.Builder form(Map<String, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return form;
    }

    // The host the code names, or the shop.api.server setting's scheme, host and port in its place.
    private static HttpUrl target(HttpUrl url) {
        // Read on every request, so a change to the property takes effect from the next send.
        String server = System.getProperty("shop.api.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl local = HttpUrl.get(server);
        // Path, query and fragment are kept and only scheme, host and port are replaced; with the
        // property set to a server on port 8080, coupons goes to that server on port 8080 with the
        // same path.
        return url.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }

    /**
     * Sends the request; on the main thread the handling gets the answer and, for cached requests,
     * the cached copy. A failed request with no cached copy is reported with its HTTP status, and a
     * refusal (4xx) with the server's text as the message when it sent one.
     */
    private void send(final HttpUrl url, RequestBody body, final boolean latin1, final boolean useCache,
                      final ResultCallback callback, final Handling handling) {
        Map<String, String> headers = new HashMap<>();
        session.addHeaders(headers);
        // The cookie is chosen by the host the code names, before target swaps it.
        session.putCookie(url.host(), headers);
        Request.Builder request = new Request.Builder().url(target(url));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Null header values are skipped because OkHttp's header() rejects null.
            if (header.getValue() != null) request.header(header.getKey(), header.getValue());
        }
        // A body makes the request a POST; without one it stays a GET.
        if (body != null) request.post(body);
        http.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status 0 marks a failure with no HTTP answer at all.
                deliver(null, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = null;
                String message = null;
                try {
                    if (response.isSuccessful()) {
                        byte[] bytes = response.body().bytes();
                        // A successful body becomes the data, even when empty; only
                        // loadPushHistory asks for ISO-8859-1.
                        data = new String(bytes, latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
                    } else if (response.code() < 500) {
                        // For 4xx the server's text becomes the error message; a 5xx body is not
                        // read.
                        message = response.body().string();
                    }
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
                deliver(data, response.code(), message);
            }

            private void deliver(final String data, final int status, final String message) {
                // The cache is read here on the OkHttp thread, before the post; requests without
                // cache always get null.
                final String failoverData = useCache ? session.getCachedResponse(url.toString()) : null;
                mainHandler.post(() -> {
                    // Without data or a cached copy, the error code is the HTTP status, or 10000
                    // on network failure: 404 with body "not found" gives code 404 with that text,
                    // 503 gives code 503 with the generic text.
                    if (data == null && failoverData == null) {
                        if (message != null && !message.isEmpty()) {
                            error(status, message, callback);
                        } else if (status > 0) {
                            error(status, R.string.error_response_message_500, callback);
                        } else {
                            error(10000, R.string.common_network_error, callback);
                        }
                    } else {
                        // Reached with the data, the cached copy or both; the handler picks which
                        // one to use, and the data may be null here.
                        handling.handle(data, failoverData);
                    }
                });
            }
        });
    }

    private static void error(int code, int message, ResultCallback callback) {
        // The string resource is resolved through the shared application context, since these
        // helpers have no Context of their own.
        error(code, Cafe24SharedManager.getContext().getString(message), callback);
    }

    private static void error(int code, String message, ResultCallback callback) {
        CommonErrorCode error = new CommonErrorCode();
        error.setCode(code);
        // codeText is the code in decimal, for example "10000".
        error.setCodeText(String.valueOf(code));
        error.setMessage(message);
        callback.onError(error);
    }

    // Caches the JSON the handler hands back under the request URL, then reports the result.
    private JsonResultCallback cached(final HttpUrl url, final ResultCallback callback) {
        return new JsonResultCallback() {
            @Override
            public void onSuccess(Object result, JSONObject json) {
                if (json != null) {
                    session.saveCachedResponse(url.toString(), json.toString());
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(CommonErrorCode error) {
                callback.onError(error);
            }
        };
    }

    /**
     * Drops the JSON and saves nothing, for requests whose answers are not cached.
     */
    private static JsonResultCallback plain(final ResultCallback callback) {
        return new JsonResultCallback() {
            @Override
            public void onSuccess(Object result, JSONObject json) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(CommonErrorCode error) {
                callback.onError(error);
            }
        };
    }
}
