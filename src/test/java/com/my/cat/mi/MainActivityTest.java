/*
 * Robolectric tests that drive MainActivity against a NativeAd that serves ads from a properties
 * file. That file is written fresh before each test and named by the mimo.ads system property.
 * Each test launches the activity, then runs the main looper until idle so the posted load results
 * arrive. It then checks views by id, the log lines under the AdEventReport, MainActivity and
 * NativeAdvanceManage tags, and the cached native ad data. Timed behaviour is tested by advancing
 * the main looper's clock instead of sleeping.
 */
package com.my.cat.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.NativeAdData;
import com.telsara.boot.ad.nativeAd.IconNativeManager;
import com.telsara.boot.ad.nativeAd.NativeAdvanceLoadListener;
import com.telsara.boot.ad.nativeAd.NativeAdvanceManage;
import com.xyz.network.task.TaskManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric runs Android framework code on the JVM, and its ShadowLog keeps Log calls so the
 * tests can read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own temporary directory for the inventory file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This relative path resolves against the working directory, so the tests must run from the
     * module root. A readable path lets the icon show a loaded bitmap instead of the default
     * drawable.
     */
    private static final String IMAGE = new File("src/main/res/drawable/aap_ad_default.png").getAbsolutePath();
    /**
     * Tests rely on this being the same object MainActivity reaches through getInstance, for
     * example to read the data it cached.
     */
    private final NativeAdvanceManage manage = NativeAdvanceManage.getInstance();

    @Before
    public void writeInventory() throws Exception {
        // Each key prefix is one ad id that can be loaded. native_ad has an empty images entry, so
        // its pictures fall back to the default drawable. type1 and type3 exist only to vary
        // adType.
        File ads = folder.newFile("ads.properties");
        Files.write(ads.toPath(), List.of("icon_ad.title=icon", "icon_ad.images=" + IMAGE,
                "native_ad.title=标题", "native_ad.desc=描述", "native_ad.adMark=广告", "native_ad.adType=2", "native_ad.images=",
                "type1.adType=1", "type3.adType=3"), StandardCharsets.UTF_8);
        // This is set before every test because a system property outlives the test, and
        // failedLoadReportsAndShowsNothing points it at a missing file.
        System.setProperty("mimo.ads", ads.getPath());
    }

    private static void idle() {
        // Runs every task already due on the main looper, including the handler posts that deliver
        // load results. Without this, callbacks would not have run when the assertions start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // ad loads in onCreate begin here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static <T extends View> T find(Activity activity, int id) {
        // Searches the whole window's view tree, so views added over the content are found too. It
        // returns null once a view has been removed.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static List<String> logs(String tag) {
        // Returns the messages logged under one tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static int resId(ImageView view) {
        // Gives the resource id a drawable was made from, which lets tests tell the default
        // drawable apart from a loaded bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private NativeAdData load(String adId) {
        // The one-element array lets the anonymous listener hand the data back. The method returns
        // null if the load failed.
        NativeAdData[] loaded = new NativeAdData[1];
        manage.loadNativeAd(adId, "test", new NativeAdvanceLoadListener() {
            @Override
            public void onNativeAdLoaded(NativeAdData data) {
                loaded[0] = data;
            }

            @Override
            public void onNativeAdLoadFail(String message) {
            }
        });
        // Results arrive through main-looper posts, so the looper must be idled before reading
        // them.
        idle();
        return loaded[0];
    }

    @Test
    public void startShowsBothAdsAndCachesNativeData() {
        MainActivity activity = launch();
        // A single launch covers both loads and the native ad display.
        assertNotNull(find(activity, R.id.im_ad_des_photo));
        assertNotNull(find(activity, R.id.tv_more_welfare));
        assertNotNull(find(activity, R.id.ad_container_div));
        assertEquals("标题", manage.getNativeAdData().getTitle());
    }

    @Test
    public void iconAdShowsOverWindowWithMarginsImageAndTips() {
        MainActivity activity = launch();
        ImageView photo = find(activity, R.id.im_ad_des_photo);
        View icon = (View) photo.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Gravity.END | Gravity.BOTTOM, params.gravity);
        // With a 1080x1920 screen, 1080 * 0.05 gives 54 and 1920 * 0.2 gives 384. Below, 1920 *
        // 0.12 = 230.4 is truncated to 230 by the int cast.
        assertEquals((int) (width * 0.05f), params.rightMargin);
        assertEquals((int) (height * 0.2f), params.bottomMargin);
        assertEquals(0.9f, photo.getAlpha(), 0.001f);
        // The inventory path is readable, so the loaded bitmap replaces the default drawable.
        assertNotEquals(R.drawable.aap_ad_default, resId(photo));
        TextView tips = find(activity, R.id.tv_more_welfare);
        assertEquals("更多福利", tips.getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());
        ImageView tipsImage = find(activity, R.id.im_more_welfare);
        assertEquals(View.VISIBLE, tipsImage.getVisibility());
        View tipsView = (View) tips.getParent();
        assertEquals((int) (height * 0.12f), ((FrameLayout.LayoutParams) tipsView.getLayoutParams()).bottomMargin);
    }

    @Test
    public void iconAdCloseClickAndDestroyRemoveBothViews() {
        MainActivity activity = launch();
        // Three launches check three ways to remove the icon: its close button, a tap on the tips
        // (which is also reported as an icon ad click), and destroying the icon manager directly.
        find(activity, R.id.im_native_close).performClick();
        assertNull(find(activity, R.id.im_ad_des_photo));
        assertNull(find(activity, R.id.tv_more_welfare));

        activity = launch();
        find(activity, R.id.tv_more_welfare).performClick();
        assertNull(find(activity, R.id.im_ad_des_photo));
        assertNull(find(activity, R.id.im_more_welfare));
        assertTrue(logs("AdEventReport").contains("adClickNativeAd adId=icon_ad adFrom=main"));

        activity = launch();
        IconNativeManager.getInstance().destroy();
        assertNull(find(activity, R.id.im_ad_des_photo));
        assertNull(find(activity, R.id.tv_more_welfare));
    }

    @Test
    public void iconAdWithoutImageOrTipsShowsDefaultAndHidesTips() {
        MainActivity activity = launch();
        // native_ad has no images and the tips string is empty, so the icon keeps the default
        // drawable and both the tips text and its image are hidden.
        IconNativeManager.getInstance().loadAd(activity, "native_ad", "test", 0, Gravity.TOP, 0f, 0f, 0f, 0f, 1f,
                0, Gravity.TOP, 0f, 0f, 0f, 0f, "", 0);
        idle();
        assertEquals(R.drawable.aap_ad_default, resId(find(activity, R.id.im_ad_des_photo)));
        assertEquals(View.GONE, find(activity, R.id.tv_more_welfare).getVisibility());
        assertEquals(View.GONE, find(activity, R.id.im_more_welfare).getVisibility());
    }

    @Test
    public void nativeAdLoadGivesData() {
        NativeAdData data = load(MainActivity.NATIVE_AD_ID);
        assertEquals("描述", data.getDesc());
        // adType is parsed from the inventory text "2".
        assertEquals(2, data.getAdType());
    }

    @Test
    public void failedLoadReportsAndShowsNothing() {
        // The file doesn't exist, so the inventory stays empty and both loads fail.
        System.setProperty("mimo.ads", new File(folder.getRoot(), "none").getPath());
        MainActivity activity = launch();
        assertNull(find(activity, R.id.im_ad_des_photo));
        assertNull(find(activity, R.id.ad_container_div));
        List<String> reports = logs("AdEventReport");
        // Failure messages include the file path, so only their prefix is matched.
        assertTrue(reports.stream().anyMatch(msg -> msg.startsWith("requestFailNativeAd adId=icon_ad adFrom=main message=")));
        assertTrue(reports.stream().anyMatch(msg -> msg.startsWith("requestFailNativeAd adId=native_ad adFrom=main message=")));
        // The failure text names the ad id, and MainActivity logs it after its own prefix.
        assertTrue(logs("MainActivity").stream().anyMatch(msg -> msg.startsWith("native ad load failed: ") && msg.contains("native_ad")));
    }

    @Test
    public void nativeAdShowsFieldsAndClickRemovesIt() {
        MainActivity activity = launch();
        assertEquals("标题", ((TextView) find(activity, R.id.ad_title)).getText().toString());
        assertEquals("描述", ((TextView) find(activity, R.id.ad_desc)).getText().toString());
        assertEquals("广告", ((TextView) find(activity, R.id.iv_ad_label)).getText().toString());
        // Ad type 2 labels the button 立即下载, while types 1 and 3 get 查看详情. With no images, the
        // subject image keeps the default drawable.
        assertEquals("立即下载", ((TextView) find(activity, R.id.ad_click_btn)).getText().toString());
        assertEquals(R.drawable.aap_ad_default, resId(find(activity, R.id.iv_ad_subject)));
        assertTrue(logs("MainActivity").contains("native ad shown"));
        // The container click must both be reported to the show listener and remove the ad.
        find(activity, R.id.ad_container_div).performClick();
        assertTrue(logs("MainActivity").contains("native ad clicked"));
        assertNull(find(activity, R.id.ad_container_div));
    }

    @Test
    public void buttonWordFollowsAdType() {
        MainActivity activity = launch();
        for (String adId : new String[] {"type1", "type3"}) {
            // A null show listener is passed, so showAd must accept one.
            manage.showAd(activity, R.layout.aap_native_advance_layout, load(adId), null);
            assertEquals("查看详情", ((TextView) find(activity, R.id.ad_click_btn)).getText().toString());
        }
    }

    @Test
    public void nativeAdClosesAfterFourSecondsAndOnSkipTap() {
        MainActivity activity = launch();
        // idleFor advances the looper's clock and runs everything that falls due. The ad must
        // still be there at 3 s and gone by 4 s, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(find(activity, R.id.ad_container_div));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(activity, R.id.ad_container_div));

        activity = launch();
        TextView skip = find(activity, R.id.ad_text_close);
        assertEquals("跳过", skip.getText().toString());
        // Tapping the 跳过 label must close the ad at once.
        skip.performClick();
        assertNull(find(activity, R.id.ad_container_div));
    }

    @Test
    public void repeatTapOnCloseIconClosesAndReloadsAMinuteLater() throws Exception {
        MainActivity activity = launch();
        View close = find(activity, R.id.ad_close);
        long now = SystemClock.uptimeMillis();
        // Both touches use the same timestamp. The first leaves the ad up and the second closes
        // it, so closing takes a repeated touch on the close icon.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotNull(find(activity, R.id.ad_container_div));
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(find(activity, R.id.ad_container_div));

        CountDownLatch worked = new CountDownLatch(1);
        // TaskManager runs jobs in order on one thread, so once this job finishes, every job
        // queued before it has finished too.
        TaskManager.getInstance().run(worked::countDown);
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        String start = "requestStartNativeAd adId=native_ad adFrom=main";
        assertEquals(1, logs("AdEventReport").stream().filter(start::equals).count());
        // Only the launch's own request exists until a minute of looper time passes; after that, a
        // second request must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, logs("AdEventReport").stream().filter(start::equals).count());
    }

    @Test
    public void cacheKeepsDataByKeyAndRefusesEmptyKeyOrNullData() {
        launch();
        NativeAdData data = manage.getNativeAdData();
        // getNativeAdData takes no key and returns whatever the last put left behind.
        manage.removeNativeAdData();
        assertNull(manage.getNativeAdData());
        manage.putNativeAdData("key", data);
        assertEquals(data, manage.getNativeAdData());
        // A refused put with an empty key still clears the entry stored under "key".
        manage.putNativeAdData("", data);
        assertNull(manage.getNativeAdData());
        manage.putNativeAdData("other", null);
        assertNull(manage.getNativeAdData());
        List<String> logs = logs("NativeAdvanceManage");
        assertTrue(logs.contains("putFeedManager,activityKey is empty"));
        // These messages are logged when a put is refused.
        assertTrue(logs.contains("putFeedManager,AdFeedManager is null"));
    }

    @Test
    public void loadsShowsAndClicksAreReported() {
        MainActivity activity = launch();
        // This click produces the native ad click report checked below.
        find(activity, R.id.ad_container_div).performClick();
        List<String> reports = logs("AdEventReport");
        for (String adId : new String[] {"icon_ad", "native_ad"}) {
            String values = " adId=" + adId + " adFrom=main";
            // indexOf gives each line's first position, so the start line must come before the
            // success line.
            assertTrue(reports.indexOf("requestStartNativeAd" + values) < reports.indexOf("requestSuccessNativeAd" + values));
            assertTrue(reports.contains("adExposedNativeAd" + values));
        }
        assertTrue(reports.contains("adClickNativeAd adId=native_ad adFrom=main"));
    }
}
