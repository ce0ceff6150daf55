package com.garnotra.ec.pushbox.service;

import static org.junit.Assert.assertEquals;

import app.TestSupport;
import app.data.PushBoxItem;

import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PushBoxServiceTest extends TestSupport {

    @Before
    public void setUp() {
        logInAlice();
    }

    private ArrayList<PushBoxItem> fetch(PushBoxService service) throws InterruptedException {
        return (ArrayList<PushBoxItem>) await(cb -> service.fetchNews(cb, session.getShopNumber()));
    }

    @Test
    public void historyIsFetchedStoredOnceAndCountedForThisMember() throws Exception {
        PushBoxService service = new PushBoxService(ctx);
        ArrayList<PushBoxItem> list = fetch(service);
        assertEquals(3, list.size());
        assertEquals("신상품 입고 안내", list.get(0).getContents());
        // Nothing stored yet: all three are unread for a group 1 member.
        assertEquals(3, service.markReadAndCount(list));

        service.saveInBackground(list);
        await(() -> service.loadItems("mall_news", "1").size() == 3);
        assertEquals(0, service.markReadAndCount(list));

        // A new push to group 2 and one to everyone: only the latter is unread for Alice.
        post("shop_no=1&member_group=2&message=group2");
        post("shop_no=1&member_group=&message=everyone");
        list = fetch(service);
        assertEquals(5, list.size());
        assertEquals(1, service.markReadAndCount(list));
        service.saveInBackground(list);
        // Only the two new ones are stored.
        await(() -> service.loadItems("mall_news", "1").size() == 5);
        // Logged out, only the three pushes to everyone count.
        session.setLoggedIn(false);
        assertEquals(3, service.markReadAndCount(list));
        // An item without a target id is one to everyone too.
        list.get(1).setTargetId(null);
        assertEquals(4, service.markReadAndCount(list));
    }

    public static void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("shop.api.server") + "/stub/push").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
