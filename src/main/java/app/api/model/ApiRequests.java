package app.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters the screens build and ApiClient sends as the request body.
 */
public class ApiRequests {

    public static class ApiParams {
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public void put(String key, String value) {
            params.put(key, value);
        }

        public Map<String, String> toMap() {
            return params;
        }
    }

    public static class LoginParams extends ApiParams {
    }
}
