/*
 * Takes a minimal BaseActivity subclass through pause and resume to check that an expired session
 * logs in again with the stored credentials. Screen exists so that Robolectric can build a
 * concrete activity. The test captures the login callback's result and then checks the login type
 * and the session state.
 */
package app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.TestSupport;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.TimerTask;

public class BaseActivityTest extends TestSupport {

    public static class Screen extends BaseActivity {
        @Override
        protected void onViewClicked(View view) {
        }
    }

    @Test
    public void resumeAfterTimeoutLogsInAgain() throws Exception {
        session.setLoginId("alice@shop.example");
        session.setLoginPw("alice1234");
        session.setLoggedIn(true);
        // This one-slot array lets the callback hand its result out; into(login) comes from
        // TestSupport.
        final Object[] login = new Object[1];
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        screen.get().setLoginCallback(into(login));
        screen.pause();
        // The 60 s session timer started by onPause fires.
        Field task = SessionManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(session)).run();
        screen.resume();
        waitFor(() -> login[0] != null);
        // The result's text is the failure message, so an error result shows what came back.
        assertTrue(String.valueOf(login[0]), login[0] instanceof ShopSettingsModel.LoginResult);
        assertEquals("logincheck", screen.get().getLoginType());
        assertTrue(session.isLoggedIn());
    }
}
