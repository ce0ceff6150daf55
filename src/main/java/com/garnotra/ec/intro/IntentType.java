package com.garnotra.ec.intro;

/**
 * What launched the intro: a push for this shop, a URI scheme, a login action event, or nothing.
 */
public enum IntentType {
    FCM,
    SCHEME,
    LOGIN_ACTION_EVENT,
    NOBUNDLE
}
