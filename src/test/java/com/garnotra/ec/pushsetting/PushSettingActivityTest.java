/*
 * Checks the push settings screen. A toggle is kept in the session and posted to the server as T/F
 * flags, and a refused post puts the toggle back to the session's value. A logged-in member sees
 * the auto-login row and not the login prompt. Resuming after the session timer has fired logs in
 * again and refreshes the member's group.
 */
package com.garnotra.ec.pushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import app.R;
import app.TestSupport;
import app.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TimerTask;

public class PushSettingActivityTest extends TestSupport {

    /**
     * Advances the main looper in 100 ms steps and sleeps 20 ms of real time between them, so work
     * on other threads, such as the HTTP call to the test server, can finish and post back. For
     * example, 1500 ms gives 15 steps.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void toggleIsSavedAndSentAndRestoredOnFailure() throws Exception {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        CompoundButton manual = activity.findViewById(R.id.swPushManual);
        assertFalse(manual.isChecked());

        manual.performClick();
        idle(1500);
        assertTrue(session.isPushAccepted(PushType.manual));
        Map<String, String> sent = server.pushFlags("device:" + session.getHashImei());
        assertEquals("T", sent.get("push_flag"));
        assertEquals("F", sent.get("push_auto_flag"));

        // The server answers 503 to the next request only, so the post made by this second click
        // is refused.
        server.failNext(1);
        manual.performClick();
        // The switch shows the new value at once; the server's answer is only handled while
        // idling.
        assertFalse(manual.isChecked());
        idle(1500);
        // The refused change is dropped: the toggle shows the session's value again.
        assertTrue(manual.isChecked());
        assertTrue(session.isPushAccepted(PushType.manual));
    }

    @Test
    public void opensWithTheMemberLoggedIn() {
        logInAlice();
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swAutoLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtPushLogin).getVisibility());
    }

    @Test
    public void resumeAfterTheTimeoutLogsInAgain() throws Exception {
        logInAlice();
        session.setLoginPw("alice1234");
        // The group number is cleared so that a fresh login, which sets it back to 1 for Alice,
        // can be seen.
        session.setGroupNo(null);
        ActivityController<PushSettingActivity> screen = Robolectric.buildActivity(PushSettingActivity.class).setup();
        screen.pause().resume(); // under 60 s: nothing is sent
        idle(1000);
        assertEquals("applogin", screen.get().getLoginType());
        assertEquals(null, session.getGroupNo());

        screen.pause();
        // The 60 s session timer started by onPause fires.
        Field task = SessionManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(session)).run();
        screen.resume();
        await(() -> "1".equals(session.getGroupNo()));
        assertEquals("logincheck", screen.get().getLoginType());
    }
}
