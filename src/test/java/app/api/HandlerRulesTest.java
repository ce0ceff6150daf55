/*
 * Feeds hand-written JSON straight into the response handlers and the shop-settings parser. It
 * checks which error codes and messages they report, when they swap in failover data, and how the
 * session compares app and server versions. Every callback writes into the shared out array:
 * out[0] holds the result or error, and out[1] the JSON data passed with a success.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.TestSupport;
import app.api.model.ShopSettingsModel;
import app.data.PushBoxItem;
import app.net.response.CouponBoxHandler;
import app.net.response.LoginHandler;
import app.net.response.MainConfigHandler;
import app.net.response.MileageHandler;
import app.net.response.NotificationHandler;
import app.net.response.ShopSettingsParser;

import com.garnotra.ec.common.CommonErrorCode;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The response handlers' error and failover rules, and the session's update check. */
public class HandlerRulesTest extends TestSupport {
    /**
     * The slots are reused by every call in a test, so each assertion reads the latest answer;
     * onError leaves out[1] as it was.
     */
    private final Object[] out = new Object[2];

    /**
     * Records the data object as well as the result, so a test can inspect which JSON a handler
     * passed on.
     */
    private final ServerApi.JsonResultCallback json = new ServerApi.JsonResultCallback() {
        @Override
        public void onSuccess(Object result, JSONObject data) {
            out[0] = result;
            out[1] = data;
        }

        @Override
        public void onError(CommonErrorCode error) {
            out[0] = error;
        }
    };

    /**
     * Writes only out[0], through TestSupport.into.
     */
    private final ServerApi.ResultCallback plain = into(out);

