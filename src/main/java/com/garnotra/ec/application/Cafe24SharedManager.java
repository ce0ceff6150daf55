package com.garnotra.ec.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import app.api.ApiClient;
import app.session.SessionManager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The application: holds the process-wide context, registers the session's network receiver
 * and makes the device hash the session keeps (the local database key).
 */
public class Cafe24SharedManager extends Application {

    private static Cafe24SharedManager instance;

    public static Cafe24SharedManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SessionManager session = ApiClient.getSessionManager(this);
        registerReceiver(session.getNetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Stores a SHA-256 hash of the device's Android id (a random id when there is none) in the session.
    public void initHashImei() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((deviceId + getPackageName()).getBytes("UTF-8"))) {
                hash.append(String.format("%02x", b));
            }
            ApiClient.getSessionManager(this).setHashImei(hash.toString());
        } catch (Exception e) {
            ApiClient.getSessionManager(this).setHashImei(deviceId);
        }
    }
}
