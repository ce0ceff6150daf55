package app.tracking;

import android.content.Context;
import android.net.Uri;

import com.garnotra.ec.utils.AppUtils;

/**
 * Event tracking (login, join, page views, push token). Callers track only when a tracker exists
 * (peekInstance / getTracker); nothing in the app creates one, so tracking stays off.
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    // The tracker if one was created, else null.
    public static EventTracker peekInstance() {
        return instance;
    }

    public static EventTracker getTracker() {
        return instance;
    }

    public void logEvent(String name, String params) {
        AppUtils.getInstance().printLog("event " + name + " " + params);
    }

    public void trackEvent(String name) {
        logEvent(name, null);
    }

    public void trackEvent(String name, String params) {
        logEvent(name, params);
    }

    public void trackPageView(Context context, Uri uri) {
        logEvent("page_view", String.valueOf(uri));
    }

    public void trackFcmToken(String token, Context context) {
        logEvent("fcm_token", token);
    }
}
