/*
 * Loads a Mimo native ad and renders it as a full-window view on an activity's decor view,
 * reporting load and show events to caller-supplied listeners. loadNativeAd releases any earlier
 * ad and hands the loaded data to the load listener instead of showing it. The caller can park
 * that data with putNativeAdData, fetch it later with getNativeAdData and pass it to showAd with a
 * layout id. showAd binds the ad into the inflated layout, arms a four-second auto-close and
 * registers the container for clicks, while destroy cancels all pending handler tasks, releases
 * the SDK ad and detaches the view.
 */
package com.telsara.boot.ad.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.event.report.AdEventReportUtils;
import com.telsara.boot.ad.utils.CommUtils;
import com.telsara.boot.ad.utils.LogUtils;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.my.cat.mi.R;
import com.xyz.network.task.TaskManager;
import com.xyz.network.task.Worker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.trade.saturn.stark.nativead.api.NVNativeImageView;

public class NativeAdvanceManage {
    private static volatile NativeAdvanceManage mInstance;

    private NativeAdvanceManage() {
    }

    public static NativeAdvanceManage getInstance() {
        if (mInstance == null) {
            synchronized (NativeAdvanceManage.class) {
                if (mInstance == null) {
                    mInstance = new NativeAdvanceManage();
                }
            }
        }
        return mInstance;
    }

    private static final String TAG = "NativeAdvanceManage";

