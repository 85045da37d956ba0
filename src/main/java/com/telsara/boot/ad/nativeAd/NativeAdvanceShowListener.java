/*
 * Callbacks from a displayed native ad: closed, clicked and shown.
 */
package com.telsara.boot.ad.nativeAd;

public interface NativeAdvanceShowListener {

    void onClose();

    void onAdClicked();

    void onAdShow();
}
