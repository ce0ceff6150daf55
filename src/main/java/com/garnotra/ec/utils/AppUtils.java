package com.garnotra.ec.utils;

/**
 * App-wide helpers (text checks, logging, dialogs, locale, device and web helpers) that the screens and the core call.
 */
public class AppUtils {

    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }
}
