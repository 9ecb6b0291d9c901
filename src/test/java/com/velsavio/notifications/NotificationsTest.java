/*
 * Tests local notifications, their grouping into stacked notifications, and GCM and ADM pushes
 * under Robolectric. createCustomNotification schedules an alarm and stores an entry in the
 * "Notifications" preferences. When the alarm's intent reaches LocalNotificationBootReceiver, the
 * notification is posted under its group's hashCode, and notifications of one group replace each
 * other as a newest-first stack. Pushes go out as broadcasts to the manifest receivers, and the
 * services those receivers start are run by runStartedServices. setUp resets the Engine and
 * MCNotificationCompatManager statics and keeps shadows of the alarm and notification managers.
 */
package com.velsavio.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velsavio.bikerivals.BikeRivalsGCMIntentService;
import com.velsavio.bikerivals.GameActivity;
import com.velsavio.bikerivals.Manifest;
import com.velsavio.bikerivals.R;
import com.velsavio.nativeJNI.Engine;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.local.LocalNotificationBootReceiver;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * Used both as the target package and as the category of test broadcasts, so the manifest
	 * receivers accept them.
	 */
	static final String PKG = "com.velsavio.bikerivals";
	ActivityController<GameActivity> game;
	GameActivity activity;
	ShadowAlarmManager alarms;
	ShadowNotificationManager shown;
	/**
	 * The "Notifications" preferences, where pending local notifications are kept until they are
	 * posted or cancelled.
	 */
	SharedPreferences saved;

	@Before
	public void setUp() {
		Engine.reset();
		// Group stacks live in statics that outlast a test. The last test calls this same reset to
		// act as a fresh process.
		MCNotificationCompatManager.reset();
		game = Robolectric.buildActivity(GameActivity.class).setup();
		activity = game.get();
		shadowOf(Looper.getMainLooper()).idle();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		saved = activity.getSharedPreferences("Notifications", 0);
	}

	/** Delivers the broadcast of the next scheduled alarm to the receiver, as the alarm service does. */
	void fireNextAlarm() {
		// getNextScheduledAlarm also removes the alarm from the shadow's list, so each alarm fires
		// at most once.
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// Calls the receiver directly with the saved intent instead of sending the PendingIntent.
		new LocalNotificationBootReceiver().onReceive(activity, intent);
	}

	/** Sends a broadcast, lets the manifest receivers take it, and runs the services they started. */
	void broadcast(Intent intent, String permission) {
		// Only receivers holding the given permission get the broadcast; null puts no limit on
		// receivers.
		activity.sendBroadcast(intent.setPackage(PKG).addCategory(PKG), permission);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	int runStartedServices() {
		ShadowApplication app = shadowOf(activity.getApplication());
		int count = 0;
		// Drains every queued service start. Each service gets onCreate and then onStartCommand
		// with flags 0 and startId 1. The count lets tests check whether a registration started a
		// service.
		for (Intent started; (started = app.getNextStartedService()) != null; count++) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
				Robolectric.buildService(cls, started).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return count;
	}

	void gcmPush(String velsavio) {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("velsavio", velsavio), Manifest.permission.C2D_MESSAGE);
	}

	static String gamePush(String title, String type) {
		// Builds a GCM payload, for example gamePush("A", "gift"), whose message is "m A". The
		// user_dict type picks the stacking entry.
		return "{\"mc_message_type\":\"game_message\",\"title\":\"" + title + "\",\"message\":\"m " + title + "\",\"user_dict\":{\"type\":\"" + type + "\"}}";
	}

	static String lines(Notification n) {
		// The lines extra is only set on stacked notifications, so null means the notification is
		// shown on its own.
		CharSequence[] l = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		return l == null ? null : Arrays.toString(l);
	}

	@Test
	public void localNotificationIsPostedWhenItsAlarmFires() {
		// The fourth-from-last argument is the group: the notification is posted under
		// "7".hashCode().
		MCNotification.createCustomNotification(1, "race", "Title", "First", 60, "{\"a\":1}", "7", "Big", "", 0);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(saved.contains("1"));
		fireNextAlarm();
		Notification n = shown.getNotification("7".hashCode());
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("First", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_notification, n.getSmallIcon().getResId());
		// The game is given the payload through the "localNotification" extra of the content
		// intent.
		assertEquals("{\"a\":1}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("localNotification"));
		// The entry is removed once its notification is posted.
		assertFalse(saved.contains("1"));
	}

	@Test
	public void secondInAGroupStacksNewestFirstWithActionsFromStackingInfo() {
		MCNotification.prepareNotificationStackingInfo("{\"race\":{\"notificationActions\":{\"notificationActions\":[{\"title\":\"Play\",\"actionName\":\"play\"}]}}}");
		// The doubled percent sign in the text appears as a single one in the stacked lines.
		MCNotification.createCustomNotification(1, "race", "T1", "First 100%%", 60, "", "7", "Races", "", 0);
		fireNextAlarm();
		Notification first = shown.getNotification("7".hashCode());
		assertNull(lines(first));
		assertEquals("Play", first.actions[0].title);
		MCNotification.createCustomNotification(2, "race", "T2", "Second", 60, "", "7", "Races", "2 races", 0);
		fireNextAlarm();
		// The second notification replaces the first under the same id. It becomes a group summary
		// listing both texts newest first, with number 2 and the big title "Races", and it keeps
		// the single action from the stacking info.
		assertEquals(1, shown.size());
		Notification stack = shown.getNotification("7".hashCode());
		assertEquals("[Second, First 100%]", lines(stack));
		assertEquals("Races", stack.extras.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals(2, stack.number);
		assertTrue((stack.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
		assertEquals(1, stack.actions.length);
		// a type without stacking info keeps the notification, without actions
		MCNotification.createCustomNotification(3, "other", "T3", "Third", 60, "", "8", "", "", 0);
		fireNextAlarm();
		assertNull(shown.getNotification("8".hashCode()).actions);
	}

	@Test
	public void cancelRemovesAlarmsEntriesAndShownNotifications() {
		MCNotification.createCustomNotification(1, "race", "T", "one", 60, "", "7", "", "", 0);
		MCNotification.createCustomNotification(2, "race", "T", "two", 120, "", "7", "", "", 0);
		MCNotification.cancelCustomNotification(1);
		// Cancelling by id removes both the alarm and the saved entry of notification 1, and
		// leaves notification 2 alone.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertFalse(saved.contains("1"));
		fireNextAlarm();
		MCNotification.createCustomNotification(3, "race", "T", "three", 60, "", "7", "", "", 0);
		assertEquals(1, shown.size());
		// Cancel-all clears scheduled alarms, saved entries, shown notifications and the in-memory
		// stack of each group.
		MCNotification.cancelAllCustomNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, saved.getAll().size());
		assertEquals(0, shown.size());
		assertTrue(MCNotificationCompatManager.getNotificationsOfGroup("7").isEmpty());
	}

	@Test
	public void bootReschedulesDueEntriesAndDropsPastDueOnes() {
		// Robolectric's clock does not move during the test, so an expected trigger time is now
		// plus the delay in seconds times 1000. For example, 3600 gives now + 3600000.
		long now = ShadowSystem.currentTimeMillis();
		MCNotification.createCustomNotification(1, "race", "T", "soon", 3600, "", "1", "", "", 0);
		MCNotification.createCustomNotification(2, "race", "T", "in 40 days", 40 * 86400, "", "2", "", "", 0);
		MCNotification.createCustomNotification(3, "race", "T", "past", -60, "", "3", "", "", 0);
		MCNotification.createCustomNotification(4, "race", "T", "no payload", 7200, null, "4", "", "", 0);
		// The loop has an empty body because each call removes one alarm.
		while (alarms.getNextScheduledAlarm() != null) { } // a reboot loses every alarm
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(PKG));
		shadowOf(Looper.getMainLooper()).idle();
		HashSet<Long> times = new HashSet<Long>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) times.add(a.triggerAtTime);
		// The entry due 60 seconds in the past is not rescheduled, while the entry with a null
		// payload and the one 40 days out are. The long literal keeps 40 days in milliseconds from
		// overflowing int.
		assertEquals(new HashSet<Long>(Arrays.asList(now + 3600000L, now + 40 * 86400000L, now + 7200000L)), times);
		// After the boot, the keys of the kept entries are the decimal hash codes of "1", "2" and
		// "4".
		assertEquals(new HashSet<String>(Arrays.asList("" + "1".hashCode(), "" + "2".hashCode(), "" + "4".hashCode())), saved.getAll().keySet());
	}

	@Test
	public void aLaterNotificationOpensTheGameWithItsOwnPayload() {
		MCNotification.createCustomNotification(1, "race", "T", "one", 60, "{\"n\":1}", "7", "", "", 0);
		fireNextAlarm();
		MCNotification.createCustomNotification(1, "race", "T", "two", 60, "{\"n\":2}", "7", "", "", 0);
		fireNextAlarm();
		// Reusing id 1 in group 7 posts the second payload, which replaces the first.
		assertEquals("{\"n\":2}", shadowOf(shown.getNotification("7".hashCode()).contentIntent).getSavedIntent().getStringExtra("localNotification"));
		for (int gift = 1; gift <= 2; gift++) {
			broadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("mc_message_type", "game_message")
					.putExtra("title", "Hi").putExtra("message", "There").putExtra("gift", gift), null);
		}
		// Both ADM pushes are posted under id 37820, and the content intent carries the later
		// push's extras.
		String payload = shadowOf(shown.getNotification(37820).contentIntent).getSavedIntent().getStringExtra("pushNotification");
		assertTrue(payload, payload.contains("\"gift\":2"));
	}

	@Test
	public void groupsNamedOtherThanByNumbersKeepTheirActions() {
		MCNotification.prepareNotificationStackingInfo("{\"race\":{\"notificationActions\":{\"notificationActions\":[{\"title\":\"Play\",\"actionName\":\"play\"}]}},"
				+ "\"gift\":{\"stackGroupID\":\"gifts\",\"notificationActions\":{\"notificationActions\":[{\"title\":\"Open\",\"actionName\":\"open\"}]}}}");
		MCNotification.createCustomNotification(1, "race", "T", "local", 60, "", "daily", "", "", 0);
		fireNextAlarm();
		assertEquals("Play", shown.getNotification("daily".hashCode()).actions[0].title);
		// Stopping the game first means the push is shown and does not cancel local notifications.
		game.pause().stop();
		gcmPush(gamePush("A", "gift"));
		// The stackGroupID "gifts" sets the notification id, and the action comes from the gift
		// entry.
		assertEquals("Open", shown.getNotification("gifts".hashCode()).actions[0].title);
	}

	@Test
	public void registersGcmAndAdmOnceAndKeepsTheIds() {
		// the game registered with GCM as it started
		assertEquals(BikeRivalsGCMIntentService.class.getName(), shadowOf(activity.getApplication()).peekNextStartedService().getComponent().getClassName());
		// GCM registration starts one service when the game launches. The ID it leaves begins with
		// the package name and a colon.
		assertEquals(1, runStartedServices());
		String gcm = MCNotification.getGCMRegistrationID();
		assertTrue(gcm, gcm.startsWith(PKG + ":"));
		MCNotification.registerGCM(new String[] {"1234"});
		shadowOf(Looper.getMainLooper()).idle();
		// A second registration starts no service and keeps the ID it already has.
		assertEquals(0, runStartedServices());
		assertEquals(gcm, MCNotification.getGCMRegistrationID());

		MCNotification.registerADM();
		shadowOf(Looper.getMainLooper()).idle();
		// The first ADM registration starts one service, and a repeat starts none.
		assertEquals(1, runStartedServices());
		String adm = MCNotification.getADMRegistrationID();
		assertTrue(adm, adm.contains(PKG));
		MCNotification.registerADM();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, runStartedServices());
		assertEquals(adm, MCNotification.getADMRegistrationID());
	}

	@Test
	public void gcmPushIsStackedByTypeAndWhileActiveCancelsLocalNotifications() {
		MCNotification.prepareNotificationStackingInfo("{\"gift\":{\"stackGroupID\":\"42\",\"bigContentTitle\":\"Gifts\",\"summaryText\":\"gifts\",\"notificationActions\":{\"notificationActions\":[{\"title\":\"Open\",\"actionName\":\"open\"}]}}}");
		MCNotification.createCustomNotification(1, "race", "T", "local", 600, "", "7", "", "", 0);
		game.pause().stop();
		gcmPush(gamePush("A", "gift"));
		gcmPush(gamePush("B", "gift"));
		// Pushes of a type that names stackGroupID "42" stack under "42".hashCode(). The title
		// comes from the newest push, and the lines list the messages newest first.
		Notification n = shown.getNotification("42".hashCode());
		assertEquals("B", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("[m B, m A]", lines(n));
		assertEquals("Open", n.actions[0].title);
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushNotification").contains("\"platform\":\"googleplay\""));
		// While the game is stopped, the local notification's entry survives the pushes.
		assertTrue(saved.contains("1"));
		// a type the stacking info does not name is shown on its own
		gcmPush(gamePush("C", "news"));
		assertNull(lines(shown.getNotification("news".hashCode())));
		game.start();
		// Once the game is started again, a push cancels local notifications and removes both the
		// entry and its alarm.
		gcmPush(gamePush("D", "gift"));
		assertFalse(saved.contains("1"));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void admPushPostsItsNotificationWithPayload() {
		broadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("mc_message_type", "game_message")
				.putExtra("title", "Hi").putExtra("message", "There").putExtra("gift", 5), null);
		Notification n = shown.getNotification(37820);
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("There", n.extras.getString(Notification.EXTRA_TEXT));
		String payload = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushNotification");
		// ADM extras become the JSON payload, tagged with the amazon platform.
		assertTrue(payload, payload.contains("\"gift\":5") && payload.contains("\"platform\":\"amazon\""));
	}

	@Test
	public void pushNotificationsSwitchOffAndOn() {
		MCNotification.registerGCM(new String[] {"1234"});
		game.pause().stop();
		gcmPush(gamePush("A", "x"));
		assertEquals(1, shown.size());
		// Switching pushes off removes what is shown and drops later pushes; switching them back
		// on shows pushes again.
		MCNotification.setPushNotifications(0);
		assertEquals(0, shown.size());
		gcmPush(gamePush("B", "y"));
		assertEquals(0, shown.size());
		MCNotification.setPushNotifications(1);
		gcmPush(gamePush("C", "z"));
		assertEquals(1, shown.size());
	}

	@Test
	public void deleteNotificationBroadcastForgetsTheGroupsStack() {
		MCNotification.createCustomNotification(1, "race", "T", "one", 60, "", "7", "", "", 0);
		fireNextAlarm();
		// The delete broadcast makes group 7 forget its stack, so the next notification of that
		// group is shown alone, without lines.
		broadcast(new Intent("deleteNotification").putExtra("group", "7"), null);
		MCNotification.createCustomNotification(2, "race", "T", "two", 60, "", "7", "", "", 0);
		fireNextAlarm();
		assertNull(lines(shown.getNotification("7".hashCode())));
	}

	@Test
	public void malformedPushesAreIgnored() {
		game.pause().stop();
		gcmPush("not json");
		gcmPush("{\"title\":\"no type\"}");
		gcmPush("{\"mc_message_type\":\"game_message\",\"title\":\"no message\"}");
		broadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("title", "no type"), null);
		// Pushes that are not JSON, lack a type or lack a message are all dropped.
		assertEquals(0, shown.size());
		gcmPush(gamePush("ok", "x"));
		// A valid push afterwards is still shown.
		assertEquals(1, shown.size());
	}

	@Test
	public void alarmsAndPushesWithoutTheGameUseWhatTheGameStored() throws Exception {
		MCNotification.prepareNotificationStackingInfo("{\"race\":{\"notificationActions\":{\"notificationActions\":[{\"title\":\"Play\",\"actionName\":\"play\"}]}},"
				+ "\"gift\":{\"stackGroupID\":\"42\",\"bigContentTitle\":\"Gifts\"}}");
		MCNotification.createCustomNotification(1, "race", "T1", "First", 60, "", "7", "Races", "", 0);
		MCNotification.createCustomNotification(2, "race", "T2", "Second", 120, "", "7", "Races", "", 0);
		game.pause().stop().destroy();
		// a new process, started by the alarm: the statics start over and no game activity runs
		MCNotificationCompatManager.reset();
		// Clearing the activity and the context leaves the receivers with only what the game
		// saved.
		ReflectionHelpers.setStaticField(MCNotification.class, "activity", null);
		cocojava.mContext = null;
		RuntimeEnvironment.getApplication().onCreate();
		for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
			// Each alarm is delivered through its PendingIntent, and idling runs the receiver
			// before the next one is taken.
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification stack = shown.getNotification("7".hashCode());
		assertEquals("[Second, First]", lines(stack));
		assertEquals("Play", stack.actions[0].title);
		// Both entries are consumed, and the stack and the Play action are rebuilt from the stored
		// stacking info.
		assertEquals(0, saved.getAll().size());
		gcmPush(gamePush("A", "gift"));
		gcmPush(gamePush("B", "gift"));
		// Pushes in the fresh process also stack under group 42, using the gift entry's
		// stackGroupID.
		assertEquals("[m B, m A]", lines(shown.getNotification("42".hashCode())));
	}
}
