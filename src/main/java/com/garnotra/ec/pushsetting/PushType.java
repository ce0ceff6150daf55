package com.garnotra.ec.pushsetting;

/**
 * The push kinds whose acceptance the session keeps; "all" stands for manual, purchase and
 * promotion together, "old" for the flag of earlier app versions.
 */
public enum PushType {
    manual, purchase, promotion, popup, etiquette, all, old
}
