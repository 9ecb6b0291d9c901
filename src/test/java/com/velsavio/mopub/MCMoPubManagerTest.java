/*
 * One Robolectric test runs MCMoPubManager's interstitial through AdsHarness in the game's
 * activity, with idle running posted UI work after each call. A loaded ad is shown and its view
 * tagged "mopub:unit" is clicked. The engine must then see loaded, shown, clicked and dismissed in
 * that order. An empty unit id fails to load and reports loadFailed. Destroying the activity with
 * a loaded ad leaves nothing ready.
 */
package com.velsavio.mopub;

import static com.velsavio.videoads.AdsHarness.find;
import static com.velsavio.videoads.AdsHarness.frames;
import static com.velsavio.videoads.AdsHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsavio.bikerivals.GameActivity;
import com.velsavio.videoads.AdsHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsHarness.MoPubEngine.class)
public class MCMoPubManagerTest {

	@Test
	public void loadsShowsFailsAndIsDestroyedWithTheActivity() throws Exception {
		ActivityController<GameActivity> game = AdsHarness.startGame();

		MCMoPubManager.registerInterstitial("unit");
		MCMoPubManager.loadInterstitial();
		idle();
		assertTrue(MCMoPubManager.isInterstitialReady());
		MCMoPubManager.showInterstitial();
		idle();
		find(game.get(), "mopub:unit").performClick();
		// The click dismisses the ad, removing its view and the ready state.
		assertNull(find(game.get(), "mopub:unit"));
		assertFalse(MCMoPubManager.isInterstitialReady());
		assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), frames(4));

		MCMoPubManager.registerInterstitial("");
		MCMoPubManager.loadInterstitial();
		idle();
		assertFalse(MCMoPubManager.isInterstitialReady());
		assertEquals(Arrays.asList("loadFailed"), frames(1));

		MCMoPubManager.registerInterstitial("unit");
		MCMoPubManager.loadInterstitial();
		idle();
		assertTrue(MCMoPubManager.isInterstitialReady());
		// Only the activity lifecycle runs here, with no dismiss, yet ready must turn false.
		game.pause().stop().destroy();
		assertFalse(MCMoPubManager.isInterstitialReady());
	}
}
