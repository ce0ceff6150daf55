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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import shop.stub.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ShopApiServer server;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = ShopApiServer.start();
        // The session is process-wide; each test starts from a fresh install.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BaseActivity.getActivities().clear();
        session = ApiClient.getSessionManager(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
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

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString();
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
