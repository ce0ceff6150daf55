/*
 * Tests PushNotiRepository against the Robolectric context that TestSupport supplies. One test
 * checks the API response cache, which is keyed by URL and version, along with the session's
 * background failover cache. The other fills two push groups past their limits and checks that
 * trimming keeps only the newest rows. setUp builds a new repository before each test, so anything
 * shared between tests lives only in the storage behind ctx and session.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.TestSupport;
import app.data.PushBoxItem;
import app.network.cache.ApiCacheEntry;
import app.network.task.ApiCacheManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class PushNotiRepositoryTest extends TestSupport {

    private PushNotiRepository repository;

    @Before
    public void setUp() {
        repository = new PushNotiRepository(ctx);
    }

    @Test
    public void responseCacheIsKeptPerUrlAndVersionAndServesAsFailover() throws Exception {
        String url = "https://shop.example/api/1.0/mall/main-config";
        repository.saveApiCache(new ApiCacheEntry(url, "1.0.0", "{\"v\":1}"));
        // A second save for the same URL and version must win, so the lookup returns the later
        // payload, while a different version (1.0.1) finds nothing.
        repository.saveApiCache(new ApiCacheEntry(url, "1.0.0", "{\"v\":2}"));
        assertEquals("{\"v\":2}", repository.getApiCache(new String[]{url, "1.0.0"}).getResultData());
        assertNull(repository.getApiCache(new String[]{url, "1.0.1"}));
        // ApiCacheManager reads from the same store that the repository wrote to.
        assertEquals("{\"v\":2}", new ApiCacheManager(ctx).getCachedResult(url, "1.0.0"));

        // The session caches a handler's JSON in the background and hands it back as failover data.
        session.saveCachedResponse(url + "?shop_no=2", "{\"v\":3}");
        // The save runs off the calling thread, so the test polls until the value is readable. The
        // bare URL still returns the repository's earlier entry, which shows that the query string
        // is part of the key.
        await(() -> "{\"v\":3}".equals(session.getCachedResponse(url + "?shop_no=2")));
        assertEquals("{\"v\":2}", session.getCachedResponse(url));
    }

    @Test
    public void storedPushesAreTrimmedToTheGroupCap() {
        // The news group gets 35 rows with regDate 1..35, and the normal group gets 101 rows.
        // Trimming must leave 30 and 100 rows, and each call's return value equals the count left.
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
        // The five oldest news rows (regDate 1 to 5) are gone, so the first row listed has regDate
        // 6.
        assertEquals(6, news.get(0).getRegDate());
        assertEquals(100, repository.getPushList(new String[]{"1", "normal", ""}).size());
    }
}
