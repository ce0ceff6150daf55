package com.garnotra.ec.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import app.R;
import app.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class IntroActivityTest extends TestSupport {

    // Each test starts from a fresh install.
    @Override
    protected void install() {
    }

    // Lets time pass on the main thread while the server answers; returns the screen the intro starts.
    static Intent startedScreen(ActivityController<?> screen, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstRunGoesStraightToMain() throws Exception {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        Intent main = startedScreen(intro, 5000);
        assertEquals(ctx.getPackageName(), main.getAction());
        assertTrue(intro.get().isFinishing());
    }

    @Test
    public void laterRunAsksServerPicksLocaleShopAndChecksSession() throws Exception {
        session.setFirstAction(false);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        Intent main = startedScreen(intro, 15000);
        assertEquals(ctx.getPackageName(), main.getAction());
        // The server's shop list came with the start-device answer; the device locale (en_US) chose its shop.
        assertEquals(3, session.getMultiShopList().size());
        assertEquals("en", session.getLanguageCode());
        assertEquals("2", session.getShopNumber());
    }

    @Test
    public void offlineStopsWithNetworkError() throws Exception {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(startedScreen(intro, 1000));
        assertEquals(ctx.getString(R.string.common_network_error), dialogMessage());
    }

    @Test
    public void refusedDeviceCheckStopsWithItsDialog() throws Exception {
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(startedScreen(intro, 1000));
        assertEquals(ctx.getString(R.string.intro_restricted_device), dialogMessage());
    }
}
