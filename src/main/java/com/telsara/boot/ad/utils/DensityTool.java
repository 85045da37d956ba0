/*
 * Reads the current display's width and height in pixels from the context's resources.
 */
package com.telsara.boot.ad.utils;

import android.content.Context;

public class DensityTool {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
