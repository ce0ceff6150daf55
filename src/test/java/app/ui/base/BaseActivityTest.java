package app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.api.ApiClient;
import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;

import com.garnotra.ec.common.CommonErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;

import shop.stub.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        @Override
        protected void onViewClicked(View view) {
        }
    }

    private ShopApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopApiServer.start();
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionManager.setTestMode(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resumeAfterTimeoutLogsInAgain() throws Exception {
        SessionManager session = ApiClient.getSessionManager(RuntimeEnvironment.getApplication());
        session.setLoginId("alice@shop.example");
        session.setLoginPw("alice1234");
        session.setLoggedIn(true);
        final Object[] login = new Object[1];
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        screen.get().setLoginCallback(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                login[0] = result;
            }

            @Override
            public void onError(CommonErrorCode error) {
                login[0] = error;
            }
        });
        screen.pause();
        // The 60 s session timer started by onPause fires.
        Field task = SessionManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(session)).run();
        screen.resume();
        for (int i = 0; i < 100 && login[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(login[0]), login[0] instanceof ShopSettingsModel.LoginResult);
        assertEquals("logincheck", screen.get().getLoginType());
        assertTrue(session.isLoggedIn());
    }
}
