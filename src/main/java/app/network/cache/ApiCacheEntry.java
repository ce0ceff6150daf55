package app.network.cache;

/**
 * One cached API response (api_cache table), keyed by url and app version.
 */
public class ApiCacheEntry {
    private String url;
    private String version;
    private String resultData;

    public ApiCacheEntry(String url, String version, String resultData) {
        this.url = url;
        this.version = version;
        this.resultData = resultData;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getResultData() {
        return resultData;
    }
}
