package com.garnotra.ec.pushbox.service;

import static app.push.PushNotiRepositoryTest.await;
import static app.push.PushNotiRepositoryTest.newSession;
import static org.junit.Assert.assertEquals;

import app.api.ServerApi;
import app.data.PushBoxItem;
import app.push.PushDbHelper;
import app.session.SessionManager;

import com.garnotra.ec.common.CommonErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import shop.stub.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushBoxServiceTest {

    private ShopApiServer server;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = ShopApiServer.start();
        session = newSession();
        session.setShopNumber("1");
        session.setApiAccessAddress("shop.example");
        // Alice (member group 1) is logged in with auto-login on.
        session.setAutoLogin(true);
        session.setLoginId("alice@shop.example");
        session.setLoggedIn(true);
        session.setGroupNo("1");
    }

    @After
    public void tearDown() {
        PushDbHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
        server.stop();
    }

    private ArrayList<PushBoxItem> fetch(PushBoxService service) throws InterruptedException {
        final Object[] answer = new Object[1];
        service.fetchNews(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onError(CommonErrorCode error) {
                answer[0] = error;
            }
        }, session.getShopNumber());
        await(() -> answer[0] != null);
        return (ArrayList<PushBoxItem>) answer[0];
    }

    @Test
    public void historyIsFetchedStoredOnceAndCountedForThisMember() throws Exception {
        PushBoxService service = new PushBoxService(RuntimeEnvironment.getApplication());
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
    }

    private static void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("shop.api.server") + "/stub/push").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
