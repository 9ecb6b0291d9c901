package com.velsavio.videoads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Model.CBError;
import com.velsavio.chartboost.MCChartboostDelegate;
import com.velsavio.mopub.MCMoPubManager;
import com.velsavio.nativeJNI.ClearRenderer;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.platform.MCViewManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts a cocojava as the game's activity and plays the GL system's part. The engine's ad callbacks are
 * recorded by the shadows below (under Robolectric the native methods would return nothing).
 */
public class AdsHarness {

	public static final List<String> engine = Collections.synchronizedList(new ArrayList<String>());

	@Implements(value = MCChartboostDelegate.class, isInAndroidSdk = false)
	public static class ChartboostEngine {
		@Implementation protected static void willDisplayInterstitialJNI(String l) { engine.add("willDisplay " + l); }
		@Implementation protected static void didCacheInterstitialJNI(String l) { engine.add("didCache " + l); }
		@Implementation protected static void didFailToLoadInterstitialJNI(String l, CBError.CBImpressionError e) { engine.add("didFailToLoad " + l + " " + e); }
		@Implementation protected static void didDismissInterstitialJNI(String l) { engine.add("didDismiss " + l); }
		@Implementation protected static void didCloseInterstitialJNI(String l) { engine.add("didClose " + l); }
		@Implementation protected static void didClickInterstitialJNI(String l) { engine.add("didClick " + l); }
		@Implementation protected static void didShowInterstitialJNI(String l) { engine.add("didShow " + l); }
	}

	@Implements(value = MCMoPubManager.class, isInAndroidSdk = false)
	public static class MoPubEngine {
		@Implementation protected static void onInterstitialLoaded() { engine.add("loaded"); }
		@Implementation protected static void onInterstitialLoadFailed() { engine.add("loadFailed"); }
		@Implementation protected static void onInterstitialClicked() { engine.add("clicked"); }
		@Implementation protected static void onInterstitialShown() { engine.add("shown"); }
		@Implementation protected static void onInterstitialDismissed() { engine.add("dismissed"); }
	}

	@Implements(value = MCVideoAds.class, isInAndroidSdk = false)
	public static class VideoAdsEngine {
		@Implementation protected static void handleReward(String provider) { engine.add("reward " + provider); }
		@Implementation protected static void adsAvailabilityChange(String provider, boolean state) { engine.add(provider + " " + state); }
	}

	/** A fresh cocojava, focused, with its GL view and renderer made (the view manager's state is static). */
	public static ActivityController<cocojava> startGame() throws Exception {
		setStatic(MCViewManager.class, "isInitialized", false);
		setStatic(MCViewManager.class, "isFirstRun", true);
		cocojava.mSERIOUS_ERROR_HAPPENED = false;
		ActivityController<cocojava> game = Robolectric.buildActivity(cocojava.class).setup();
		game.windowFocusChanged(true);
		idle();
		engine.clear();
		return game;
	}

	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Draws frames until the engine has heard `count` calls (or 5 s pass) and returns what it heard. */
	public static List<String> frames(int count) throws Exception {
		Field f = MCViewManager.class.getDeclaredField("clearRenderer");
		f.setAccessible(true);
		ClearRenderer renderer = (ClearRenderer) f.get(null);
		for (int i = 0; i < 500 && engine.size() < count; i++) {
			renderer.onDrawFrame(null);
			Thread.sleep(10);
		}
		Thread.sleep(50);
		renderer.onDrawFrame(null);
		List<String> heard = new ArrayList<String>(engine);
		engine.clear();
		return heard;
	}

	public static View find(android.app.Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}
}
