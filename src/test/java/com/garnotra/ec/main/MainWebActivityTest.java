/*
 * Runs MainWebActivity under Robolectric with a shop session prepared in setUp, and checks its web
 * content view, bottom bar, custom URL schemes, file chooser and popups. startDevice fetches one
 * shop's app settings from the test server, so the toolbar and popup tests see that shop's
 * configuration. The helpers read the last loaded URL and the WebViewClient from the shadow of the
 * content web view. This lets tests call client callbacks directly and then check which URL
 * followed.
 */
package com.garnotra.ec.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.TestSupport;
import app.api.ApiClient;
import app.api.model.ApiRequests;
import app.menu.BottomBar;
import app.popup.PopupInfo;
import app.session.SessionManager;
import app.shop.core.popup.PopupDialog;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.webview.MyWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

public class MainWebActivityTest extends TestSupport {

    @Before
    public void setUp() {
        session.setMallId("garnotrashop");
        session.setLanguageAndCountry("ko", "KR");
        session.setMainUrl("http://www.shop.example");
        // Forced https makes the http main URL load as https, as the first toolbar assertion
        // shows.
        session.setShopProtocol(true);
    }

    // The app settings of a shop from the server, applied to the session as the intro does.
    private void startDevice(String shopNo) throws InterruptedException {
        session.setShopNumber(shopNo);
        // await passes cb to the API call and returns whatever cb receives. A CommonErrorCode
        // there means the request failed.
        Object answer = await(cb -> ApiClient.getServerApi(session).startDevice(session.getApiAccessAddress(), cb));
        assertFalse(String.valueOf(answer), answer instanceof CommonErrorCode);
    }

    private static MainWebActivity open() {
        return Robolectric.buildActivity(MainWebActivity.class).setup().get();
    }

    private static String loaded(MainWebActivity activity) {
        return shadowOf(activity.getWebViewView().getContentWebView()).getLastLoadedUrl();
    }

    private static BottomBar bar(MainWebActivity activity) {
        // The bottom bar is the first child of its container.
        return (BottomBar) ((ViewGroup) activity.findViewById(R.id.rlBottomToolbarContainer)).getChildAt(0);
    }

    private static WebViewClient client(MainWebActivity activity) {
        return shadowOf(activity.getWebViewView().getContentWebView()).getWebViewClient();
    }

    // Job 2: main url with the shop's protocol and user agent, toolbar, web error and retry, new window, exit.
    @Test
    public void mainScreenLoadsTheShopAndItsToolbarActs() throws Exception {
        startDevice("2");
        MainWebActivity activity = open();
        MyWebView content = activity.getWebViewView().getContentWebView();
        // The http main URL is loaded as https. The user agent carries the platform, the mall ID
        // and shop number 2, and it matches the session's copy.
        assertEquals("https://www.shop.example", loaded(activity));
        String userAgent = content.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains("[android] [garnotrashop][2]"));
        assertEquals(userAgent, session.getUserAgent());

