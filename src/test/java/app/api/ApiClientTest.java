/*
 * Drives ApiClient's ServerApi against ShopApiServer. The tests cover start-device settings being
 * written into the session, the token login flow and its refusals, push-flag and SNS-list calls,
 * and cached responses serving as failover when the server fails. Each request's answer is
 * collected through the TestSupport await helpers.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.R;
import app.TestSupport;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel;
import app.data.PushBoxItem;

import com.garnotra.ec.common.CommonErrorCode;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ApiClient against the stand-in server: requests, handlers, session, cache and failover. */
public class ApiClientTest extends TestSupport {
    private ServerApi api;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so each request finishes without a
        // real background thread and await only has to idle the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Replaces the shop.example host that install sets with the main_domain resource before
        // the api object is built.
        session.setApiAccessAddress(ctx.getString(R.string.main_domain));
        api = ApiClient.getServerApi(session);
    }

    @Test
    public void startDeviceIsAppliedToTheSessionAndFailsOverToTheCachedCopy() throws Exception {
        // One live start-device response both returns the mall settings and fills the session:
        // shop name, three multi-shop entries, bottom menu style, status bar colour and the
        // mileage set.
        ShopSettingsModel.MileageResult result = (ShopSettingsModel.MileageResult) await(cb -> api.startDevice(session.getAppStoreDomain(), cb));
        assertEquals("한국어 쇼핑몰", result.get("mall_name"));
        assertEquals("한국어 쇼핑몰", session.getShopName());
        assertEquals(3, session.getMultiShopList().size());
        assertEquals("tap_menu02", session.getBottomMenuStyleCode());
        assertEquals("#222222", session.getStatusbarBackgroundColor());
        assertTrue(session.getBenefitMileageSet().contains("mileage_install"));

        // server down: the cached copy of this URL answers; another shop's URL was never cached
        server.failNext(2);
        // Clearing the shop name means the check that follows proves the cached response wrote it
        // back into the session.
        session.setShopName("");
        result = (ShopSettingsModel.MileageResult) await(cb -> api.startDevice(session.getAppStoreDomain(), cb));
        assertEquals("한국어 쇼핑몰", result.get("mall_name"));
        assertEquals("한국어 쇼핑몰", session.getShopName());
        // Shop 2 gives a different start-device URL, so there is no cached copy and the failure
        // reaches onError as code 503.
        session.setShopNumber("2");
        assertEquals(503, ((CommonErrorCode) await(cb -> api.startDevice(session.getAppStoreDomain(), cb))).getCode());
    }

    @Test
    public void loginGetsATokenThenLogsInWithItAndRefusesABadPassword() throws Exception {
        session.setLanguageAndCountry("en", "US");
        ApiRequests.LoginParams params = new ApiRequests.LoginParams();
        params.put("email", "alice@shop.example");
        params.put("password", "alice1234");
        // Email and password give back a token as a String.
        Object token = await(cb -> api.loginWithCredentials("auth.shop.example", params, cb));
        assertTrue(token instanceof String);

        // The token is exchanged through session.login; success shows as rtn_code 1100, with the
        // session marked logged in and group 1 set from the response.
        ShopSettingsModel.LoginResult login = (ShopSettingsModel.LoginResult) await(cb -> session.login((String) token, "login", cb));
        assertEquals("1100", login.get("rtn_code"));
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getGroupNo());

        // the web login's auth string reads back the member's credentials
        ApiRequests.LoginParams web = new ApiRequests.LoginParams();
        // Passing the token as auth_string returns text that contains the member's email.
        web.put("auth_string", (String) token);
        assertTrue(((String) await(cb -> api.loginWithCredentials("auth.shop.example", web, cb))).contains("alice@shop.example"));

        // the member's push flags reach the server; logging out ends the session
        ApiRequests.ApiParams flags = new ApiRequests.ApiParams();
        flags.put("member_id", "alice@shop.example");
        // All three push flags are sent as T; the check reads one of them back from the server's
        // record for the member.
        for (String key : new String[]{"push_flag", "push_auto_flag", "push_auto_promotion_flag"}) flags.put(key, "T");
        await(cb -> api.setPushConfig(session.getApiAccessAddress(), flags, cb));
        assertEquals("T", server.pushFlags("alice@shop.example").get("push_auto_flag"));
        // The SNS login list for this mall has two entries.
        assertEquals(2, ((ArrayList<?>) await(cb -> api.getSnsLoginList(session.getMallId(), cb))).size());
        await(cb -> session.requestLogout(cb));
        assertFalse(session.isLoggedIn());

        // The same params object is reused with a bad password, which comes back as a 401 error.
        params.put("password", "wrong");
        assertEquals(401, ((CommonErrorCode) await(cb -> api.loginWithCredentials("auth.shop.example", params, cb))).getCode());
        // a token the server never issued: refused with HTTP 200 and the server's code
        CommonErrorCode refused = (CommonErrorCode) await(cb -> session.login("not-a-real-token", "logincheck", cb));
        assertEquals(200, refused.getCode());
        // A refused login leaves the session logged out.
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void responsesAreCachedAndServeAsFailover() throws Exception {
        // The first live fetch of the main config, which the later failover check reads back.
        ShopSettingsModel.MainConfigResult config = (ShopSettingsModel.MainConfigResult) await(cb -> api.requestMainConfig(session.getAppStoreDomain(), cb));
        assertEquals("1588-0000", config.get("cs_center"));

        // push history: UTF-8 text read as ISO-8859-1 and re-decoded by the handler, then cached
        ArrayList<PushBoxItem> items = (ArrayList<PushBoxItem>) await(cb -> api.loadPushHistory(session.getApiAccessAddress(), "1", cb));
        // The decoded text of the first item matching the expected Korean string shows that the
        // handler's re-decoding worked.
        assertEquals(3, items.size());
        assertEquals("신상품 입고 안내", items.get(0).getContents());

        // With the server failing, both requests below must be answered from their cached copies.
        server.failNext(2);
        config = (ShopSettingsModel.MainConfigResult) await(cb -> api.requestMainConfig(session.getAppStoreDomain(), cb));
        assertEquals("1588-0000", config.get("cs_center"));
        // The cached push history decodes to the same text as the live one.
        items = (ArrayList<PushBoxItem>) await(cb -> api.loadPushHistory(session.getApiAccessAddress(), "1", cb));
        assertEquals("신상품 입고 안내", items.get(0).getContents());
    }
}
