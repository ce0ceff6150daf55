package com.garnotra.ec.pushbox;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.R;
import app.TestSupport;

import com.garnotra.ec.pushbox.service.PushBoxService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotiBoxActivityTest extends TestSupport {

    private ListAdapter open() throws InterruptedException {
        final PushNotiBoxActivity screen = Robolectric.buildActivity(PushNotiBoxActivity.class).setup().get();
        final ListAdapter items = ((ListView) screen.findViewById(R.id.lvBoxList)).getAdapter();
        await(() -> items.getCount() == 3 && session.getAppStatus() == 0);
        return items;
    }

    @Test
    public void newPushesAreStoredOnceListedNewestFirstAndRead() throws Exception {
        // Alice (group 1) sees the two pushes to everyone and the one to her group.
        logInAlice();
        session.setAppStatus(3);
        ListAdapter items = open();
        assertEquals("신상품 입고 안내", String.valueOf(items.getItem(0)).split("\n")[0]);
        assertEquals("Group 1 members: double mileage today", String.valueOf(items.getItem(1)).split("\n")[0]);
        assertEquals("Welcome to the app", String.valueOf(items.getItem(2)).split("\n")[0]);

        session.setAppStatus(3);
        open();
        assertEquals(3, new PushBoxService(ctx).loadItems("mall_news", "1").size());
    }
}
