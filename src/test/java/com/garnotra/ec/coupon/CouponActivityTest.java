/*
 * Issues an install coupon through the API and opens the coupon list. The test checks the list's
 * single row and what a click on it returns, then opens the list again while the server fails
 * once, so the cached answer is listed.
 */
package com.garnotra.ec.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import app.R;
import app.TestSupport;
import app.api.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponActivityTest extends TestSupport {

    /**
     * open() waits for exactly one row with this text, so the live path and the cached path must
     * both yield the same single coupon.
     */
    private CouponActivity open() throws InterruptedException {
        final CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lvBoxList);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("App install coupon\n10% · 30 days", list.getAdapter().getItem(0));
        return screen;
    }

    @Test
    public void couponsAreListedOpenedAndKeptForAnOutage() throws Exception {
        await(cb -> ApiClient.getServerApi(session).issueCoupon(session.getAppStoreDomain(), "COUPON_FOR_INSTALLATION", cb));
        CouponActivity screen = open();
        ((ListView) screen.findViewById(R.id.lvBoxList)).performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals("https://www.shop.example/myshop/coupon/coupon.html?coupon_no=C1001",
                shadowOf(screen).getResultIntent().getStringExtra("RETURN_URL"));

        // The server fails: the cached copy of the last answer is listed.
        server.failNext(1);
        // The assertions inside open() pass only if the cached list matches the live one.
        open();
    }
}
