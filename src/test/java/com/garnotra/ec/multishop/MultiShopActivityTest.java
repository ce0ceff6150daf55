/*
 * Checks the shop picker. After the device is registered with the test server, the list offers
 * three shops. Tapping the second one sends shop_no 2 in the push settings, stores the shop number
 * and main URL in the session, starts the intro screen and finishes the picker.
 */
package com.garnotra.ec.multishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.R;
import app.TestSupport;
import app.api.ApiClient;

import com.garnotra.ec.intro.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MultiShopActivityTest extends TestSupport {

    @Test
    public void aChosenShopGetsThePushSettingsAndRestartsTheIntro() throws Exception {
        await(cb -> ApiClient.getServerApi(session).startDevice(session.getAppStoreDomain(), cb));
        final MultiShopActivity screen = Robolectric.buildActivity(MultiShopActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lvBoxList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("English Shop", list.getAdapter().getItem(1));

        // Clicks position 1, the row checked above as English Shop. The asserts below expect its
        // number 2 to reach both the server and the session.
        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intro = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("2", server.pushFlags("device:test-device").get("shop_no"));
        assertEquals("2", session.getShopNumber());
        assertEquals("https://en.shop.example", session.getMainUrl());
        assertTrue(screen.isFinishing());
    }
}
