package com.ralvovo.gulou.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated taps: a click within MIN_CLICK_DELAY_TIME of the last
 * accepted one (on this listener) is dropped, so a double tap sends one request or opens one screen.
 */
public abstract class OnContinuousClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onContinuousClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onContinuousClick(v);
        }
    }
}
