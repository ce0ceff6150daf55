package com.garnotra.ec.pushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import app.R;
import app.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

public class PushSettingActivityTest extends TestSupport {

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

        server.failNext(1);
        manual.performClick();
        assertFalse(manual.isChecked());
        idle(1500);
        // The refused change is dropped: the toggle shows the session's value again.
        assertTrue(manual.isChecked());
        assertTrue(session.isPushAccepted(PushType.manual));
    }
}
