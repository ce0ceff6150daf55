/*
 * Checks SessionManager's stored state by reading the same "DefaultSetting" SharedPreferences file
 * it writes. This lets the tests see what is stored rather than only what the getters return. The
 * tests cover login credentials, the push acceptance flags and the benefit coupon flow against the
 * test server. The coupon test relies on the TestSupport server failing a chosen number of calls
 * and on the session's public retry flags.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.TestSupport;

import com.garnotra.ec.pushsetting.PushType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

public class SessionManagerTest extends TestSupport {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = ctx.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);
    }

    @Test
    public void storedLoginIsEncryptedAndKeptOnlyWithAutoLogin() {
        session.setAutoLogin(true);
        session.setLoginId("alice@shop.example");
        session.setLoginPw("alice1234");
        // The stored password differs from the plain text, yet the getters below return it in
        // plain form. clearLoginInfo leaves the ID and password in place while auto-login is on.
        assertNotEquals("alice1234", prefs.getString("login_pw", null));
        session.clearLoginInfo();
        assertEquals("alice@shop.example", session.getLoginId());
        assertEquals("alice1234", session.getLoginPw());

        // Turning auto-login off removes both stored keys.
        session.setAutoLogin(false);
        assertNull(prefs.getString("login_pw", null));
        assertNull(prefs.getString("login_id", null));
    }

    @Test
    public void pushAcceptanceRules() {
        // popup reads as accepted with nothing set. all turns true only once manual, purchase and
        // promotion are each accepted.
        assertTrue(session.isPushAccepted(PushType.popup));
        session.setPushAccepted(PushType.manual, true);
        session.setPushAccepted(PushType.purchase, true);
        assertFalse(session.isPushAccepted(PushType.all));
        session.setPushAccepted(PushType.promotion, true);
        assertTrue(session.isPushAccepted(PushType.all));
        // The old single flag is copied to the three types; turning manual off records the time.
        session.syncPushSettings();
        // After the sync, manual and promotion both read as off, and the recommendation time holds
        // a positive value.
        assertFalse(session.isPushAccepted(PushType.manual) || session.isPushAccepted(PushType.promotion));
        assertTrue(prefs.getLong("key_push_recommend", 0) > 0);
    }

    @Test
    public void couponsAreIssuedOnceWithOneRetryAndGrantMileage() throws Exception {
        logInAlice();
        session.setLanguageAndCountry("en", "US");
        session.setPushAccepted(PushType.manual, true);
        session.setInstallBenefitFlag(true);
        session.setPushBenefitFlag(true);
        // Both benefit flags are on and both mileage keys are pending, so a successful start must
        // grant both coupons and leave the unset mileage list empty.
        session.setBenefitMileage(new HashSet<>(Arrays.asList("mileage_install", "mileage_push")));

        // The first install request meets an outage and is retried once.
        server.failNext(1);
        // The one forced failure hits the first install request. installRetried shows that the
        // single retry ran, and both received flags still end true.
        session.requestCouponOnStart();
        await(() -> session.isInstallBenefitReceived() && session.isPushBenefitReceived());
        assertTrue(session.installRetried);
        assertEquals("", session.getUnsetBenefitMileage());

        // The server issues each coupon once per member: a second request fails, is retried once and dropped.
        session.setPushBenefitReceived(false);
        session.requestPushCouponIfAccepted();
        await(() -> session.pushRetried);
        // After the retry the test sleeps and then runs the pending and delayed main-thread tasks,
        // so any late callback has landed before the flag is checked.
        Thread.sleep(200);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(session.isPushBenefitReceived());
    }
}
