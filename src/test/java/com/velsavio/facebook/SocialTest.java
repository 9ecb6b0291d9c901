package com.velsavio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesScreenActivity;
import com.omniata.android.sdk.Omniata;
import com.velsavio.bikerivals.GameActivity;
import com.velsavio.gameservices.GameServices;
import com.velsavio.nativeJNI.Engine;
import com.velsavio.omniata.OmniataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives MCFacebook, GameServices/MCGooglePlayServices and OmniataManager the way the engine does,
 * in the game's activity as the program starts it. The engine's natives are recorded by shadows;
 * a call that does not come on the GL thread is marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SocialTest.FacebookNatives.class, SocialTest.GameServicesNatives.class})
public class SocialTest {
	// Static because the shadows' static methods add to it; cleared at every launch.
	static final List<String> engine = new ArrayList<String>();
	private GameActivity activity;

	static void hear(String call) {
		// A call from any thread whose name does not start with "GLThread" gets the "off GL: "
		// prefix, so exact-list checks fail on a wrong-thread delivery.
		engine.add(Thread.currentThread().getName().startsWith("GLThread") ? call : "off GL: " + call);
	}

	@Implements(MCFacebook.class)
	public static class FacebookNatives {
		@Implementation protected static void MfacebookShareComplete() { hear("ShareComplete"); }
		@Implementation protected static void MfacebookShareCanceled() { hear("ShareCanceled"); }
		@Implementation protected static void MfacebookInviteComplete(int d) { hear("InviteComplete " + d); }
		@Implementation protected static void MfacebookInviteFailed(String m, int a, int b, int d) { hear("InviteFailed " + d + " " + m); }
		@Implementation protected static void MfacebookLoginComplete(int d) { hear("LoginComplete " + d); }
		@Implementation protected static void MfacebookLoginFailed(String m, int a, int b, int d) { hear("LoginFailed " + d); }
		@Implementation protected static void MfacebookRequestComplete(int d, int len, byte[] data) {
			// The length passed must match the array; the bytes are decoded with the default
			// charset so response() can parse them as JSON.
			assertEquals(len, data.length);
			hear("RequestComplete " + d + " " + new String(data));
		}
		@Implementation protected static void MfacebookRequestFailed(String m, int code, int sub, int d) { hear("RequestFailed " + d + " " + m + " " + code); }
	}

	@Implements(GameServices.class)
	public static class GameServicesNatives {
		@Implementation protected static void MonGameServicesLoginComplete() { hear("GamesLoginComplete"); }
		@Implementation protected static void MonGameServicesLeaderboardScoredLoaded(String[] ids, int userData, int got, int start) {
			hear("Scores " + Arrays.toString(ids) + " " + userData + " " + got + " " + start);
		}
		@Implementation protected static void MonGameServicesAchievementsLoaded(String[] ids, int userData, int got, int start) {
			hear("Achievements " + Arrays.toString(ids) + " " + userData + " " + got + " " + start);
		}
	}

	/** A launch of the game, focused so that it makes its GL view. */
	@Before
	public void launch() {
		engine.clear();
		// Clearing the in-memory session makes a relaunch depend on what the program cached.
		Session.setActiveSession(null);
		Engine.reset();
		activity = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
		idle();
	}

