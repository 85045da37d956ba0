/*
 * Debounces clicks across the whole process; isClickValid is true only if at least 1000 ms have
 * passed since the previous call.
 */
package com.telsara.boot.ad.utils;

import android.os.SystemClock;

public class CommUtils {

    /**
     * 两次点击的最短间隔(ms)，间隔内的重复点击无效
     */
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starting at -1000 makes the very first call valid.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    public static synchronized boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        boolean valid = now - lastClickTime >= MIN_CLICK_INTERVAL;
        // This is updated on rejected calls too, so taps every 500 ms are never valid after the
        // first.
        lastClickTime = now;
        return valid;
    }
}
