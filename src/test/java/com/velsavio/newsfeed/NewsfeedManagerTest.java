/*
 * Tests NewsfeedManager against a local NewsfeedServer under Robolectric, with the manager's
 * native engine calls shadowed so that each one is recorded as a string. setUp starts the server,
 * points Newsfeed.URL_PROPERTY at it, clears the shadow's static state and builds a focused
 * GameActivity. The init helper calls NewsfeedManager.init and reads the private mCurrentNewsfeed
 * by reflection. It then advances the looper clock past the two-second fetch delay and waits in
 * awaitFetch until the engine has heard about availability. board(), texts() and assertLists()
 * then read which titles the on-screen NewsfeedDialog shows.
 */
package com.velsavio.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavio.bikerivals.GameActivity;
import com.velsavio.nativeJNI.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsfeedManagerTest.ShadowNewsfeedManager.class)
public class NewsfeedManagerTest {

	/** Plays the engine: records what NewsfeedManager's natives are told. */
	@Implements(NewsfeedManager.class)
	public static class ShadowNewsfeedManager {
		/**
		 * Engine calls in the order they happen, such as "messages 3". Tests compare this list
		 * whole or search it. It is a synchronized list because awaitFetch reads it while the
		 * fetch is still in progress.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Value handed back to NFcallShouldShowUrgentMessage. It is 0 after setUp, so the urgent
		 * timer only asks; a test sets it to 1 to make the timer open the board.
		 */
		static int shouldShowUrgent = 0;

		@Implementation protected static void NFcallNrOfMessagesChanged(int n) { calls.add("messages " + n); }
		@Implementation protected static void NFcallNrOfUnreadMessagesChanged(int n) { calls.add("unread " + n); }
		@Implementation protected static void NFcallAvailabilityChanged(int n) { calls.add("available " + n); }
		/**
		 * The question is recorded before it is answered, so tests can tell whether the urgent
		 * timer ran by looking for "ask urgent".
		 */
		@Implementation protected static int NFcallShouldShowUrgentMessage() { calls.add("ask urgent"); return shouldShowUrgent; }
		@Implementation protected static void NFcallBoardWillAppear() { calls.add("will appear"); }
		@Implementation protected static void NFcallBoardDidAppear() { calls.add("did appear"); }
		@Implementation protected static void NFcallBoardWillDisappear() { calls.add("will disappear"); }
		@Implementation protected static void NFcallBoardDidDisappear() { calls.add("did disappear"); }
	}

	/**
	 * Titles are joined with '|', the same form texts() produces. The URGENT title is the single
	 * urgent one, which matches messagesNumUrgent being 1 after a live fetch.
	 */
	private static final String LIVE = "Season 4 is open|Server maintenance tonight|New bikes in the garage";
	private static final String URGENT = "Server maintenance tonight";

	private NewsfeedServer server;
	private GameActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new NewsfeedServer(NewsfeedServer.DATA_FILE);
		// The URL is set before anything fetches, so every request in a test reaches this server.
		// tearDown clears it again.
		System.setProperty(Newsfeed.URL_PROPERTY, server.getUrl());
		// The shadow fields are static and would otherwise carry calls and answers from one test
		// into the next.
		ShadowNewsfeedManager.calls.clear();
		ShadowNewsfeedManager.shouldShowUrgent = 0;
		Engine.reset();
		activity = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
		// Lets the work posted while the activity starts run before a test begins.
		idle(1);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(Newsfeed.URL_PROPERTY);
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock and runs every delayed runnable that falls due.
		// This is how the two-second fetch delay and the urgent timer are reached without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The engine's init, then the delayed fetch, waited for. */
	private Newsfeed init(boolean sandBox) throws Exception {
		NewsfeedManager.init(activity, "device-7", "apn token");
		// The object is taken before the fetch, and the counters the tests assert are read from
		// this same instance afterwards.
		Newsfeed newsfeed = ReflectionHelpers.getStaticField(NewsfeedManager.class, "mCurrentNewsfeed");
		if (sandBox) {
			// Sandbox mode is switched on before the two seconds pass, so the delayed request
			// already carries sandbox=1.
			NewsfeedManager.NF_setSandBox(1);
		}
		idle(2);
		awaitFetch();
		return newsfeed;
	}

