/*
 * Runs GameActivity under Robolectric and turns the engine's native callbacks into lines of text
 * in one shared list. The shadow classes below replace static methods of the Chartboost delegate,
 * the MoPub manager, MCVideoAds and MCInput, and each appends its event and arguments to engine.
 * Only the shadows that a test names in its @Config take effect. startGame resets static state,
 * starts the game and empties the log; frames then draws frames and returns, and clears, what was
 * heard.
 */
package com.velsavio.videoads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Model.CBError;
import com.velsavio.bikerivals.GameActivity;
import com.velsavio.chartboost.MCChartboostDelegate;
import com.velsavio.input.MCInput;
import com.velsavio.mopub.MCMoPubManager;
import com.velsavio.nativeJNI.Engine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the game's activity as the program does and plays the GL system's part. The engine's ad and
 * input calls are recorded by the shadows below (under Robolectric the native methods would return nothing).
 */
public class AdsHarness {

	/**
	 * Every add, size and clear takes the list's lock, and so does the toArray behind the copy in
	 * frames, so that copy never sees a half-done add.
	 */
	public static final List<String> engine = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each entry is the event word and the location, and a failure also gives the error's
	 * toString. isInAndroidSdk = false marks the shadowed class as app code rather than a
	 * framework class.
	 */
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

	/**
	 * Availability entries read "provider state", such as "AdColony true", which is the form
	 * MCVideoAdsTest compares against.
	 */
	@Implements(value = MCVideoAds.class, isInAndroidSdk = false)
	public static class VideoAdsEngine {
		@Implementation protected static void handleReward(String provider) { engine.add("reward " + provider); }
		@Implementation protected static void adsAvailabilityChange(String provider, boolean state) { engine.add(provider + " " + state); }
	}

	@Implements(value = MCInput.class, isInAndroidSdk = false)
	public static class InputEngine {
		@Implementation protected static void MonKeyDown(int keyCode) { engine.add("down " + keyCode); }
		@Implementation protected static void MonKeyUp(int keyCode) { engine.add("up " + keyCode); }
		@Implementation protected static void MonGenericMotionEvent(int source, int action, float x, float y) { engine.add("motion " + source + " " + action + " " + x + " " + y); }
	}

	/** The game as the program starts it, focused; the statics start over as in a new process. */
	public static ActivityController<GameActivity> startGame() {
		// Engine.reset and nulling MCMoPubManager's instance field start each test without state
		// left in those statics by an earlier one.
		Engine.reset();
		ReflectionHelpers.setStaticField(MCMoPubManager.class, "instance", null);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		game.windowFocusChanged(true);
		idle();
		// The log is cleared after the idle, so calls made while the game starts never reach a
		// test's expected lists.
		engine.clear();
		return game;
	}

	/**
	 * Advances the main looper's clock by one second and runs every task that falls due in that
	 * time, delayed ones included.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Draws frames until the engine has heard `count` calls (or 5 s pass) and returns what it heard. */
	public static List<String> frames(int count) throws Exception {
		// There are at most 500 passes with a 10 ms sleep each, about 5 s in all. The loop stops
		// as soon as count entries are in, for example after the sixth for frames(6).
		for (int i = 0; i < 500 && engine.size() < count; i++) {
			Engine.renderer().onDrawFrame(null);
			Thread.sleep(10);
		}
		// One more frame after a 50 ms pause catches calls that come just after the count is
		// reached. An unexpected extra call then shows up in this result instead of in the next
		// frames call.
		Thread.sleep(50);
		Engine.renderer().onDrawFrame(null);
		// The log is copied before it is cleared, so the returned list stays fixed while the log
		// starts again empty.
		List<String> heard = new ArrayList<String>(engine);
		engine.clear();
		return heard;
	}

	/**
	 * Searches the whole window's view tree and returns the first view whose tag equals the given
	 * string, or null when none matches; ad views here are tagged like "adcolony:zone".
	 */
	public static View find(android.app.Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}
}
