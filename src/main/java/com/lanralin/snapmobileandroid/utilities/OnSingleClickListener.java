/*
 * Click wrapper that debounces by time, separately for each listener instance.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the wrapped listener unless it comes within a second of the last one passed
 * on, so a double tap does not run the action twice.
 */
public class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    private final View.OnClickListener listener;
    private long lastClickTime;

    public OnSingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has passed yet. Dropped clicks do not move the mark: clicks at 5000,
        // 5600 and 6100 ms pass, drop, then pass.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) return;
        lastClickTime = now;
        listener.onClick(v);
    }
}
