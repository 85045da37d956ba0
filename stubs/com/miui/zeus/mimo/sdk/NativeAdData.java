/*
 * Stand-in for the MiMo ad SDK's NativeAdData (the SDK isn't served here): the data of one ad
 * that the NativeAd stand-in read from its inventory.
 */
package com.miui.zeus.mimo.sdk;

import java.util.List;

public class NativeAdData {

    private final String title;
    private final String desc;
    private final String adMark;
    private final int adType;
    private final List<String> imageList;

    NativeAdData(String title, String desc, String adMark, int adType, List<String> imageList) {
        this.title = title;
        this.desc = desc;
        this.adMark = adMark;
        this.adType = adType;
        this.imageList = imageList;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAdMark() {
        return adMark;
    }

    public int getAdType() {
        return adType;
    }

    public List<String> getImageList() {
        return imageList;
    }
}
