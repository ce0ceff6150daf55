/*
 * Reads and writes cached API responses, keyed by URL and version, through a lazily created
 * PushNotiRepository. Writes run on a background AsyncTask so callers do not block. Each read or
 * write creates the repository on first use, and close releases it only if one was created.
 */
package app.network.task;

import android.content.Context;
import android.os.AsyncTask;

import app.network.cache.ApiCacheEntry;
import app.push.PushNotiRepository;

public class ApiCacheManager {

    protected PushNotiRepository repository;

    private Context context;

    public ApiCacheManager(Context context) {
        this.context = context;
    }

    public PushNotiRepository getRepository() {
        if(repository == null) {
            repository = new PushNotiRepository(context);
        }
        return repository;
    }

    private class SaveTask extends AsyncTask<ApiCacheEntry, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(ApiCacheEntry... params) {
            // Only the first entry passed to execute is saved; save always passes exactly one.
            saveEntry(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }
    }

    /**
     * version값에 따라 캐시된 api결과를 가져온다
     */
    public String getCachedResult(String apiUrl, String version) {
        if(repository == null) {
            repository = new PushNotiRepository(context);
        }
        String[] ids = {apiUrl, version};
        ApiCacheEntry apiCacheEntry = null;
        try {
            // Any repository failure is logged and treated as a cache miss, giving null.
            apiCacheEntry = repository.getApiCache(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiCacheEntry != null ? apiCacheEntry.getResultData() : null;
    }

    private void saveEntry(ApiCacheEntry apiCacheEntry) {
        if(repository == null) {
            repository = new PushNotiRepository(context);
        }
        repository.saveApiCache(apiCacheEntry);
    }

    /**
     * api결과를 비동기로 캐시한다.
     */
    public void save(ApiCacheEntry apiCacheEntry) {
        // Returns at once and the write happens later on a background thread, so an immediate
        // getCachedResult may not see it yet.
        new SaveTask().execute(apiCacheEntry);
    }

    public void close() {
        if (repository != null) repository.close();
    }
}
