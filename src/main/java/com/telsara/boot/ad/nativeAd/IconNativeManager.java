/*
 * Loads one native ad through the Mimo SDK and overlays two views on the host activity's decor
 * view: a picture view and a tips view with an optional icon and title. loadAd copies every layout
 * and position argument into fields, tears down any previous ad with destroy, then starts a load.
 * On success it keeps the data and posts showAd to the main thread, which builds both overlays
 * from those fields and registers four views for click and exposure callbacks. A click on a
 * registered view or on the close icon calls destroy, which detaches the overlays and releases the
 * SDK ad.
 */
package com.telsara.boot.ad.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.event.report.AdEventReportUtils;
import com.telsara.boot.ad.utils.DensityTool;
import com.telsara.boot.ad.utils.LogUtils;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.my.cat.mi.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.trade.saturn.stark.nativead.api.NVNativeImageView;

public class IconNativeManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile IconNativeManager mInstance;
    private IconNativeManager() {
    }

    public static IconNativeManager getInstance() {
        if (mInstance == null) {
            synchronized (IconNativeManager.class) {
                if (mInstance == null) {
                    mInstance = new IconNativeManager();
                }
            }
        }
        return mInstance;
    }
    private static final String TAG = "IconNativeManager";
    /**
     * Held weakly so this singleton does not keep the activity alive; every show step returns
     * early once get() yields null.
     */
    private WeakReference<Activity> mRef;
    private NativeAd mNativeAd;
    private NativeAdData mNativeAdData;
    /**
     * Both overlay views are cached here and reused by later shows; destroy clears a field only
     * when its view was attached to a parent.
     */
    private View moreContainer;
    private View mAdContentView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView imClose;
    private NVNativeImageView imPhoto;
    private TextView tvTipsTitle;
    private ImageView imMoreWelfare;

    /**
     * Snapshot of the last loadAd arguments, read later by the posted showAd; a second loadAd
     * before that post runs overwrites them.
     */
    private int adLayout,adGravity;
    private float adLeft,adTop,adRight,adBottom,adAlpha;
    private int tipsLayout,tipsGravity;
    private float tipsLeft,tipsTop,tipsRight,tipsBottom;
    private String tipsTitle;
    private int tipsImage;
    private String adId;
    private String adFrom;


    /**
     * Ratios are fractions of the screen size that become pixel margins. A layout id of zero or
     * less selects the default layout, a tipsImage of zero or less hides the icon, and an empty
     * tipsTitle hides the title.
     */
    public void loadAd(Activity activity, String adId, String adFrom, int adLayout, int adGravity, float adLeft, float adTop, float adRight, float adBottom, float adAlpha, int tipsLayout, int tipsGravity, float tipsLeft, float tipsTop, float tipsRight, float tipsBottom, String tipsTitle, int tipsImage) {
        mRef = new WeakReference<>(activity);
        this.adFrom = adFrom;
        this.adId = adId;
        this.adLayout = adLayout;
        this.adGravity = adGravity;
        this.adLeft = adLeft;
        this.adTop = adTop;
        this.adRight = adRight;
        this.adBottom = adBottom;
        this.adAlpha = adAlpha;
        this.tipsLayout = tipsLayout;
        this.tipsGravity = tipsGravity;
        this.tipsLeft = tipsLeft;
        this.tipsTop = tipsTop;
        this.tipsRight = tipsRight;
        this.tipsBottom = tipsBottom;
        this.tipsTitle = tipsTitle;
        this.tipsImage = tipsImage;
        // Runs after the fields are stored but before the new NativeAd is created, so the previous
        // overlays and SDK object are released and showAd later registers views against the new
        // instance.
        destroy();
        mNativeAd = new NativeAd();
        mNativeAd.load(adId, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                // A null result ends the load silently, with no success or failure report.
                if(data==null){
                    return;
                }
                LogUtils.e(TAG,"onAdLoadSuccess");
                mNativeAdData = data;
                // Posting to the main-looper handler keeps all view creation on the UI thread,
                // whichever thread delivers this callback.
                mHandler.post(() -> showAd());
                AdEventReportUtils.requestSuccessNativeAd(adId,adFrom);
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                LogUtils.e(TAG,"onAdLoadFailed"+ message);
                AdEventReportUtils.requestFailNativeAd(adId,adFrom,message);
            }
        });
        // The start event is reported after load has been called, not before.
        AdEventReportUtils.requestStartNativeAd(adId,adFrom);
    }

    private void showAd() {
        if (mRef == null || mRef.get() == null) {
            return;
        }
        if (mNativeAdData == null) {
            return;
        }
        // Order matters: homeNative fills imPhoto and imClose, and setShowTips fills imMoreWelfare
        // and tvTipsTitle, before the null checks and registrations below read them.
        homeNative(adLayout,adGravity,adLeft,adTop,adRight, adBottom);
        setShowTips(tipsLayout, tipsGravity, tipsLeft, tipsTop, tipsRight, tipsBottom, tipsTitle, tipsImage);
        if (imPhoto != null) {
            List<String> imageList = mNativeAdData.getImageList();
          // Uses the first image URL when it is non-empty; otherwise a fixed string is passed
          // together with the default drawable.
          if(imageList==null||imageList.isEmpty()){
              imPhoto.setImage("sssss", R.drawable.aap_ad_default);
          }else{
              String path = imageList.get(0);
              if (TextUtils.isEmpty(path)) {
                  imPhoto.setImage("sssss", R.drawable.aap_ad_default);
              } else {
                  imPhoto.setImage(path, R.drawable.aap_ad_default);
              }
          }
            // The configured alpha affects only the picture, not the tips view.
            imPhoto.setAlpha(adAlpha);

        }
        if (imClose != null) {
            // Closing through this icon only tears down the overlays and the SDK ad; no event is
            // reported.
            imClose.setOnClickListener(v -> {
                destroy();
            });
        }
        // The same listener logic is registered on four views, so a click on any of them destroys
        // both overlays and then reports one click.
        if (mNativeAd != null) {
            mNativeAd.registerAdView(imMoreWelfare, new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    LogUtils.e(TAG,"onAdClick");
                    destroy();
                    AdEventReportUtils.adClickNativeAd(adId,adFrom);
                }

                @Override
                public void onAdShow() {
                    LogUtils.e(TAG,"onAdShow");
                    AdEventReportUtils.adExposedNativeAd(adId,adFrom);
                }
            });
            mNativeAd.registerAdView(tvTipsTitle, new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    LogUtils.e(TAG,"onAdClick");
                    destroy();
                    AdEventReportUtils.adClickNativeAd(adId,adFrom);
                }

                @Override
                public void onAdShow() {
                    LogUtils.e(TAG,"onAdShow");
                    AdEventReportUtils.adExposedNativeAd(adId,adFrom);
                }
            });
            mNativeAd.registerAdView(moreContainer, new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    LogUtils.e(TAG,"onAdClick");
                    destroy();
                    AdEventReportUtils.adClickNativeAd(adId,adFrom);
                }

                @Override
                public void onAdShow() {
                    LogUtils.e(TAG,"onAdShow");
                    AdEventReportUtils.adExposedNativeAd(adId,adFrom);
                }
            });
            mNativeAd.registerAdView(mAdContentView, new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    LogUtils.e(TAG,"onAdClick");
                    destroy();
                    AdEventReportUtils.adClickNativeAd(adId,adFrom);
                }

                @Override
                public void onAdShow() {
                    LogUtils.e(TAG,"onAdShow");
                    AdEventReportUtils.adExposedNativeAd(adId,adFrom);
                }
            });
        } else {
            // Reached when destroy ran between the load callback and this posted call, leaving
            // mNativeAd null; exposure is still reported here, with no view registered.
            AdEventReportUtils.adExposedNativeAd(adId,adFrom);
        }
    }


    /**
     * 展示native
     */
    private void homeNative(int layoutId,int gravity,float leftRatio,float topRatio,float rightRatio,float bottomRatio) {
        // Margins scale with the screen: on a 1080 x 2340 screen a leftRatio of 0.05 gives (int)
        // 54.0 = 54 px and a topRatio of 0.3 gives 702 px, with the fraction truncated by the
        // cast.
        if (mRef == null || mRef.get() == null) {
            return;
        }
        // The cast assumes the activity's decor view is a FrameLayout.
        Window window = mRef.get().getWindow();
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        int width = DensityTool.getScreenWidth(mRef.get());
        int height = DensityTool.getScreenHeight(mRef.get());
        int left = (int) (width * leftRatio);
        int top =  (int) (height * topRatio);
        int right = (int) (width * rightRatio);
        int bottom = (int) (height * bottomRatio);
        // Inflated only while the field is null. A custom layout needs the ids im_ad_des_photo and
        // im_native_close, or those fields become null and showAd skips the image and close steps.
        if (mAdContentView == null) {
            if (layoutId <= 0) {
                mAdContentView = View.inflate(mRef.get(), R.layout.aap_native_icon_layout, null);
            } else {
                mAdContentView = View.inflate(mRef.get(), layoutId, null);
            }
        }
        if (mAdContentView == null) {
            return;
        }
        imPhoto = mAdContentView.findViewById(R.id.im_ad_des_photo);
        imClose = mAdContentView.findViewById(R.id.im_native_close);
        // Detaching first prevents addView from throwing IllegalStateException when the cached
        // view still has a parent from an earlier show.
        ViewGroup parent = (ViewGroup) mAdContentView.getParent();
        if (parent != null) {
            parent.removeView(mAdContentView);
        }
        // The view wraps its content; gravity picks the anchoring edges and the margins push it
        // inward from them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(left, top, right, bottom);
        decorView.addView(mAdContentView, params);
    }


    /**
     * 展示tips
     */
    private void setShowTips(int layoutId,int gravity,float leftRatio,float topRatio,float rightRatio,float bottomRatio,String tipsPrompt,int tipsMipmapId) {
        // Mirrors homeNative for the tips view, which must contain im_more_welfare and
        // tv_more_welfare to show the icon and title.
        if (mRef == null || mRef.get() == null) {
            return;
        }
        Window window = mRef.get().getWindow();
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        if (moreContainer == null) {
            if (layoutId <= 0) {
                moreContainer = View.inflate(mRef.get(), R.layout.aap_native_tv_tips, null);
            } else {
                moreContainer = View.inflate(mRef.get(), layoutId, null);
            }
        }
        if (moreContainer == null) {
            return;
        }
        // Same reason as in homeNative: a reused view must leave its old parent before being added
        // again.
        if (moreContainer.getParent() != null) {
            ((ViewGroup) moreContainer.getParent()).removeView(moreContainer);
        }
        imMoreWelfare = moreContainer.findViewById(R.id.im_more_welfare);
        tvTipsTitle = moreContainer.findViewById(R.id.tv_more_welfare);
        // A hidden icon or title is still registered as an ad view by showAd.
        if (imMoreWelfare != null) {
            if(tipsMipmapId<=0){
                imMoreWelfare.setVisibility(View.GONE);
            }else{
                imMoreWelfare.setVisibility(View.VISIBLE);
                imMoreWelfare.setImageResource(tipsMipmapId);
            }
        }
        if(tvTipsTitle!=null){
            if(TextUtils.isEmpty(tipsPrompt)){
                tvTipsTitle.setVisibility(View.GONE);
            }else{
                tvTipsTitle.setVisibility(View.VISIBLE);
                tvTipsTitle.setText(tipsPrompt);
            }
        }
        // Margins use the same screen-fraction rule as homeNative.
        int height = DensityTool.getScreenHeight(mRef.get());
        int width = DensityTool.getScreenWidth(mRef.get());
        int left = (int) (width * leftRatio);
        int top = (int) (height * topRatio);
        int right = (int) (width * rightRatio);
        int bottom = (int) (height * bottomRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(left, top, right, bottom);
        decorView.addView(moreContainer, params);
    }

    /**
     * Clears mAdContentView and moreContainer only when they are attached, so a detached cached
     * view is reused by the next show. It does not clear mNativeAdData or cancel a pending showAd
     * post, and any exception is only printed.
     */
    public void destroy() {
        try {
            if (mAdContentView != null && mAdContentView.getParent() != null) {
                ((ViewGroup) mAdContentView.getParent()).removeView(mAdContentView);
                mAdContentView = null;
            }
            if (moreContainer != null && moreContainer.getParent() != null) {
                ((ViewGroup) moreContainer.getParent()).removeView(moreContainer);
                moreContainer = null;
            }
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
