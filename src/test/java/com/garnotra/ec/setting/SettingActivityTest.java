/*
 * Walks the settings screen for a logged-in member. It waits for the main config to fill the
 * favourites, coupon and service center rows, then toggles auto-login and bottom-menu hiding and
 * clears the cache. It then opens the coupon box from a pushed link and logs out through the
 * server.
 */
package com.garnotra.ec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.R;
import app.TestSupport;

import com.garnotra.ec.coupon.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

public class SettingActivityTest extends TestSupport {

    // The rows share one listener that drops a second click within 600 ms.
    private static void click(View screen, int id) {
        // Moving the looper clock one second ahead before each click puts it past the 600 ms
        // window, so no click is dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    @Test
    public void settingsShowTheMainConfigAndActThroughTheServer() throws Exception {
        session.setLoginId("alice@shop.example");
        session.setLoggedIn(true);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        final SettingActivity activity = screen.get();
        final View v = activity.findViewById(R.id.setting_view);
        // The test server's main config lists two favourite links, hence two rows.
        await(() -> ((LinearLayout) v.findViewById(R.id.llFavoriteListArea)).getChildCount() == 2);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlCouponArea).getVisibility());
        assertEquals("1588-0000", text(v, R.id.ivConsumerCenter));
        assertEquals("alice@shop.example", text(v, R.id.txtLoginID));

        // Auto-login on is posted with the push settings, then kept in the session.
        ((Switch) v.findViewById(R.id.cbAutoLoginBox)).setChecked(true);
        await(() -> session.isAutoLogin());
        // The flags are keyed by the member id, since a member is logged in, and they carry shop
        // number 1.
        assertEquals("1", server.pushFlags("alice@shop.example").get("shop_no"));
        ((Switch) v.findViewById(R.id.cbBottomMenuBox)).setChecked(true);
        // No wait is needed here: the assert right after the switch shows the session is updated
        // on the same thread.
        assertTrue(session.isBottomMenuAutoHidden());

        // A file made in the cache directory must be gone once the clear is confirmed in the
        // dialog.
        File cached = new File(activity.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        click(v, R.id.txtCacheClearBtn);
        confirmDialog();
        assertFalse(cached.exists());
        assertEquals(activity.getString(R.string.cache_deleted), dialogMessage());

        // A pushed coupon link opens the coupon box.
        screen.newIntent(new Intent().putExtra("CALL_TO_FROM", "FCM").putExtra("ADDRESS", "shop://coupon"));
        // Request code 3 is the one the screen uses when it opens the coupon box for a pushed
        // coupon link.
        ShadowActivity.IntentForResult coupon = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CouponActivity.class.getName(), coupon.intent.getComponent().getClassName());
        assertEquals(3, coupon.requestCode);
        // A push with neither an address nor a URI opens nothing.
        screen.newIntent(new Intent().putExtra("CALL_TO_FROM", "FCM"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Logout goes to the server; closing its success dialog shows the logged-out state with sign-up.
        click(v, R.id.txtLogoutBtn);
        confirmDialog();
        await(() -> !session.isLoggedIn());
        assertEquals(activity.getString(R.string.logout_success), dialogMessage());
        confirmDialog();
        assertEquals(activity.getString(R.string.login), text(v, R.id.txtLoginID));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlJoinArea).getVisibility());
    }
}