    /**
     * Replaced on each load or show call and held strongly by the singleton until the next
     * replacement.
     */
    private NativeAdvanceLoadListener mNativeAdLoadListener;
    private NativeAdvanceShowListener mNativeAdShowListener;
    private NativeAd mNativeAd;
    private String adId;
    private String adFrom;
    /**
     * Holds at most one entry: putNativeAdData first removes the entry under the current mBeanKey
     * before adding one under the new key.
     */
    private final Map<String, NativeAdData> mNativeAdDataMap = new HashMap<>();
    private String mBeanKey;
    private View convertView;
    /**
     * Kept so the next showAd can cancel this timer before arming a new one.
     */
    private Runnable mAutoCloseRunnable;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadNativeAd(String adId, String adFrom, NativeAdvanceLoadListener loadListener) {
        // Clears pending handler tasks (auto-close and delayed reload), releases the previous SDK
        // ad and detaches its view before a new request starts.
        destroy();
        this.adId = adId;
        this.adFrom = adFrom;
        mNativeAdLoadListener = loadListener;
        AdEventReportUtils.requestStartNativeAd(adId, adFrom);
        mNativeAd = new NativeAd();
        mNativeAd.load(adId, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                AdEventReportUtils.requestSuccessNativeAd(adId, adFrom);
                LogUtils.e(TAG, "onAdLoadSuccess");
                if (null != mNativeAdLoadListener) {
                    mNativeAdLoadListener.onNativeAdLoaded(data);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                LogUtils.e(TAG, "onAdLoadFailed====" + errorCode + message);
                if (null != mNativeAdLoadListener) {
                    mNativeAdLoadListener.onNativeAdLoadFail(message);
                }
                AdEventReportUtils.requestFailNativeAd(adId, adFrom, message);
            }
        });
    }

    /**
     * Assumes loadNativeAd has run, since registration needs mNativeAd; without it the view is
     * filled but no click or exposure is reported.
     */
    public void showAd(Activity activity, int layoutId, NativeAdData nativeAdData, NativeAdvanceShowListener listener) {
        mNativeAdShowListener = listener;
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (this.convertView != null && this.convertView.getParent() != null) {
            ((ViewGroup) convertView.getParent()).removeView(convertView);
            this.convertView = null;
        }
        convertView = View.inflate(activity, layoutId, null);
        // Added without layout params, so the FrameLayout default of MATCH_PARENT in both
        // directions makes the view cover the window.
        decorView.addView(convertView);
        // Every id is optional; each binding below is skipped when its view is missing from the
        // layout.
        ImageView adClose = convertView.findViewById(R.id.ad_close);
        TextView adTitle = convertView.findViewById(R.id.ad_title);
        NVNativeImageView adSubject = convertView.findViewById(R.id.iv_ad_subject);
        TextView adLabel = convertView.findViewById(R.id.iv_ad_label);
        TextView adTextClose = convertView.findViewById(R.id.ad_text_close);
        TextView adDesc = convertView.findViewById(R.id.ad_desc);
        Button adClickBtn = convertView.findViewById(R.id.ad_click_btn);
        RelativeLayout rlContainerDiv = this.convertView.findViewById(R.id.ad_container_div);

        if (adClose != null) {
            // 无效点击时拦截触摸事件，直接关闭广告
            adClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When CommUtils reports the click as not valid, returning true consumes the
                    // touch so neither the close view nor its parents handle it; onClose fires,
                    // the ad is destroyed and a reload is scheduled for one minute later.
                    if (!CommUtils.isClickValid()) {
                        LogUtils.e(TAG, "adClose：无效 不往上传 下载广告");
                        if (mNativeAdShowListener != null) {
                            mNativeAdShowListener.onClose();
                        }
                        destroy();
                        //延迟一分钟请求
                        delayReloadNativeAd();
                        return true;
                    }
                    LogUtils.e(TAG, "adClose：有效 往上传关闭广告");
                    // Returning false lets the touch continue through normal view handling.
                    return false;
                }
            });
        }
        if (adTextClose != null) {
            adTextClose.setText("跳过");
            //4秒后 自动关闭
            mHandler.removeCallbacks(mAutoCloseRunnable);
            // Cancels the earlier show's timer, then arms a new one whose assignment inside the
            // call lets the next show cancel it. After 4000 ms it only calls onClose and leaves
            // removing the view to the listener.
            mHandler.postDelayed(mAutoCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mNativeAdShowListener != null) {
                        mNativeAdShowListener.onClose();
                    }
                }
            }, 4000);
            adTextClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNativeAdShowListener != null) {
                        mNativeAdShowListener.onClose();
                    }
                }
            });
        }
        if (adSubject != null) {
            List<String> imageList = nativeAdData.getImageList();
            if (imageList == null || imageList.isEmpty()) {
                adSubject.setImage("sssss", R.drawable.aap_ad_default);
            } else {
                String path = imageList.get(0);
                if (TextUtils.isEmpty(path)) {
                    adSubject.setImage("sssss", R.drawable.aap_ad_default);
                } else {
                    adSubject.setImage(path , R.drawable.aap_ad_default);
                }
            }
        }
        if (adLabel != null) {
            adLabel.setText(nativeAdData.getAdMark());
        }
        if (adDesc != null) {
            adDesc.setText(nativeAdData.getDesc());
        }
        if (adClickBtn != null) {
            // Ad type 2 gets the download label; every other value gets the view-details label.
            adClickBtn.setText(getAdTypeName(nativeAdData.getAdType()));
        }
        if (adTitle != null) {
            adTitle.setText(nativeAdData.getTitle());
        }
        if (mNativeAd != null) {
            // Registers the inner container when the layout has one, otherwise the whole inflated
            // view. A click notifies the listener, reports the click and then destroys the ad and
            // view.
            mNativeAd.registerAdView(rlContainerDiv == null ? this.convertView : rlContainerDiv, new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    LogUtils.e(TAG, "onAdClick");
                    if (null != mNativeAdShowListener) {
                        mNativeAdShowListener.onAdClicked();
                    }
                    AdEventReportUtils.adClickNativeAd(adId, adFrom);
                    destroy();
                }

                @Override
                public void onAdShow() {
                    LogUtils.e(TAG, "onAdShow");
                    if (null != mNativeAdShowListener) {
                        mNativeAdShowListener.onAdShow();
                    }
                    AdEventReportUtils.adExposedNativeAd(adId, adFrom);
                }
            });
        }
    }

    /**
     * 存储广告对象
     */
    public void putNativeAdData(String activityKey, NativeAdData nativeAdData) {
        // The new key is stored even when it is empty or the data is null, so a later
        // getNativeAdData returns null in both cases.
        removeNativeAdData();
        mBeanKey = activityKey;

        if (TextUtils.isEmpty(activityKey)) {
            LogUtils.e(TAG, "putFeedManager,activityKey is empty");
            return;
        }
        if (nativeAdData == null) {
            LogUtils.e(TAG, "putFeedManager,AdFeedManager is null");
            return;
        }
        // After the removal above, a repeated key is stored again instead of keeping the older
        // data.
        if (!containsKey(activityKey)) {
            mNativeAdDataMap.put(activityKey, nativeAdData);
        }
    }


    /**
     * 获取广告对象
     */
    public NativeAdData getNativeAdData() {
        // Reads only the entry under the most recent key passed to putNativeAdData.
        if (TextUtils.isEmpty(mBeanKey)) {
            LogUtils.e(TAG, "getFeedManager,activityKey is empty");
            return null;
        }
        if (!mNativeAdDataMap.containsKey(mBeanKey)) {
            return null;
        }
        return mNativeAdDataMap.get(mBeanKey);
    }

    /**
     * 移除广告对象
     */
    public void removeNativeAdData() {
        // Leaves mBeanKey set, so a later get returns null until a new put.
        if (TextUtils.isEmpty(mBeanKey)) {
            LogUtils.e(TAG, "removeFeedManager,activityKey is empty");
            return;
        }
        if (containsKey(mBeanKey)) {
            mNativeAdDataMap.remove(mBeanKey);
        }
    }

    /**
     * 判断是否已存储该key的广告对象
     */
    private boolean containsKey(String activityKey) {
        if (TextUtils.isEmpty(activityKey)) {
            LogUtils.e(TAG, "containsKey,activity is null");
            return false;
        }
        return mNativeAdDataMap.containsKey(activityKey);
    }

    private void delayReloadNativeAd() {
        // The worker only posts a 60000 ms delayed task to the main handler, which reloads with
        // the last adId, adFrom and load listener. A destroy before it fires removes it with the
        // other handler messages.
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                mHandler.postDelayed(()->{
                    //1分钟之后 自动请求
                    loadNativeAd(adId, adFrom, mNativeAdLoadListener);
                },60000);
            }
        });
    }

    public void destroy() {
        // A null token removes every pending callback and message on this handler, including the
        // auto-close timer and any delayed reload.
        mHandler.removeCallbacksAndMessages(null);
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        // The view field is cleared only when the view was attached to a parent.
        if (convertView != null && convertView.getParent() != null) {
            ((ViewGroup) convertView.getParent()).removeView(convertView);
            convertView = null;
        }
    }

    private String getAdTypeName(int adType) {
        if (adType == 1) {
            return "查看详情";
        } else if (adType == 2) {
            return "立即下载";
        } else {
            return "查看详情";
        }
    }
}
