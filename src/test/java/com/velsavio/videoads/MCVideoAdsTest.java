/*
 * Checks MCVideoAds against the running game: which registered provider displays an ad, and which
 * reward and availability calls reach the engine. Ad views are found by their tag and clicked to
 * finish them. AdsHarness.frames returns the engine calls as strings in the order they arrived.
 */
package com.velsavio.videoads;

import static com.velsavio.videoads.AdsHarness.find;
import static com.velsavio.videoads.AdsHarness.frames;
import static com.velsavio.videoads.AdsHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velsavio.bikerivals.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Only the video-ads shadow is active, so Chartboost, MoPub and input calls go unrecorded here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsHarness.VideoAdsEngine.class)
public class MCVideoAdsTest {

	private GameActivity game;

	@Before
	public void startGame() throws Exception {
		game = AdsHarness.startGame().get();
		// Registrations are dropped after the game starts, so each test sees only the providers it
		// registers itself.
		MCVideoAds.unregisterAllProviders();
	}

	@Test
	public void providersShowByAscendingOrderAndRewardTheEngine() throws Exception {
		assertTrue(MCVideoAds.registerAdProvider("Supersonic", "key", "user", null, false, 2));
		assertTrue(MCVideoAds.registerAdProvider("AdColony", "app", "user", "zone", false, 1));
		assertTrue(MCVideoAds.registerAdProvider("Flurry", "key", "user", "space", false, 3));
		// Vungle is refused while the three other names are accepted.
		assertFalse(MCVideoAds.registerAdProvider("Vungle", "key", "user", null, false, 0));
		idle();
		assertTrue(MCVideoAds.isAdAvailable());

		MCVideoAds.displayAd();
		idle();
		find(game, "adcolony:zone").performClick();
		idle();
		// Each provider reports availability as it registers, in registration order. AdColony has
		// the lowest order, 1, so it was shown and turned unavailable; after the click it gave the
		// reward and became available again.
		assertEquals(Arrays.asList("Supersonic true", "AdColony true", "Flurry true", "AdColony false", "reward AdColony", "AdColony true"), frames(6));

		MCVideoAds.unregisterProvider("AdColony");
		MCVideoAds.displayAd();
		idle();
		// With AdColony gone, Supersonic (order 2) comes next and Flurry (order 3) is not used.
		assertNull(find(game, "adcolony:zone"));
		find(game, "supersonic:placeholder campaign 1").performClick();
		assertEquals(Arrays.asList("reward Supersonic"), frames(1));

		MCVideoAds.unregisterAllProviders();
		assertFalse(MCVideoAds.isAdAvailable());
	}

	@Test
	public void ultraAsksProvidersInItsOrderUntilOneStarts() throws Exception {
		MCVideoAds.registerAdProvider("AdColony", "app", "user", "", false, 1);
		MCVideoAds.registerAdProvider("Flurry", "key", "user", "space", false, 2);
		assertTrue(MCVideoAds.registerAdProvider("Ultra", "app", "user", null, false, 0));
		idle();

		// AdColony has no zone, so no ad: Ultra goes on to Flurry
		MCVideoAds.displayAd();
		idle();
		find(game, "flurry:space").performClick();
		// Flurry's next ad is still being fetched and Supersonic is not registered: no offer is left
		MCVideoAds.displayAd();
		// AdColony reports nothing because its zone is empty. Flurry's true comes from
		// registering, the click gives the reward and Flurry's false, and the second display gives
		// Ultra false.
		assertEquals(Arrays.asList("Flurry true", "reward Flurry", "Flurry false", "Ultra false"), frames(4));
	}

	@Test
	public void testScreenShowsTheInitResultThenTheFinishedAd() throws Exception {
		ActivityController<TestVideoAdsActivity> screen = Robolectric.buildActivity(TestVideoAdsActivity.class).setup();
		TextView text = (TextView) screen.get().findViewById(R.id.mainTextView);
		idle();
		// The text view shows the init callback's name, and after the click it shows onAdFinished;
		// the engine hears the reward under the name SOME_PROVIDER.
		assertEquals("onInitSuccess", text.getText().toString());
		find(screen.get(), "supersonic:placeholder campaign 1").performClick();
		assertEquals("onAdFinished", text.getText().toString());
		assertEquals(Arrays.asList("reward SOME_PROVIDER"), frames(1));
		screen.pause().stop().destroy();

		// Started again in a new process, without the game
		ReflectionHelpers.setStaticField(MCVideoAds.class, "_activity", null);
		screen = Robolectric.buildActivity(TestVideoAdsActivity.class).setup();
		idle();
		// With the static cleared, the screen still reaches onInitSuccess on its own.
		assertEquals("onInitSuccess", ((TextView) screen.get().findViewById(R.id.mainTextView)).getText().toString());
	}

	@Test
	public void lowerOrderWithoutAnAdGivesWayAndEachProviderRegistersOnce() throws Exception {
		assertTrue(MCVideoAds.registerAdProvider("AdColony", "app", "user", "", false, 1));
		assertTrue(MCVideoAds.registerAdProvider("flurry", "key", "user", "space", false, 3));
		assertTrue(MCVideoAds.registerAdProvider("Supersonic", "key", "user", null, false, 2));
		// "flurry" already holds the name, so "Flurry" is refused: names are matched regardless of
		// case.
		assertFalse(MCVideoAds.registerAdProvider("Flurry", "key2", "user", "space2", false, 0));
		idle();

		MCVideoAds.displayAd();
		idle();
		// AdColony (order 1) has no zone and so no ad, so Supersonic (order 2) shows before flurry
		// (order 3).
		assertNotNull(find(game, "supersonic:placeholder campaign 1"));
		assertNull(find(game, "flurry:space"));

		MCVideoAds.unregisterProvider("Flurry");
		// Once a name is unregistered it can be registered again, here with order 0.
		assertTrue(MCVideoAds.registerAdProvider("Flurry", "key", "user", "space2", false, 0));
	}

	@Test
	public void flurryFetchesAgainOnceItsAdIsUsed() throws Exception {
		MCVideoAds.registerAdProvider("Flurry", "key", "user", "space", false, 1);
		idle();
		MCVideoAds.displayAd();
		idle();
		find(game, "flurry:space").performClick();
		// Flurry is unavailable right after its ad is used, and available again once the next
		// fetch runs during the idle.
		assertFalse(MCVideoAds.isAdAvailable());
		idle();
		assertTrue(MCVideoAds.isAdAvailable());
		assertEquals(Arrays.asList("Flurry true", "reward Flurry", "Flurry false", "Flurry true"), frames(4));
	}

	@Test
	public void supersonicDisplayBeforeInitIsShownOnceInitSucceeds() throws Exception {
		MCVideoAds.registerAdProvider("Supersonic", "key", "user", null, false, 1);
		MCVideoAds.getSupersonic().displayAd();
		idle();
		find(game, "supersonic:placeholder campaign 1").performClick();
		// A display asked for before init shows one campaign only; no second campaign view is
		// added.
		assertNull(find(game, "supersonic:placeholder campaign 2"));
		assertEquals(Arrays.asList("Supersonic true", "Supersonic true", "reward Supersonic"), frames(3));
	}
}
