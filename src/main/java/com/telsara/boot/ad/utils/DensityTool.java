package com.telsara.boot.ad.utils;

import android.content.Context;

public class DensityTool {

    /**
     * 屏幕宽度(px)
     */
    public static int getScressWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScresHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
