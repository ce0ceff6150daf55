package com.garnotra.ec.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import app.R;
import app.api.ApiClient;
import app.api.ServerApi;
import app.push.PushDbHelper;
import app.session.SessionManager;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.stub.ShopApiServer;

// The stand-in server, a fresh session on shop 1 in test mode, and waiting for the server's answers.
public abstract class ScreenTestBase {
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
        session.setHashImei("test-device");
        session.setShopNumber("1");
        session.setApiAccessAddress("shop.example");
    }

    @After
    public void stopServer() {
        PushDbHelper.getInstance(ctx).closeDatabase();
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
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

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString();
    }

    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogRightBtn).performClick();
    }
}
