/*
 * Opens LoginActivity with a Korean locale and drives its LoginView. The tests cover the SNS
 * button row built from the server, the auto-login checkbox mirroring the session, and the alerts
 * or result of a login attempt. setUp waits until the SNS row has children, so each test starts
 * after the server has answered. login() fills the fields and clicks, then returns the dialog
 * message, or null when the screen finished.
 */
package com.garnotra.ec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LoginActivityTest extends TestSupport {

    private LoginActivity activity;
    private LoginView view;

    @Before
    public void setUp() throws Exception {
        // The intro stores the shop's language before any screen opens.
        session.setLanguageAndCountry("ko", "KR");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view = activity.findViewById(R.id.login_view);
        LinearLayout snsArea = view.findViewById(R.id.llsnsloginArea);
        // The buttons arrive after a server call, so waitFor polls until they are added.
        waitFor(() -> snsArea.getChildCount() > 0);
    }

    private String login(String id, String password) throws InterruptedException {
        // Resetting ShadowDialog stops a dialog from an earlier attempt from satisfying the wait
        // below.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // past the click listener's double-tap guard
        view.setEtid(id);
        view.setEtpassword(password);
        view.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait: the screen finishing on success, or a dialog that has a
        // message view. A dialog without that view does not count.
        waitFor(() -> activity.isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null));
        return activity.isFinishing() ? null : dialogMessage();
    }

    @Test
    public void snsButtonsComeFromTheServer() throws Exception {
        LinearLayout snsArea = view.findViewById(R.id.llsnsloginArea);
        // There are two buttons, in the order the server lists them, each labeled with its name.
        assertEquals(2, snsArea.getChildCount());
        assertEquals("Naver", text(snsArea.getChildAt(0), R.id.btnSnsLogin));
        assertEquals("Kakao", text(snsArea.getChildAt(1), R.id.btnSnsLogin));
        TextView naver = snsArea.getChildAt(0).findViewById(R.id.btnSnsLogin);
        // The icon loads asynchronously. Its first pixel must equal the expected opaque color,
        // which shows that the downloaded image became the left drawable.
        waitFor(() -> naver.getCompoundDrawables()[0] != null);
        assertEquals(0xFF03C75A, ((android.graphics.drawable.BitmapDrawable) naver.getCompoundDrawables()[0]).getBitmap().getPixel(0, 0));
    }

    @Test
    public void autoLoginBoxShowsTheSessionState() {
        assertTrue(session.isAutoLogin());
        assertTrue(((CheckBox) view.findViewById(R.id.cbAutoLogin)).isChecked());
    }

    @Test
    public void badInputAndWrongPasswordShowTheirAlerts() throws Exception {
        // The first two alerts are app string resources; the third is fixed English text, not a
        // resource.
        assertEquals(ctx.getString(R.string.login_fail_because_no_id), login("", "alice1234"));
        assertEquals(ctx.getString(R.string.login_fail_because_pw_wrong), login("alice@shop.example", "abc"));
        assertEquals("ID or password is incorrect.", login("alice@shop.example", "wrong-pw"));
    }

    @Test
    public void goodLoginReturnsOkWithLoginUpdate() throws Exception {
        login("alice@shop.example", "alice1234");
        assertTrue(activity.isFinishing());
        // Success finishes the screen with RESULT_OK and login_update set to true for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("login_update", false));
        assertTrue(session.isLoggedIn());
    }
}
