package com.garnotra.ec.pushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;

import app.R;
import app.api.ApiClient;
import app.session.SessionManager;
import app.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import shop.stub.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ShopApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void toggleIsSavedAndSentAndRestoredOnFailure() throws Exception {
        server = ShopApiServer.start();
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BaseActivity.getActivities().clear();
        SessionManager.setTestMode(true);
        SessionManager session = ApiClient.getSessionManager(ctx);
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        CompoundButton manual = activity.findViewById(R.id.swPushManual);
        assertFalse(manual.isChecked());

        manual.performClick();
        idle(1500);
        assertTrue(session.isPushAccepted(PushType.manual));
        Map<String, String> sent = server.pushFlags("device:" + session.getHashImei());
        assertEquals("T", sent.get("push_flag"));
        assertEquals("F", sent.get("push_auto_flag"));

        server.failNext(1);
        manual.performClick();
        assertFalse(manual.isChecked());
        idle(1500);
        // The refused change is dropped: the toggle shows the session's value again.
        assertTrue(manual.isChecked());
        assertTrue(session.isPushAccepted(PushType.manual));
    }
}