    @Before
    public void setUp() {
        // AsyncTask work runs inline, so each handler call has answered before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Throws ClassCastException when out[0] holds a result, which fails the test.
     */
    private int errorCode() {
        return ((CommonErrorCode) out[0]).getCode();
    }

    @Test
    public void loginAndMileageErrorsCarryTheServerCodes() {
        // An rtn_code other than success is reported with code 200, and the message is the server
        // text followed by a bracketed part that ends in :1200.
        new LoginHandler().handleLogin("{\"rtn_code\":\"1200\",\"rtn_msg\":\"Not valid\"}", json);
        assertEquals(200, errorCode());
        assertTrue(((CommonErrorCode) out[0]).getMessage().matches("Not valid\\[.*:1200]"));
        // The token string short is refused with code 401.
        new LoginHandler().onTokenReceived("short", plain);
        assertEquals(401, errorCode());
        // A non-numeric server code such as E01 becomes 9999, while a numeric one such as 4090 is
        // passed through as the error code.
        new MileageHandler().handleBenefitMileage("{\"response\":{\"code\":\"E01\",\"message\":\"x\"}}", json);
        assertEquals(9999, errorCode());
        new MileageHandler().handleBenefitMileage("{\"response\":{\"code\":\"4090\",\"message\":\"again\"}}", json);
        assertEquals(4090, errorCode());
    }

    @Test
    public void badSectionsAndItemsFallBackToTheFailoverData() {
        String failover = "{\"data\":{\"cs_center\":{\"is_used\":true,\"phone\":\"02-123\"}}}";
        // The live cs_center section is in use but has an empty phone, so the result takes 02-123
        // from the failover copy.
        new MainConfigHandler().handleMainConfig("{\"data\":{\"cs_center\":{\"is_used\":true,\"phone\":\"\"}}}", failover, json);
        assertEquals("02-123", ((ShopSettingsModel.MainConfigResult) out[0]).get("cs_center"));
        // With neither live nor failover text, the error code is 10000.
        new MainConfigHandler().handleMainConfig(null, null, json);
        assertEquals(10000, errorCode());

        String coupon = "{\"coupon_no\":\"C1\",\"coupon_name\":\"n\",\"benefit_value\":\"1\",\"period\":\"p\",\"url\":\"%s\"}";
        String live = "{\"data\":{\"is_used\":true,\"coupon_box_items\":[" + String.format(coupon, "") + "]}}";
        String cached = "{\"data\":{\"is_used\":true,\"coupon_box_items\":[" + String.format(coupon, "https://u") + "]}}";
        // The live coupon's url is empty while the cached one has a url, and the result still
        // holds one coupon.
        new CouponBoxHandler().handleCouponBox(live, cached, json);
        assertEquals(1, ((ShopSettingsModel.CouponBoxResult) out[0]).getCoupons().size());

        String item = "{\"push_no\":\"%s\",\"ins_timestamp\":\"%s\",\"member_group\":\"\",\"message_contents\":\"m\"}";
        String badPush = "{\"response\":{\"code\":200,\"result\":[" + String.format(item, "1", "not a date") + "]}}";
        String goodPush = "{\"response\":{\"code\":200,\"result\":[" + String.format(item, "2", "2024-01-02 10:00:00") + "]}}";
        // The live item's timestamp does not parse, so the result is the failover list, whose
        // first item has push_no 2.
        new NotificationHandler().handleNotifications(badPush, goodPush, json);
        assertEquals("2", ((ArrayList<PushBoxItem>) out[0]).get(0).getNewsId());
        // an empty push_no among good items: the failover copy is what gets cached
        String livePushes = "{\"response\":{\"code\":200,\"result\":[" + String.format(item, "3", "2024-01-03 10:00:00") + "," + String.format(item, "", "2024-01-03 10:00:00") + "]}}";
        // The live list has one good item and one with an empty push_no, so the JSON passed on as
        // data is the failover copy rather than the live one.
        new NotificationHandler().handleNotifications(livePushes, goodPush, json);
        assertEquals("2", ((JSONObject) out[1]).optJSONObject("response").optJSONArray("result").optJSONObject(0).optString("push_no"));
        // The server code arrives as the string 503 and is reported as the number 503, with the
        // server message kept as it is; the failover is null here.
        new NotificationHandler().handleNotifications("{\"response\":{\"code\":\"503\",\"message\":\"busy\"}}", null, json);
        assertEquals(503, errorCode());
        assertEquals("busy", ((CommonErrorCode) out[0]).getMessage());
    }

    @Test
    public void shopSettingsUseTheFailoverMallOrReportAnError() {
        // Empty text with no failover is reported as code 200.
        new ShopSettingsParser().parseShopSettings("", null, json);
        assertEquals(200, errorCode());
        // Live data without a mall section takes the mall name from the failover copy.
        new ShopSettingsParser().parseShopSettings("{\"data\":{}}", "{\"data\":{\"mall\":{\"mall_name\":\"Cached mall\"}}}", json);
        assertEquals("Cached mall", ((ShopSettingsModel.MileageResult) out[0]).get("mall_name"));
        session.setShopName("Stored mall");
        // With no failover either, the mall name comes from the shop name stored in the session.
        new ShopSettingsParser().parseShopSettings("{\"data\":{}}", null, json);
        assertEquals("Stored mall", ((ShopSettingsModel.MileageResult) out[0]).get("mall_name"));
        // a plain language code, with no country part, is the shop's language
        new ShopSettingsParser().parseShopSettings("{\"data\":{\"multi_shop\":[{\"shop_no\":\"3\",\"default\":false,\"shop_name\":\"n\","
                + "\"language_code\":\"ja\",\"language_name\":\"l\",\"currency_code\":\"JPY\",\"flag_code\":\"JP\","
                + "\"base_domain\":\"b\",\"primary_domain\":\"p\",\"timezone_name\":\"t\"}]}}", null, json);
        // The code ja has no country part and is kept unchanged as the shop's language code.
        assertEquals("ja", ((ShopSettingsModel.MileageResult) out[0]).getShopList().get(0).getLanguageCode());
    }

    @Test
    public void updateIsNeededWhenTheServerVersionIsHigherAsAPlainNumber() {
        // 1.0.1 beats 1.0.0 on the third part, so an update is needed; equal versions need none.
        session.setAppVersion("1.0.0");
        session.setServerVersion("1.0.1");
        assertTrue(session.isUpdateNeeded());
        session.setServerVersion("1.0.0");
        assertFalse(session.isUpdateNeeded());
        // each part counts on its own, whatever its width or the number of parts
        session.setAppVersion("1.2.10");
        // 1.3 against 1.2.10: the first parts are both 1, and in the second 3 is greater than 2,
        // so an update is needed even though 10 is wider than 3.
        session.setServerVersion("1.3");
        assertTrue(session.isUpdateNeeded());
    }
}
