package com.garnotra.ec.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval: a quick second tap on the same
 * listener is dropped. Override onSingleClick, or onClick to take every click.
 */
public class ClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }

    public void onSingleClick(View view) {
    }
}
