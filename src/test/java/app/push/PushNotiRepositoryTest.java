package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.api.ApiClient;
import app.data.PushBoxItem;
import app.network.cache.ApiCacheEntry;
import app.network.task.ApiCacheManager;
import app.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushNotiRepositoryTest {

    private Context context;
    private PushNotiRepository repository;

    @Before
    public void setUp() throws Exception {
        newSession();
        context = RuntimeEnvironment.getApplication();
        repository = new PushNotiRepository(context);
    }

    @After
    public void tearDown() {
        PushDbHelper.getInstance(context).closeDatabase();
    }

    // A new session singleton, for this test's application.
    public static SessionManager newSession() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ApiClient.getSessionManager(RuntimeEnvironment.getApplication());
    }

    // Runs main-thread tasks (also delayed ones) until done holds, for up to 5 s.
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void responseCacheIsKeptPerUrlAndVersionAndServesAsFailover() throws Exception {
        String url = "https://shop.example/api/1.0/mall/main-config";
        repository.saveApiCache(new ApiCacheEntry(url, "1.0.0", "{\"v\":1}"));
        repository.saveApiCache(new ApiCacheEntry(url, "1.0.0", "{\"v\":2}"));
        assertEquals("{\"v\":2}", repository.getApiCache(new String[]{url, "1.0.0"}).getResultData());
        assertNull(repository.getApiCache(new String[]{url, "1.0.1"}));
        assertEquals("{\"v\":2}", new ApiCacheManager(context).getCachedResult(url, "1.0.0"));

        // The session caches a handler's JSON in the background and hands it back as failover data.
        final SessionManager session = ApiClient.getSessionManager(context);
        session.sendRequest(url + "?shop_no=2", "{\"v\":3}");
        await(() -> "{\"v\":3}".equals(session.encrypt(url + "?shop_no=2")));
        assertEquals("{\"v\":2}", session.encrypt(url));
    }

    @Test
    public void storedPushesAreTrimmedToTheGroupCap() {
        for (int i = 1; i <= 35; i++) {
            repository.insert(new PushBoxItem(1, null, "mall_news", "news " + i, false, i, "n" + i, ""));
        }
        for (int i = 1; i <= 101; i++) {
            repository.insert(new PushBoxItem(1, null, "normal", "push " + i, false, 1000 + i, "p" + i, ""));
        }
        assertEquals(30, repository.trimOldPushes(new String[]{"1", "mall_news"}));
        assertEquals(100, repository.trimOldPushes(new String[]{"1", "normal"}));
        ArrayList<PushBoxItem> news = repository.getPushList(new String[]{"1", "mall_news", ""});
        assertEquals(30, news.size());
        assertEquals(6, news.get(0).getRegDate());
        assertEquals(100, repository.getPushList(new String[]{"1", "normal", ""}).size());
    }
}
