package com.garnotra.ec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.api.ApiClient;
import app.session.SessionManager;
import app.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import shop.stub.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ShopApiServer server;
    private LoginActivity activity;
    private LoginView view;

    @Before
    public void setUp() throws Exception {
        server = ShopApiServer.start();
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BaseActivity.getActivities().clear();
        SessionManager.setTestMode(true);
        // The intro stores the shop's language before any screen opens.
        ApiClient.getSessionManager(ctx).setLanguageAndCountry("ko", "KR");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view = activity.findViewById(R.id.login_view);
        LinearLayout snsArea = view.findViewById(R.id.llsnsloginArea);
        waitFor(() -> snsArea.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            Thread.sleep(20);
        }
    }

    private String login(String id, String password) throws InterruptedException {
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // past the click listener's double-tap guard
        view.setEtid(id);
        view.setEtpassword(password);
        view.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> activity.isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null));
        return activity.isFinishing() ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString();
    }

    @Test
    public void snsButtonsComeFromTheServer() {
        LinearLayout snsArea = view.findViewById(R.id.llsnsloginArea);
        assertEquals(2, snsArea.getChildCount());
        assertEquals("Naver", ((TextView) snsArea.getChildAt(0).findViewById(R.id.btnSnsLogin)).getText().toString());
        assertEquals("Kakao", ((TextView) snsArea.getChildAt(1).findViewById(R.id.btnSnsLogin)).getText().toString());
    }

    @Test
    public void badInputAndWrongPasswordShowTheirAlerts() throws Exception {
        assertEquals(ctx.getString(R.string.login_fail_because_no_id), login("", "alice1234"));
        assertEquals(ctx.getString(R.string.login_fail_because_pw_wrong), login("alice@shop.example", "abc"));
        assertEquals(ctx.getString(R.string.error_response_message_500), login("alice@shop.example", "wrong-pw"));
    }

    @Test
    public void goodLoginReturnsOkWithLoginUpdate() throws Exception {
        login("alice@shop.example", "alice1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("login_update", false));
        assertTrue(ApiClient.getSessionManager(ctx).isLoggedIn());
    }
}
