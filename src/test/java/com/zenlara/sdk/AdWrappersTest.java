/*
 * Tests the SDK's ad wrappers (banner, interstitial, native, native express and reward video), its
 * landing screens and MService under Robolectric. One Rec object serves as every listener, so
 * callbacks from all of them land in one ordered list, and expect checks that list and empties it.
 * setUp registers the platform with the application and gives each test an activity whose content
 * is a bare FrameLayout, which the banner and native express fill. Callbacks are posted, so tests
 * run the main looper with idle before checking them; idle(0) runs only the tasks already due.
 */
package com.zenlara.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.ui.video.ViewVideo;
import com.zenlara.sdk.adInterface.AdInternalnterface;
import com.zenlara.sdk.platform.ai.*;
import com.zenlara.sdk.platform.aui.*;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.service.MService;
import com.zenlara.sdk.platform.utils.PSharedPreferencesUtil;
import com.zenlara.sdk.platform.utils.PlatformConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {
    /** Every listener of the SDK, writing down what it hears. */
    static class Rec implements IGNatiExpreListener, INatiListener, IRewaVideoListener {
        final List<String> ev = new ArrayList<String>();
        /**
         * Holds the list from the last native load, so a test can call methods on single ads.
         */
        List<INatiData> ads;
        /**
         * The message is dropped and only the code is kept, for example "fail 9998"; only
         * onVideoError keeps its message.
         */
        public void onLoadFail(int value, String message) { ev.add("fail " + value); }
        public void onLoadSuccess() { ev.add("loaded"); }
        public void onLoadSuccess(List<INatiData> list) { ads = list; ev.add("ads " + list.size()); }
        public void onAdOpen() { ev.add("open"); }
        public void onAdClose() { ev.add("close"); }
        public void onAdClick() { ev.add("click"); }
        public void onRenderFail() { ev.add("renderFail"); }
        public void onRenderSuccess() { ev.add("render"); }
        public void onADCloseOverlay() { ev.add("closeOverlay"); }
        public void onADLeftApplication() { ev.add("left"); }
        public void onADOpenOverlay() { ev.add("openOverlay"); }
        public void onVideoShow() { ev.add("show"); }
        public void onVideoClose() { ev.add("videoClose"); }
        public void onVideoClick() { ev.add("videoClick"); }
        public void onVideoComplete() { ev.add("complete"); }
        public void onVideoBarClick() { ev.add("bar"); }
        public void onVideoError(int value, String message) { ev.add("error " + value + " " + message); }
        public void onVideoVerify(boolean verify, int amount, String name) { ev.add("verify " + verify + " " + amount + " " + name); }

        /**
         * Compares the whole log, including order and count, and then clears it, so expect() with
         * no events asserts that nothing was heard since the last check.
         */
        void expect(String... events) {
            assertEquals(Arrays.asList(events), ev);
            ev.clear();
        }
    }

    private Application app;
    private Activity act;
    private FrameLayout box;
    /**
     * JUnit builds a new test object for each test, so each test starts with an empty log.
     */
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registration is needed first: with SDK.application null no wrapper produces anything, as
        // withoutRegisterPlatformNoWrapperBuildsAnAd shows.
        SDK.registerPlatform(app);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(act);
        act.setContentView(box);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next activity start recorded on the shadow and returns its class name and one
     * string extra, for example the web landing class followed by " b1". When no start was
     * recorded, getComponent is called on null and a NullPointerException follows.
     */
    private static String started(Activity from, String extra) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i.getComponent().getClassName() + " " + i.getStringExtra(extra);
    }

    private static void back(Activity a) {
        // Only a key-down is sent, straight to the activity, with no key-up after it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void bannerLoadsIntoContainerShowsRotatesOpensLandingAndCloses() {
        PBanner b = new PBanner(act, box, "app", "b1", rec);
        b.setRefreshRate(3);
        b.setShowCloseButton(true);
        b.loadAd();
        idle(0);
        FrameLayout banner = (FrameLayout) box.getChildAt(0);
        // After loading, the banner sits in the box but stays invisible until showAd.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        b.showAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        rec.expect("loaded", "open");
        // A refresh rate of 3 reloads the banner after three idle seconds, which is heard as a
        // second loaded.
        idle(3);
        rec.expect("loaded");
        banner.getChildAt(0).performClick();
        rec.expect("click");
        assertEquals(PlatformConfig.ACTIVITYWEB_CLASSNAME + " b1", started(act, "posId"));
        // Child 1 is the close button added by setShowCloseButton(true). The close callback and
        // the banner's removal are expected within the ten idle seconds that follow.
        banner.getChildAt(1).performClick();
        idle(10);
        rec.expect("close");
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void interstitialShowsFullScreenOrAsDialogAndReportsClosing() {
        PInterstitial p = new PInterstitial(act, "app", "i1", rec);
        p.loadAd();
        idle(0);
        p.showAd();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        full.dismiss();
        idle(0);
        p.showAdAsDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // showAd and showAdAsDialog each open a new dialog, and each dismissal is heard as close
        // after its open.
        assertNotSame(full, dialog);
        dialog.dismiss();
        idle(0);
        rec.expect("loaded", "open", "close", "open", "close");
    }

    @Test
    public void nativeGivesTheAskedAdsWhichRecordExposuresAndClicks() {
        PNative n = new PNative(act, "app", "n1", rec);
        n.setAdNum(3);
        n.loadAd();
        idle(0);
        rec.expect("ads 3");
        // Titles are built from the posId and the 1-based index, so the second ad of n1 is "广告
        // n1-2".
        assertEquals("广告 n1-2", rec.ads.get(1).getTitle());
        n.exposuredAd(box);
        rec.ads.get(0).onExposured(box);
        // exposuredAd(box) counted each of the three ads once, and the single onExposured added
        // one more to the first ad, so the first reads 2 and the third reads 1.
        assertEquals("2", rec.ads.get(0).getReadOfCounts());
        assertEquals("1", rec.ads.get(2).getReadOfCounts());
        n.exposuredAd(new View(act));
        // Given a fresh View instead of the box, exposuredAd reports code 9998.
        rec.expect("fail 9998");
        rec.ads.get(1).onClicked(box);
        // The landing screen gets the ad's own id, n1-2, as its posId.
        assertEquals(PlatformConfig.ACTIVITYWEB_CLASSNAME + " n1-2", started(act, "posId"));
    }

    @Test
    public void nativeExpressRendersIntoTheContainerThroughGdt() {
        PGNativeExpress g = new PGNativeExpress(act, box, "app", "g1", rec);
        g.loadAd();
        idle(0);
        // The express ad comes from the GDT source, and one view is added to the box.
        assertEquals(PlatformConfig.AdSource.GDT, g.getAdSource());
        assertEquals(1, box.getChildCount());
        // The core's onLoadSuccess is dropped by PGNativeExpress's adapter: only the render is heard.
        rec.expect("render");
        // The box is hidden first, so the check shows that showAd itself makes the container
        // visible.
        box.setVisibility(View.GONE);
        g.showAd();
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void rewardVideoPlaysInItsScreenWithLifecycleAndKeys() {
        PRewardVideo r = new PRewardVideo(act, "app", "coins", rec);
        r.loadAd();
        idle(0);
        r.showAd(rec);
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), video.getComponent().getClassName());
        ActivityController<ActivityVideo> c = Robolectric.buildActivity(ActivityVideo.class, video).setup();
        ActivityVideo a = c.get();
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof ViewVideo);
        rec.expect("loaded", "show");
        idle(2);
        c.pause();
        idle(10);
        back(a);
        // Back does not finish the screen before the video has completed.
        assertFalse(a.isFinishing());
        c.resume();
        idle(2);
        rec.expect();
        idle(1);
        // Complete comes after five seconds of play (2 + 2 + 1); the ten paused seconds do not
        // count. verify carries amount 1 and the posId "coins" as the name.
        rec.expect("complete", "verify true 1 coins");
        back(a);
        // Once the video has completed, back finishes the screen, and destroying it reports
        // videoClose.
        assertTrue(a.isFinishing());
        c.destroy();
        rec.expect("videoClose");
    }

    @Test
    public void landingScreensShowTheCoreViewAndToastAndBackReachesTheView() {
        // Both landing activities, the one in platform.show and the one in this package, are
        // checked the same way.
        for (Class<? extends Activity> cls : Arrays.asList(com.zenlara.sdk.platform.show.MActivity.class, MActivity.class)) {
            ShadowToast.reset();
            Intent intent = new Intent(app, cls).putExtra("posId", "p7");
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            ViewGroup view = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            // The title is built from the posId extra, and a loading toast appears on start.
            assertEquals("广告详情 p7", ((TextView) view.getChildAt(0)).getText().toString());
            assertEquals("加载中，请稍后", ShadowToast.getTextOfLatestToast());
            back(a);
            assertTrue(cls.getName(), a.isFinishing());
        }
    }

    @Test
    public void serviceStartsUnlessRunningAndRegistersItsReceiversOnce() {
        new PInterstitial(act, "app", "i1", rec);
        // The first wrapper starts MService. Once the ActivityManager lists the service as
        // running, a second wrapper starts nothing.
        assertEquals(MService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        new PBanner(act, box, "app", "b1", rec);
        assertNull(shadowOf(app).getNextStartedService());

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.y"));
        Intent screen = new Intent(Intent.ACTION_SCREEN_OFF);
        // Two start commands on one service instance still leave a single receiver each for
        // package-added and screen-off broadcasts, and destroy removes both.
        ServiceController<MService> s = Robolectric.buildService(MService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, shadowOf(app).getReceiversForIntent(added).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(screen).size());
        s.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(added));
        assertFalse(shadowOf(app).hasReceiverForIntent(screen));
    }

    @Test
    public void withoutRegisterPlatformNoWrapperBuildsAnAd() {
        // Undoes setUp's registerPlatform for this test.
        ReflectionHelpers.setStaticField(SDK.class, "application", null);
        new PBanner(act, box, "app", "b1", rec).loadAd();
        new PInterstitial(act, "app", "i1", rec).loadAd();
        new PNative(act, "app", "n1", rec).loadAd();
        new PRewardVideo(act, "app", "r1", rec).loadAd();
        new PGNativeExpress(act, box, "app", "g1", rec).loadAd();
        idle(1);
        rec.expect();
        assertEquals(0, box.getChildCount());
        // None of the five loads produced a callback, added a view or started the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingAdCoreIsReportedAsConstructErrorOnceAndLandingScreensTakeBackAndDestroy() {
        // The stored package name now points at com.zenlara.sdk.ad.Missing, so each wrapper below
        // fails to build its ad core.
        PSharedPreferencesUtil.editStringValue(app, PlatformConfig.SP_PACKAGENAME_KEY, "com.zenlara.sdk.ad.Missing");
        new PBanner(act, box, "app", "b1", rec).loadAd();
        new PInterstitial(act, "app", "i1", rec).showAd();
        new PNative(act, "app", "n1", rec).loadAd();
        new PRewardVideo(act, "app", "r1", rec).showAd(rec);
        idle(1);
        // There is one 9996 each for the banner, interstitial, native and reward video;
        // PGNativeExpress is not used in this test.
        rec.expect("fail 9996", "fail 9996", "fail 9996", "fail 9996");
        for (Class<? extends Activity> cls : Arrays.asList(com.zenlara.sdk.platform.show.MActivity.class, MActivity.class)) {
            // Started with no intent and no ad core, each landing screen adds no view, and back
            // and destroy still have to run through.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            assertEquals(0, ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount());
            back(c.get());
            c.destroy();
        }
    }

    @Test
    public void servedSourceDecidesWhoMakesTheAd() {
        PBanner b = new PBanner(act, box, "app", "b1", rec);
        b.loadAd();
        idle(0);
        rec.expect("loaded");
        // The banner's private adInternalnterface field is read so the test can switch the served
        // source directly.
        AdInternalnterface source = ReflectionHelpers.getField(b, "adInternalnterface");
        for (int s : new int[]{PlatformConfig.AdSource.TT, PlatformConfig.AdSource.GDT}) {
            // Neither extension has a banner here: making it fails, and the SDK's own banner stays shut.
            source.descriptionContent(s, "b1");
            idle(0);
            b.showAd();
            rec.expect("fail 9996");
            assertEquals(View.INVISIBLE, box.getChildAt(0).getVisibility());
        }
        // With the SDK's own SSP source, the same showAd opens the banner.
        source.descriptionContent(PlatformConfig.AdSource.SSP, "b1");
        idle(0);
        b.showAd();
        rec.expect("open");
    }
}
