/*
 * Stand-in for the MiMo ad SDK's NativeAd (the SDK isn't served here and ad services are not
 * rebuilt). It serves the ads of an inventory: the properties file (UTF-8) named by the system
 * property "mimo.ads", with keys <adId>.title, .desc, .adMark, .adType and .images (comma-separated
 * image paths, may be empty).
 */
package com.miui.zeus.mimo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NativeAd {

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData data);

        void onAdLoadFailed(int errorCode, String message);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<View> mViews = new ArrayList<>();
    private NativeAdData mData;
    private boolean mShown;

    public void load(String adId, NativeAdLoadListener listener) {
        Properties ads = new Properties();
        String file = System.getProperty("mimo.ads");
        if (file != null) {
            try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
                ads.load(in);
            } catch (IOException e) {
                ads.clear();
            }
        }
        if (ads.stringPropertyNames().stream().noneMatch(key -> key.startsWith(adId + "."))) {
            mHandler.post(() -> listener.onAdLoadFailed(-1, "no ad for " + adId + " in " + file));
            return;
        }
        List<String> images = new ArrayList<>();
        for (String path : ads.getProperty(adId + ".images", "").split(",")) {
            if (!path.trim().isEmpty()) {
                images.add(path.trim());
            }
        }
        NativeAdData data = new NativeAdData(ads.getProperty(adId + ".title"), ads.getProperty(adId + ".desc"),
                ads.getProperty(adId + ".adMark"), Integer.parseInt(ads.getProperty(adId + ".adType", "0").trim()), images);
        mHandler.post(() -> {
            mData = data;
            listener.onAdLoadSuccess(data);
        });
    }

    public void registerAdView(View view, NativeAdInteractionListener listener) {
        if (view == null) {
            return;
        }
        mViews.add(view);
        view.setOnClickListener(v -> listener.onAdClick());
        if (mData != null && !mShown) {
            mShown = true;
            listener.onAdShow();
        }
    }

    public void destroy() {
        for (View view : mViews) {
            view.setOnClickListener(null);
        }
        mViews.clear();
    }
}
