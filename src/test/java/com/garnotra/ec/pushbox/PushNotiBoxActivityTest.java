/*
 * Opens the push box screen against the test server's push history and checks what it lists and
 * stores. Rows come newest first. Only pushes to everyone or to the viewer's group appear. Opening
 * the screen again stores no push twice.
 */
package com.garnotra.ec.pushbox;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.R;
import app.TestSupport;

import com.garnotra.ec.pushbox.service.PushBoxService;
import com.garnotra.ec.pushbox.service.PushBoxServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotiBoxActivityTest extends TestSupport {

    /**
     * Builds the screen, then waits until the list holds the given number of rows and the
     * session's app status reads 0 again. Each test sets the status to 3 just before opening.
     */
    private ListAdapter open(int shown) throws InterruptedException {
        final PushNotiBoxActivity screen = Robolectric.buildActivity(PushNotiBoxActivity.class).setup().get();
        final ListAdapter items = ((ListView) screen.findViewById(R.id.lvBoxList)).getAdapter();
        await(() -> items.getCount() == shown && session.getAppStatus() == 0);
        return items;
    }

    @Test
    public void newPushesAreStoredOnceListedNewestFirstAndRead() throws Exception {
        // Alice (group 1) sees the two pushes to everyone and the one to her group.
        logInAlice();
        session.setAppStatus(3);
        ListAdapter items = open(3);
        assertEquals("신상품 입고 안내", String.valueOf(items.getItem(0)).split("\n")[0]);
        assertEquals("Group 1 members: double mileage today", String.valueOf(items.getItem(1)).split("\n")[0]);
        assertEquals("Welcome to the app", String.valueOf(items.getItem(2)).split("\n")[0]);

        // The second opening fetches the same three pushes. The stored count staying at 3 shows
        // that none was saved twice.
        session.setAppStatus(3);
        open(3);
        assertEquals(3, new PushBoxService(ctx).loadItems("mall_news", "1").size());
    }

    @Test
    public void pushesForAGroupAreNotStoredAgainForOthers() throws Exception {
        // Shop 2, logged out: a push to group 1 after the ones to everyone.
        session.setShopNumber("2");
        // Shop 2's history already holds one push to everyone, so these two make three. The group
        // 1 push is left out for a logged-out viewer, which gives two rows, both on the first
        // opening and on the second.
        PushBoxServiceTest.post("shop_no=2&member_group=&message=New arrivals");
        PushBoxServiceTest.post("shop_no=2&member_group=1&message=Group 1 only");
        session.setAppStatus(3);
        open(2);
        session.setAppStatus(3);
        open(2);
        assertEquals(2, new PushBoxService(ctx).loadItems("mall_news", "2").size());
    }

    @Test
    public void aMemberWithoutAutoLoginSeesHisPushes() throws Exception {
        // Bob (group 2) logged in with auto-login off sees the two pushes to everyone.
        session.setLoginId("bob@shop.example");
        session.setLoggedIn(true);
        session.setGroupNo("2");
        session.setAppStatus(3);
        assertEquals("Welcome to the app", String.valueOf(open(2).getItem(1)).split("\n")[0]);
    }
}
