/*
 * Drives MCChartboostManager's static calls in a game started by AdsHarness. It checks the
 * interstitial views found in the activity and the delegate callbacks that AdsHarness.frames
 * reports. It also checks how keys and controller motion are split between a showing ad and the
 * engine, and that the activity's lifecycle is passed on to the SDK.
 */
package com.velsavio.chartboost;

import static com.velsavio.videoads.AdsHarness.find;
import static com.velsavio.videoads.AdsHarness.frames;
import static com.velsavio.videoads.AdsHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velsavio.bikerivals.GameActivity;
import com.velsavio.videoads.AdsHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AdsHarness.ChartboostEngine.class, AdsHarness.InputEngine.class })
public class MCChartboostManagerTest {

	@Test
	public void cachesShowsClosesAndClicksAtALocationAndTakesBackBeforeTheEngine() throws Exception {
		ActivityController<GameActivity> game = AdsHarness.startGame();
		GameActivity activity = game.get();

		// A null location is handled as "Default" for both caching and showing.
		MCChartboostManager.cacheChartBoostInterstitialAtLocation(null);
		MCChartboostManager.showChartBoostInterstitialAtLocation(null);
		idle();
		assertNotNull(find(activity, "chartboost:Default"));
		// Nothing reaches the engine until the GL thread draws a frame
		assertEquals(0, AdsHarness.engine.size());
		// Callbacks reach the engine in order: cache, then will-display, then shown.
		assertEquals(Arrays.asList("didCache Default", "willDisplay Default", "didShow Default"), frames(3));

		// Back closes the showing interstitial and the engine does not get it; the location is cached again
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back while the ad shows removes it and is not passed to the engine.
		assertNull(find(activity, "chartboost:Default"));
		assertEquals(Arrays.asList("didClose Default", "didCache Default", "didDismiss Default"), frames(3));

		// Otherwise keys and controller motion go to the engine, consumed
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// With no ad showing, back down and up are both consumed and reach the engine as keycode
		// 4.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		// A joystick move with x 0.5 and y -1, expected at the engine with its source, action and
		// both axes.
		MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -1f, 0);
		stick.setSource(InputDevice.SOURCE_JOYSTICK);
		assertTrue(activity.dispatchGenericMotionEvent(stick));
		assertEquals(Arrays.asList("down 4", "up 4", "down 96",
				"motion " + InputDevice.SOURCE_JOYSTICK + " " + MotionEvent.ACTION_MOVE + " 0.5 -1.0"), frames(4));

		MCChartboostManager.showChartBoostInterstitialAtLocation("Default");
		idle();
		// A click closes the ad and reports the click before the location is cached again and the
		// dismiss.
		find(activity, "chartboost:click").performClick();
		assertNull(find(activity, "chartboost:Default"));
		assertEquals(Arrays.asList("willDisplay Default", "didShow Default", "didClick Default", "didCache Default", "didDismiss Default"), frames(5));

		// The lifecycle reaches the SDK: once the activity is destroyed nothing is shown in it
		game.pause().stop().destroy();
		MCChartboostManager.showChartBoostInterstitialAtLocation("Level");
		idle();
		// After destroy, a show adds no view for the new location.
		assertNull(find(activity, "chartboost:Level"));
	}
}
