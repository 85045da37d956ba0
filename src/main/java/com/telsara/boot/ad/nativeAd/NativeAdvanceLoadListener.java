/*
 * Callbacks for one native ad load: either the ad data or a failure message.
 */
package com.telsara.boot.ad.nativeAd;

import com.miui.zeus.mimo.sdk.NativeAdData;

public interface NativeAdvanceLoadListener {

    void onNativeAdLoaded(NativeAdData data);

    void onNativeAdLoadFail(String message);
}
