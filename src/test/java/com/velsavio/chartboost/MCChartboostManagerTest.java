package com.velsavio.chartboost;

import static com.velsavio.videoads.AdsHarness.find;
import static com.velsavio.videoads.AdsHarness.frames;
import static com.velsavio.videoads.AdsHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velsavio.framework.InputHandler;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.videoads.AdsHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsHarness.ChartboostEngine.class)
public class MCChartboostManagerTest {

	@Test
	public void cachesShowsClosesAndClicksAtALocation() throws Exception {
		ActivityController<cocojava> game = AdsHarness.startGame();
		cocojava activity = game.get();
		MCChartboostManager.init(activity, "app", "signature");
		final List<Integer> passedOn = new ArrayList<Integer>();
		activity.addInputHandler(new InputHandler() {
			public boolean onKeyDown(int keyCode, KeyEvent event) { return passedOn.add(keyCode); }
			public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
			public boolean onGenericMotionEvent(MotionEvent event) { return false; }
		}, 0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		MCChartboostManager.cacheChartBoostInterstitialAtLocation(null);
		MCChartboostManager.showChartBoostInterstitialAtLocation(null);
		idle();
		assertNotNull(find(activity, "chartboost:Default"));
		// Nothing reaches the engine until the GL thread draws a frame
		assertEquals(0, AdsHarness.engine.size());
		assertEquals(Arrays.asList("didCache Default", "willDisplay Default", "didShow Default"), frames(3));

		// Back closes the showing interstitial and is consumed; the location is cached again
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(find(activity, "chartboost:Default"));
		assertEquals(0, passedOn.size());
		assertEquals(Arrays.asList("didClose Default", "didCache Default", "didDismiss Default"), frames(3));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), passedOn);

		MCChartboostManager.showChartBoostInterstitialAtLocation("Default");
		idle();
		find(activity, "chartboost:click").performClick();
		assertNull(find(activity, "chartboost:Default"));
		assertEquals(Arrays.asList("willDisplay Default", "didShow Default", "didClick Default", "didCache Default", "didDismiss Default"), frames(5));

		// The lifecycle reaches the SDK: once the activity is destroyed nothing is shown in it
		game.pause().stop().destroy();
		MCChartboostManager.showChartBoostInterstitialAtLocation("Level");
		idle();
		assertNull(find(activity, "chartboost:Level"));
	}
}
