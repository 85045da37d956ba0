/*
 * On creation, the activity requests an icon ad and a native ad for the "main" placement, and it
 * shows the native ad as soon as that ad loads. The loaded data is cached under this activity's
 * tag before showAd reads it back through getNativeAdData, so the put must come first. Closing the
 * native ad destroys the manager. Clicks, shows and load failures are only written to the error
 * log.
 */
package com.my.cat.mi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.miui.zeus.mimo.sdk.NativeAdData;
import com.telsara.boot.ad.nativeAd.IconNativeManager;
import com.telsara.boot.ad.nativeAd.NativeAdvanceLoadListener;
import com.telsara.boot.ad.nativeAd.NativeAdvanceManage;
import com.telsara.boot.ad.nativeAd.NativeAdvanceShowListener;
import com.telsara.boot.ad.utils.LogUtils;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    public static final String ICON_AD_ID = "icon_ad";
    public static final String NATIVE_AD_ID = "native_ad";
    public static final String AD_FROM = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the tests, the first group places the icon: 0.05f and 0.2f become its right and
        // bottom margins as fractions of screen size (54 and 384 px on a 1080x1920 screen), and
        // 0.9f is its alpha. In the second group, 0.12f sets the bottom margin of the tips text.
        IconNativeManager.getInstance().loadAd(this, ICON_AD_ID, AD_FROM,
                0, Gravity.END | Gravity.BOTTOM, 0f, 0f, 0.05f, 0.2f, 0.9f,
                0, Gravity.END | Gravity.BOTTOM, 0f, 0f, 0.05f, 0.12f, "更多福利", R.drawable.aap_ad_default);
        NativeAdvanceManage.getInstance().loadNativeAd(NATIVE_AD_ID, AD_FROM, new NativeAdvanceLoadListener() {
            @Override
            public void onNativeAdLoaded(NativeAdData data) {
                NativeAdvanceManage manage = NativeAdvanceManage.getInstance();
                manage.putNativeAdData(TAG, data);
                manage.showAd(MainActivity.this, R.layout.aap_native_advance_layout, manage.getNativeAdData(), new NativeAdvanceShowListener() {
                    @Override
                    public void onClose() {
                        // Destroying here runs on every close, whether it comes from the timer,
                        // the skip tap or the close icon.
                        manage.destroy();
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtils.e(TAG, "native ad clicked");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.e(TAG, "native ad shown");
                    }
                });
            }

            @Override
            public void onNativeAdLoadFail(String message) {
                LogUtils.e(TAG, "native ad load failed: " + message);
            }
        });
    }
}