	/** Runs the main looper until the fetch's answer has reached the engine. */
	private static void awaitFetch() throws Exception {
		// The server's answer takes real time, so the looper is idled repeatedly with 20 ms sleeps
		// in between, for at most 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// "available" is the last of the three calls a fetch makes, and it matches both
			// "available 1" and "available 0". A failed fetch therefore also ends the wait.
			if (ShadowNewsfeedManager.calls.toString().contains("available")) {
				return;
			}
		}
		throw new AssertionError("the fetch did not end");
	}

	private NewsfeedDialog board() {
		// Returns the first NewsfeedDialog child of the main layout, or null if none is there.
		// Tests rely on the null to prove the board was dismissed.
		ViewGroup layout = activity.getMainLayout();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof NewsfeedDialog) {
				return (NewsfeedDialog) layout.getChildAt(i);
			}
		}
		return null;
	}

	/** Every text a view shows, joined with '|'. */
	private static String texts(View view) {
		// Every text ends in '|', so a search for "title|" matches whole titles. View groups are
		// walked depth first, and any other view adds nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	private static void assertLists(String expected, String all, NewsfeedDialog board) {
		String shown = texts(board);
		for (String title : all.split("\\|")) {
			// Each title in all must be shown exactly when it is listed in expected. For example,
			// with expected URGENT and all LIVE, "Server maintenance tonight|" must appear and the
			// other two titles must not.
			assertEquals(title, Arrays.asList(expected.split("\\|")).contains(title), shown.contains(title + "|"));
		}
	}

	@Test
	public void initFetchesTwoSecondsLaterAndTellsTheEngine() throws Exception {
		NewsfeedManager.init(activity, "device-7", "apn token");
		Newsfeed newsfeed = ReflectionHelpers.getStaticField(NewsfeedManager.class, "mCurrentNewsfeed");
		// After one of the two seconds, no request has reached the server yet.
		idle(1);
		assertTrue(server.requests.isEmpty());

		idle(1);
		awaitFetch();
		Map<String, String> request = server.requests.get(0);
		assertEquals("device-7", request.get("device"));
		assertEquals("apn token", request.get("token"));
		assertEquals("0", request.get("sandbox"));
		assertEquals(3, newsfeed.messagesNum);
		assertEquals(3, newsfeed.messagesNumUnread);
		assertEquals(1, newsfeed.messagesNumUrgent);
		// The exact list also proves that nothing else, such as an urgent query, reached the
		// engine during the fetch.
		assertEquals(Arrays.asList("messages 3", "unread 3", "available 1"), ShadowNewsfeedManager.calls);
	}

	@Test
	public void showBoardShowsAllMessagesOverTheGame() throws Exception {
		NewsfeedManager.init(activity, "device-7", "apn token");
		// Before any fetch has ended, the board refuses to open and returns 0.
		assertEquals(0, NewsfeedManager.NF_showBoard());
		Newsfeed newsfeed = init(false);

		assertEquals(1, NewsfeedManager.NF_showBoard());
		// Idles the looper so the posted work that puts the board on screen runs before it is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(newsfeed.mIsVisible);
		assertLists(LIVE, LIVE, board());
		// The appear callbacks are only checked after a frame is drawn.
		Engine.drawFrame();
		assertTrue(ShadowNewsfeedManager.calls.containsAll(Arrays.asList("will appear", "did appear")));
	}

	@Test
	public void showUrgentBoardShowsOnlyUrgentMessagesAndStopsTheTimer() throws Exception {
		init(false);
		// The urgent timer asks the engine within these 10 seconds. The shadow answers 0, so no
		// board opens.
		idle(10);
		assertTrue(ShadowNewsfeedManager.calls.contains("ask urgent"));

		assertEquals(1, NewsfeedManager.NF_showUrgentBoard());
		shadowOf(Looper.getMainLooper()).idle();
		assertLists(URGENT, LIVE, board());
		ShadowNewsfeedManager.calls.clear();
		// After the urgent board has been shown, a further 60 seconds bring no new query, so the
		// timer has stopped.
		idle(60);
		assertFalse(ShadowNewsfeedManager.calls.contains("ask urgent"));
		assertEquals(0, NewsfeedManager.NF_showUrgentBoard());
	}

	@Test
	public void dismissBoardRemovesItAndTellsTheEngine() throws Exception {
		Newsfeed newsfeed = init(false);
		NewsfeedManager.NF_showBoard();
		shadowOf(Looper.getMainLooper()).idle();
		Engine.drawFrame();
		ShadowNewsfeedManager.calls.clear();

		NewsfeedManager.NF_dismissBoard();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(board());
		assertFalse(newsfeed.mIsVisible);
		Engine.drawFrame();
		assertEquals(Arrays.asList("will disappear", "did disappear"), ShadowNewsfeedManager.calls);
	}

	@Test
	public void sandBoxFetchGetsTheSandboxMessages() throws Exception {
		Newsfeed newsfeed = init(true);
		assertEquals("1", server.requests.get(0).get("sandbox"));
		assertEquals(2, newsfeed.messagesNum);
		assertEquals(1, newsfeed.messagesNumUrgent);
		NewsfeedManager.NF_showBoard();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(board()).contains("Sandbox: urgent test message|"));
	}

	@Test
	public void unreachableServerLeavesTheBoardUnavailable() throws Exception {
		// With the server down the fetch fails: the counts stay 0, availability is reported as 0,
		// and both boards refuse to open.
		server.stop();
		Newsfeed newsfeed = init(false);
		assertEquals(0, newsfeed.messagesNum);
		assertEquals(0, newsfeed.messagesNumUrgent);
		assertTrue(ShadowNewsfeedManager.calls.contains("available 0"));
		assertEquals(0, NewsfeedManager.NF_showBoard());
		assertEquals(0, NewsfeedManager.NF_showUrgentBoard());
	}

	@Test
	public void openedMessagesCountAsReadAcrossFetches() throws Exception {
		Newsfeed newsfeed = init(false);
		// Opening the full board marks every message read, so unread and urgent both drop to 0 and
		// the engine is told "unread 0".
		NewsfeedManager.NF_showBoard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, newsfeed.messagesNum);
		assertEquals(0, newsfeed.messagesNumUnread);
		assertEquals(0, newsfeed.messagesNumUrgent);
		assertTrue(ShadowNewsfeedManager.calls.contains("unread 0"));
		assertEquals(0, NewsfeedManager.NF_showUrgentBoard());
		NewsfeedManager.NF_dismissBoard();
		// With no urgent message left, the timer does not ask the engine in 30 seconds.
		idle(30);
		assertFalse(ShadowNewsfeedManager.calls.contains("ask urgent"));

		ShadowNewsfeedManager.calls.clear();
		newsfeed = init(false);
		// A new fetch of the same three messages keeps them read, so unread is 0 straight away.
		assertEquals(Arrays.asList("messages 3", "unread 0", "available 1"), ShadowNewsfeedManager.calls);
		idle(30);
		assertFalse(ShadowNewsfeedManager.calls.contains("ask urgent"));
	}

	@Test
	public void urgentTimerShowsTheUrgentBoardWhenTheEngineAgrees() throws Exception {
		// With the engine answering yes, the timer opens the urgent board on its own. Only the
		// urgent message is counted as read: unread goes from 3 to 2 and urgent from 1 to 0.
		ShadowNewsfeedManager.shouldShowUrgent = 1;
		Newsfeed newsfeed = init(false);
		idle(10);
		NewsfeedDialog board = board();
		assertLists(URGENT, LIVE, board);
		assertEquals(2, newsfeed.messagesNumUnread);
		assertEquals(0, newsfeed.messagesNumUrgent);

		// The second child of the header inside the board's first child is the control whose click
		// removes the board.
		ViewGroup header = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0);
		header.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(board());
	}
}