	/** Runs UI work, then the GL thread draws a frame: queued calls reach the engine. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Engine.drawFrame();
	}

	private static String last() {
		// Throws if nothing was recorded.
		return engine.get(engine.size() - 1);
	}

	private static JSONObject response(int delegate) throws Exception {
		// The trailing space keeps delegate 1 from matching "RequestComplete 11 …".
		String prefix = "RequestComplete " + delegate + " ";
		for (String call : engine)
			if (call.startsWith(prefix))
				return new JSONObject(call.substring(prefix.length()));
		// Lists every recorded call to show what came instead.
		throw new AssertionError("no response for " + delegate + " in " + engine);
	}

	private static void login() {
		// Uses delegate 1 and read permissions only; tests expect "LoginComplete 1".
		MCFacebook.faceBook_authorize("email,user_birthday", 1);
		idle();
	}

	private static AlertDialog clickLatestDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling after the click delivers the dialog's callback to the engine.
		idle();
		return dialog;
	}

	@Test
	public void loginAnswersFromTheSessionUntilLogout() {
		MCFacebook.faceBook_authorize("email,user_birthday", 7);
		idle();
		assertEquals(Arrays.asList("LoginComplete 7"), engine);
		assertEquals(1, MCFacebook.faceBook_isSessionValid());
		assertEquals(1, MCFacebook.faceBook_hasPermission("user_birthday"));
		assertEquals(0, MCFacebook.faceBook_hasPermission("publish_actions"));
		String token = MCFacebook.faceBook_getAccessToken();
		assertFalse(token.isEmpty());

		MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions", 8);
		idle();
		assertEquals("LoginComplete 8", last());
		assertEquals(1, MCFacebook.faceBook_hasPermission("publish_actions"));
		// Adding the publish permission keeps the same token.
		assertEquals(token, MCFacebook.faceBook_getAccessToken());

		// The next launch opens the cached session.
		launch();
		// Relaunching restores the earlier session with its token and permissions.
		assertEquals(token, MCFacebook.faceBook_getAccessToken());
		assertEquals(1, MCFacebook.faceBook_hasPermission("email"));

		MCFacebook.faceBook_logout();
		// Logout takes effect at once, with no idle, and is still in force after a relaunch.
		assertEquals(0, MCFacebook.faceBook_isSessionValid());
		assertEquals(0, MCFacebook.faceBook_hasPermission("email"));
		launch();
		assertEquals(0, MCFacebook.faceBook_isSessionValid());
	}

	@Test
	public void permissionChecksFailTheLogin() {
		// A publish permission in a read login fails it.
		MCFacebook.faceBook_authorize("email,publish_actions", 3);
		idle();
		assertEquals(Arrays.asList("LoginFailed 3"), engine);
		assertEquals(0, MCFacebook.faceBook_isSessionValid());
		// No publish request on a session that is not open: nothing is reported.
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions", 4);
		idle();
		assertEquals(1, engine.size());

		login();
		// Cleared so that only the publish refusal remains to be checked.
		engine.clear();
		// A read permission in a publish request is refused.
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("user_friends", 5);
		idle();
		assertEquals(Arrays.asList("LoginFailed 5"), engine);
		assertEquals(0, MCFacebook.faceBook_hasPermission("user_friends"));
	}

	@Test
	public void eachPublishRequestAnswersOnlyItsOwnDelegate() {
		login();
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("user_friends", 5);
		idle();
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_actions", 6);
		idle();
		MCFacebook.faceBook_reauthorizeWithPublishPermissions("publish_stream", 7);
		idle();
		// Each request answers its own delegate once, in order: the read permission fails delegate
		// 5 while 6 and 7 succeed.
		assertEquals(Arrays.asList("LoginComplete 1", "LoginFailed 5", "LoginComplete 6", "LoginComplete 7"), engine);
	}

	@Test
	public void storedTokenIsUsedOnceInsteadOfALogin() {
		// A token kept under "access_token" in the activity's preferences stands in for a login
		// once: it opens a session without the email permission and is removed.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "kept-token").commit();
		MCFacebook.faceBook_authorize("email", 4);
		idle();
		assertEquals(Arrays.asList("LoginComplete 4"), engine);
		assertEquals("kept-token", MCFacebook.faceBook_getAccessToken());
		assertEquals(0, MCFacebook.faceBook_hasPermission("email"));
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("access_token"));

		MCFacebook.faceBook_authorize("email", 5);
		idle();
		assertEquals("LoginComplete 5", last());
		// The second authorize makes a full login with a new token and the email permission.
		assertNotEquals("kept-token", MCFacebook.faceBook_getAccessToken());
		assertEquals(1, MCFacebook.faceBook_hasPermission("email"));
	}

	@Test
	public void graphCallsAnswerWithTheResponseOrTheError() throws Exception {
		MCFacebook.faceBook_request("me", 2);
		idle();
		// Before login a Graph request fails with OAuthException code 2500.
		assertEquals(Arrays.asList("RequestFailed 2 OAuthException 2500"), engine);

		login();
		MCFacebook.faceBook_request("me", 3);
		MCFacebook.facebook_postOpenGraphAction("77", "race", "me/bikerivals:win", 4);
		idle();
		assertTrue(response(3).has("id"));
		String actionId = response(4).getString("id");
		MCFacebook.faceBook_requestFields(actionId, "race", 5);
		MCFacebook.faceBook_deleteRequest(actionId, 6);
		// Deleting the same id twice: the first succeeds, the second fails with code 803.
		MCFacebook.faceBook_deleteRequest(actionId, 7);
		idle();
		// Only the id and the requested field come back, with "race" holding "77" from the posted
		// action.
		assertEquals("{\"id\":\"" + actionId + "\",\"race\":\"77\"}", response(5).toString());
		assertTrue(response(6).getBoolean("success"));
		assertEquals("RequestFailed 7 OAuthException 803", last());
	}

	@Test
	public void openGraphPostsUploadImagesAndObjects() throws Exception {
		login();
		// A raw pixel buffer of 3 by 2 pixels at 4 bytes each, so 24 bytes.
		MCFacebook.facebook_postOpenGraphImage("{}", 11, new byte[3 * 2 * 4], 3, 2);
		File file = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MCFacebook.facebook_postOpenGraphImageWithPath(file.getPath(), 12);
		MCFacebook.facebook_postOpenGraphObject("{\"type\":\"bikerivals:track\",\"title\":\"Hill\",\"image\":\"http://i/1.png\",\"laps\":3}", "", 13);
		idle();
		assertTrue(response(11).getString("uri").startsWith("fbstaging://"));
		assertTrue(response(12).getString("uri").startsWith("fbstaging://"));
		String objectId = response(13).getString("id");

		MCFacebook.faceBook_request(objectId, 14);
		idle();
		JSONObject posted = response(14);
		assertEquals("Hill", posted.getString("title"));
		// The stored object gives its image as an array; laps and type sit under data, with laps
		// as the string "3", and the image is not repeated there.
		assertEquals("http://i/1.png", posted.getJSONArray("image").getString(0));
		JSONObject data = posted.getJSONObject("data");
		assertEquals("3", data.getString("laps"));
		assertEquals("bikerivals:track", data.getString("type"));
		assertFalse(data.has("image"));
	}

	@Test
	public void dialogsReportCompleteOrCanceledAndPairTheirParameters() throws Exception {
		login();
		MCFacebook.faceBook_invite("Race me", "Beat my time", "55");
		idle();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		// An invite reports delegate 0.
		assertEquals("InviteComplete 0", last());
		MCFacebook.faceBook_requestsDialog("message#hi#to", 3);
		idle();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		MCFacebook.faceBook_requestsDialog("message#hi", 9);
		idle();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling reports the delegate followed by "cancel".
		assertEquals("InviteFailed 9 cancel", last());
		MCFacebook.faceBook_request("me/apprequests", 4);
		idle();
		// The first request is the invite; the second is the accepted "message#hi#to" dialog,
		// while the cancelled one is not listed.
		JSONObject invite = response(4).getJSONArray("data").getJSONObject(0);
		JSONObject odd = response(4).getJSONArray("data").getJSONObject(1);
		assertEquals("Beat my time", invite.getString("message"));
		assertEquals("Race me", invite.getString("title"));
		assertEquals("55", invite.getString("to"));
		assertEquals("1", invite.getString("frictionless"));
		// An odd last item is dropped.
		assertEquals("hi", odd.getString("message"));
		assertFalse(odd.has("to"));

		MCFacebook.faceBook_dialog("feed", "name#Hill");
		idle();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("ShareComplete", last());
		MCFacebook.faceBook_dialog("feed", "name#Hill");
		idle();
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("ShareCanceled", last());

		// Null and empty arguments still bring up a dialog.
		MCFacebook.faceBook_feedDialog("Hill", "", "d", null, "p");
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The latest activation uses the app id string as it stands.
		assertEquals("YOUR_FACEBOOK_APP_ID", AppEventsLogger.activations.get(AppEventsLogger.activations.size() - 1));
	}

	@Test
	public void dialogWithLoginLogsInFirst() {
		MCFacebook.faceBook_dialogWithLogin("feed", "name#Hill", 21);
		idle();
		// The login completes with the dialog's delegate before the dialog is shown.
		assertEquals(Arrays.asList("LoginComplete 21"), engine);
		assertEquals(1, MCFacebook.faceBook_hasPermission("email"));
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("ShareComplete", last());
	}

	@Test
	public void gameServicesCarryCallsToPlayGames() {
		assertEquals(0, GameServices.isSignedIn());
		GameServices.updateScore("lb_hill", 50);
		idle();
		// A score sent before sign-in is not submitted.
		assertTrue(GamesClient.submittedScores.isEmpty());

		GameServices.login();
		idle();
		assertEquals(Arrays.asList("GamesLoginComplete"), engine);
		assertEquals(1, GameServices.isSignedIn());
		String player = GameServices.getCurrentPlayerName();
		assertTrue(player.startsWith("Player "));

		GameServices.updateScore("lb_hill", 120);
		GameServices.updateScore("lb_hill", 90);
		GameServices.updateScore("lb_other", 500);
		GameServices.loadLeaderboardScores(5, 6, "lb_hill", 2, 0, 10);
		GameServices.updateAchievement("ach_win", 50f);
		GameServices.loadAchievements(7, 8);
		idle();
		// Delegate data 6 comes back with one entry, the best of 120 and 90 for this board.
		assertEquals("Scores [" + player + ", 120] 6 1 1", engine.get(1));
		assertEquals("Achievements [ach_win, 50.0] 8 1 0", engine.get(2));
		// All three updates made after sign-in are submitted.
		assertEquals(3, GamesClient.submittedScores.size());

		GameServices.showLeaderboard("lb_hill");
		idle();
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamesScreenActivity.class.getName(), screen.getComponent().getClassName());
		// The leaderboard screen carries the board id as an extra.
		assertEquals("lb_hill", screen.getStringExtra("leaderboardId"));
		GameServices.showAchievements();
		idle();
		assertEquals("achievements", shadowOf(activity).getNextStartedActivity().getStringExtra("screen"));

		GameServices.logout();
		idle();
		assertEquals(0, GameServices.isSignedIn());
		// Logout leaves an empty player name.
		assertEquals("", GameServices.getCurrentPlayerName());
	}

	@Test
	public void omniataKeepsTheEventsWithTheirProperties() throws Exception {
		Omniata.events.clear();
		OmniataManager.Initialize("app-key", "u1", true);
		OmniataManager.TrackLoad();
		OmniataManager.SetUserId("u2");
		OmniataManager.TrackEvent("race_end", "{\"track\":\"hill\"}");
		OmniataManager.TrackPurchaseEvent(0.99, "EUR", "{\"sku\":\"coins\"}");
		OmniataManager.TrackEvent("bad", "not json");
		// Five calls give four events: Initialize and SetUserId add none, while the bad-JSON call
		// still adds one.
		assertEquals(4, Omniata.events.size());
		assertEquals("om_load", Omniata.events.get(0).getString("om_event_type"));
		assertEquals("u1", Omniata.events.get(0).getString("uid"));
		JSONObject event = Omniata.events.get(1);
		// The id set later is used for the events that follow.
		assertEquals("u2", event.getString("uid"));
		assertEquals("app-key", event.getString("api_key"));
		assertEquals("hill", event.getJSONObject("parameters").getString("track"));
		JSONObject revenue = Omniata.events.get(2).getJSONObject("parameters");
		assertEquals("coins", revenue.getString("sku"));
		assertEquals(0.99, revenue.getDouble("total"), 0);
		assertEquals("EUR", revenue.getString("currency_code"));
		// Properties that fail to parse leave the event without parameters.
		assertFalse(Omniata.events.get(3).has("parameters"));
	}
}
