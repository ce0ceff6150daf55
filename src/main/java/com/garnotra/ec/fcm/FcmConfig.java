/*
 * Builds the four push-token action strings by adding a fixed word to one shared prefix, so
 * REGISTER becomes "com.garnotra.ec.fcm.REGISTER". The instance holds no state; getInstance only
 * shares it.
 */
package com.garnotra.ec.fcm;

/**
 * The local broadcast actions of the push-token flow (MainPresenter's token receiver).
 */
public class FcmConfig {

    private static final String PREFIX = "com.garnotra.ec.fcm.";
    private static FcmConfig instance;

    public static synchronized FcmConfig getInstance() {
        if (instance == null) {
            instance = new FcmConfig();
        }
        return instance;
    }

    public String getRegisterAction() {
        return PREFIX + "REGISTER";
    }

    public String getUnregisterAction() {
        return PREFIX + "UNREGISTER";
    }

    public String getRefreshAction() {
        return PREFIX + "REFRESH";
    }

    public String getBroadcastAction() {
        return PREFIX + "BROADCAST";
    }
}
