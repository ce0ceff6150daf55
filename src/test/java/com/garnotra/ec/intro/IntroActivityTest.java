/*
 * Starts IntroActivity under Robolectric and checks where it sends the user. On first and later
 * runs it should go on to the main screen; when offline or when the device check refuses, it
 * should stop with a dialog. startedScreen advances the main looper in 100 ms steps and polls for
 * a started activity, so the tests see both server callbacks and delayed main-thread work.
 */
package com.garnotra.ec.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.garnotra.ec.main.MainWebActivity;
import com.garnotra.ec.pushsetting.PushType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

public class IntroActivityTest extends TestSupport {

    // Each test starts from a fresh install.
    @Override
    protected void install() {
    }

    // Lets time pass on the main thread while the server answers; returns the screen the intro starts.
    static Intent startedScreen(ActivityController<?> screen, long maxMs) throws InterruptedException {
        // Real time bounds the loop. Each pass idles the looper for 100 ms of virtual time, then
        // sleeps 20 ms of real time so background threads can answer. The method returns null if
        // nothing starts before the deadline, which the refusal tests expect.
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

    // Jobs 1 and 12: the first start goes straight to main, which gets this install's push token, posts the
    // push settings and shows the first-run push settings dialog; the next start asks the server for the
    // app settings and picks the shop of the device locale (en_US).
    @Test
    public void firstRunRegistersPushTokenThenLaterRunAsksServerAndPicksLocaleShop() throws Exception {
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        // The first start goes straight to main, with the app's package name as the action and no
        // shop list loaded.
        Intent main = startedScreen(intro, 5000);
        assertEquals(ctx.getPackageName(), main.getAction());
        assertTrue(intro.get().isFinishing());
        assertNull(session.getMultiShopList());
        ActivityController<MainWebActivity> mainScreen = Robolectric.buildActivity(MainWebActivity.class, main).setup();
        MainWebActivity activity = mainScreen.get();
        await(() -> activity.getDialog() != null && activity.getDialog().isShowing());
        assertEquals(ctx.getString(R.string.push_notification_setting), text(activity.getDialog().getWindow().getDecorView(), R.id.txtDialogTitle));
        // The push_flag the server stored for this device must match manual acceptance, as T or F.
        assertEquals(session.isPushAccepted(PushType.manual) ? "T" : "F", server.pushFlags("device:" + session.getHashImei()).get("push_flag"));
        assertTrue(session.getPushToken().length() > 10);
        assertFalse(session.isFirstAction());
        // Both controllers are torn down before the second launch, which reuses the same session.
        intro.pause().stop().destroy();
        mainScreen.pause().stop().destroy();

        intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        // This launch gets 15 s because it waits on the app settings request. Three shops come
        // back and the locale selects shop "2".
        main = startedScreen(intro, 15000);
        assertEquals(ctx.getPackageName(), main.getAction());
        assertEquals(3, session.getMultiShopList().size());
        assertEquals("en", session.getLanguageCode());
        assertEquals("2", session.getShopNumber());
    }

    @Test
    public void offlineStopsWithNetworkError() throws Exception {
        // With no active network the intro must stop without starting anything, so 1 s is enough.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(startedScreen(intro, 1000));
        assertEquals(ctx.getString(R.string.common_network_error), dialogMessage());
    }

    @Test
    public void refusedDeviceCheckStopsWithItsDialog() throws Exception {
        // Turning ADB on is enough for the device check to refuse.
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(startedScreen(intro, 1000));
        assertEquals(ctx.getString(R.string.intro_restricted_device), dialogMessage());
        // An emulator's model name does not skip the checks of a released build.
        ShadowBuild.setModel("Android SDK built for x86");
        intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(startedScreen(intro, 1000));
        assertEquals(ctx.getString(R.string.intro_restricted_device), dialogMessage());
    }
}