        BottomBar bar = bar(activity);
        // LINK loads the product list page.
        bar.getMenuLayout("LINK").performClick();
        assertEquals("https://www.shop.example/product/list.html", loaded(activity));
        // A shop without forced https still keeps an https link on https.
        session.setShopProtocol(false);
        activity.getWebViewView().loadUrl("https://www.shop.example/order/basket.html");
        assertEquals("https://www.shop.example/order/basket.html", loaded(activity));
        session.setShopProtocol(true);
        bar.getMenuLayout("HOME").performClick();
        assertEquals("https://www.shop.example", loaded(activity));
        // REFRESH is driven by a touch ACTION_UP rather than a click, and it reloads the page
        // through javascript.
        bar.getMenuLayout("REFRESH").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("javascript:window.location.reload( true )", loaded(activity));
        // SETTINGS and NOTIFICATION each start their screen for a result.
        bar.getMenuLayout("SETTINGS").performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        bar.getMenuLayout("NOTIFICATION").performClick();
        assertEquals(PushNotiBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Calling the client's error callback directly shows the error container with the host
        // lookup message.
        client(activity).onReceivedError(content, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.shop.example");
        View error = activity.getWebViewView().getWebViewErrorContainer();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(ctx.getString(R.string.web_error_host_lockup), text(error, R.id.txtErrorMessage1));
        // Loading about:blank changes the last URL, so the reload that the retry triggers can be
        // seen.
        content.loadUrl("about:blank");
        activity.findViewById(R.id.txtRetryBtn).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("javascript:window.location.reload( true )", loaded(activity));

        // A new-window request hands a WebViewTransport to the chrome client, and the child web
        // view is added to the container. Back then removes it and reports the key as handled.
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = content.new WebViewTransport();
        shadowOf(content).getWebChromeClient().onCreateWindow(content, false, true, window);
        assertEquals(1, activity.getWebViewView().getWebViewContainer().getChildCount());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, activity.getWebViewView().getWebViewContainer().getChildCount());

        // The first back press only shows a toast; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(ctx.getString(R.string.back_key_preesed_app_close), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Job 2's file chooser: the camera is handed a content uri for its picture, which goes back to the page.
    @Test
    public void fileChooserHandsTheCameraAContentUriAndThePageThePicture() {
        // Both permissions are granted so the chooser does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders lie under the storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A fake camera app answers ACTION_IMAGE_CAPTURE, so the chooser offers a camera intent as
        // its first initial intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainWebActivity activity = open();
        MyWebView content = activity.getWebViewView().getContentWebView();
        Uri[][] picked = new Uri[1][];
        shadowOf(content).getWebChromeClient().onShowFileChooser(content, uris -> picked[0] = uris, null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT must use the content scheme.
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // A RESULT_OK with null data must give the page exactly the camera's output uri.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    // Job 3: login://?auth_string=..., logout://, recentproduct://.
    @Test
    public void webLoginLogoutAndRecentProductLinks() throws Exception {
        startDevice("2");
        ApiRequests.LoginParams params = new ApiRequests.LoginParams();
        params.put("email", "alice@shop.example");
        params.put("password", "alice1234");
        Object token = await(cb -> ApiClient.getServerApi(session).loginWithCredentials("auth.shop.example", params, cb));
        MainWebActivity activity = open();
        MyWebView content = activity.getWebViewView().getContentWebView();

        // The client consumes the login scheme. It stores the credentials, turns auto-login on as
        // use_autologin=T asks, and loads redirect_url.
        assertTrue(client(activity).shouldOverrideUrlLoading(content, "login://?auth_string=" + token
                + "&use_autologin=T&redirect_url=https://www.shop.example/myshop/index.html"));
        // The login completes in the background, so the test waits for the stored password and the
        // logged-in state.
        await(() -> "alice1234".equals(session.getLoginPw()) && session.isLoggedIn());
        assertEquals("alice@shop.example", session.getLoginId());
        assertTrue(session.isAutoLogin());
        assertEquals("https://www.shop.example/myshop/index.html", loaded(activity));
        // A later check sets the login type to logincheckweb and fills in the member group.
        await(() -> "logincheckweb".equals(activity.getLoginType()) && session.getGroupNo() != null);

        assertTrue(client(activity).shouldOverrideUrlLoading(content, "logout://?redirect_url=https://www.shop.example/"));
        assertFalse(session.isLoggedIn());
        assertEquals("https://www.shop.example/", loaded(activity));
        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        // The server's recent-product flag arrives as "" (an emptied string), so it is set here.
        session.setUseFlag(true);
        // A local HTTP server on a free port serves an 8×8 PNG for any path under
        // /web/product/tiny/. The main URL then points at it, so the thumbnail request resolves.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        images.createContext("/web/product/tiny/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            session.setMainUrl("http://127.0.0.1:" + images.getAddress().getPort());
            // The link stores only the simg_src value. The bar then loads the image from the main
            // URL and shows it as a StateListDrawable.
            assertTrue(client(activity).shouldOverrideUrlLoading(content, "recentproduct://setinfo?simg_src=p1.png"));
            assertEquals("p1.png", session.getRecentProductImageUrl());
            ImageView thumbnail = (ImageView) bar(activity).getMenuLayout("RECENTLY_VIEWED_ITEMS").getChildAt(0);
            await(() -> thumbnail.getDrawable() instanceof StateListDrawable);
        } finally {
            images.stop(0);
        }
    }

    // Job 11: the image popup once, "not today", a notice popup, the push recommendation after 7 days off.
    @Test
    public void popupsAndPushRecommendation() throws Exception {
        // Shop 1's settings bring an image popup that shows on open.
        startDevice("1");
        open();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupDialog && popup.isShowing());
        // Not today closes the popup and records P100 as done, so the next open shows no new
        // dialog.
        popup.findViewById(R.id.txtPopupNotToday).performClick();
        assertFalse(popup.isShowing());
        assertTrue(session.isPopupShowDone());
        assertEquals("P100", session.getPopupNo());
        open();
        assertEquals(popup, ShadowDialog.getLatestDialog());

        // A NOTICE popup with cycle ALWAYS shows a dialog titled from the popup, and its right
        // button closes it.
        PopupInfo notice = new PopupInfo();
        notice.setPopupNo("N1");
        notice.setPopupType("NOTICE");
        notice.setPopupTitle("Holiday delivery");
        notice.setNoticeContent("Orders ship on Monday.");
        notice.setDisplayCycleType("ALWAYS");
        session.setPopupInfo(notice);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Holiday delivery", ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
        dialog.findViewById(R.id.txtDialogRightBtn).performClick();
        assertFalse(dialog.isShowing());

        // With no popup, manual push off and the last recommendation 8 days back, the screen
        // stores a newer time and shows a snackbar after 21 s of looper time.
        session.setPopupInfo(null);
        session.setPushAccepted(PushType.manual, false);
        // 8 × 24 × 3600 = 691,200 as an int, then × 1000L gives 691,200,000 ms as a long.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        session.putValue("key_push_recommend", eightDaysAgo);
        MainWebActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue((Long) session.getValue("key_push_recommend", SessionManager.PrefType.LONG) > eightDaysAgo);
        assertNotNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
