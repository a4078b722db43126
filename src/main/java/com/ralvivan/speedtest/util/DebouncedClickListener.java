/*
 * Wraps a click handler so that a click is dropped when it arrives too soon after the last
 * accepted one; subclasses implement onDebouncedClick, which onClick calls only for accepted
 * clicks.
 */
package com.ralvivan.speedtest.util;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private final long minIntervalMillis;

    protected DebouncedClickListener() {
        this.minIntervalMillis = 500;
    }
    public DebouncedClickListener(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The check is strictly greater, so with the 500 ms default a click exactly 500 ms after
        // the last accepted one is still ignored.
        if (currentTime - lastClickTime > minIntervalMillis) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
}
