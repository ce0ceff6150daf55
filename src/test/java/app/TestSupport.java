package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ServerApi;
import app.push.PushDbHelper;
import app.session.SessionManager;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import shop.stub.ShopApiServer;

// Each test: the stand-in server, a new session singleton (process-wide) in test mode, no open screens;
// then the database is closed. Helpers wait on the main looper while the server answers.
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected final Context ctx = RuntimeEnvironment.getApplication();
    protected ShopApiServer server;
    protected SessionManager session;

    @Before
    public void startServer() throws Exception {
        server = ShopApiServer.start();
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionManager.setTestMode(true);
        BaseActivity.getActivities().clear();
        session = ApiClient.getSessionManager(ctx);
        install();
    }

    // The device as the intro leaves it after the first run: its id, shop 1 and the shop's API host.
    protected void install() {
        session.setFirstAction(false);
        session.setHashImei("test-device");
        session.setShopNumber("1");
        session.setApiAccessAddress("shop.example");
    }

    @After
    public void stopServer() {
        PushDbHelper.getInstance(ctx).closeDatabase();
        FirebaseApp.clearInstancesForTest(); // process-wide, like the session
        server.stop();
    }

    // Alice (member group 1) logged in with auto-login on.
    protected void logInAlice() {
        session.setAutoLogin(true);
        session.setLoginId("alice@shop.example");
        session.setLoggedIn(true);
        session.setGroupNo("1");
    }

    // Lets time pass on the main thread in 100 ms steps until done holds, for up to about 5 s.
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(waitFor(done));
    }

    // Sends a request and returns its answer (result or error).
    public static Object await(Consumer<ServerApi.ResultCallback> request) throws InterruptedException {
        final Object[] answer = new Object[1];
        request.accept(into(answer));
        await(() -> answer[0] != null);
        return answer[0];
    }

    // Stores the result or error of a request in answer[0].
    public static ServerApi.ResultCallback into(final Object[] answer) {
        return new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onError(CommonErrorCode error) {
                answer[0] = error;
            }
        };
    }

    public static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString();
    }

    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogRightBtn).performClick();
    }
}
