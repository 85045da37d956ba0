/*
 * Writes each ad lifecycle event as one info-level log line under the AdEventReport tag. Each
 * public method fixes an event name and hands off to report, which builds the line. The tests
 * match these lines exactly, so changing the wording breaks them.
 */
package com.event.report;

import android.util.Log;

/**
 * 广告事件上报：每个事件一行日志
 */
public class AdEventReportUtils {

    private static final String TAG = "AdEventReport";

    public static void requestStartNativeAd(String adId, String adFrom) {
        report("requestStartNativeAd", adId, adFrom, null);
    }

    public static void requestSuccessNativeAd(String adId, String adFrom) {
        report("requestSuccessNativeAd", adId, adFrom, null);
    }

    public static void requestFailNativeAd(String adId, String adFrom, String message) {
        report("requestFailNativeAd", adId, adFrom, message);
    }

    public static void adClickNativeAd(String adId, String adFrom) {
        report("adClickNativeAd", adId, adFrom, null);
    }

    public static void adExposedNativeAd(String adId, String adFrom) {
        report("adExposedNativeAd", adId, adFrom, null);
    }

    private static void report(String event, String adId, String adFrom, String message) {
        // A null message is left out entirely rather than printed as "message=null". For example,
        // a start event gives "requestStartNativeAd adId=icon_ad adFrom=main".
        Log.i(TAG, event + " adId=" + adId + " adFrom=" + adFrom + (message == null ? "" : " message=" + message));
    }
}
