/*
 * Remembers, for each notification group, the messages already posted, so a later notification in
 * the same group can be built as an inbox-style stack that lists them all. Groups on the
 * unstackable list get a plain single notification instead. Both tables are static and kept in
 * memory, so every caller in the process shares them. reset empties both tables, and the receiver
 * side drops one group's history when a deleteNotification broadcast names that group in its group
 * extra.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MCNotificationCompatManager extends BroadcastReceiver {

	private static final String TAG = MCNotificationCompatManager.class.getSimpleName();
	
	/**
	 * Maps each group ID to its entries in posting order, oldest first.
	 */
	static Hashtable<String, ArrayList<NotificationEntry>> mNotificationTable = new Hashtable<String, ArrayList<NotificationEntry>>();
	static ArrayList<String> mUnstackableNotifications = new ArrayList<String>();

	/**
	 * One remembered notification; the shown code reads back only its message, as an inbox line.
	 */
	public static class NotificationEntry {
		int id;
		String title;
		String message;

		public NotificationEntry(int id, String title, String message) {
			super();
			this.id = id;
			this.title = title;
			this.message = message;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public static void reset(){
		clearUnstackableGroup();
		removeAllGroups();		
	}
	
	public static void addUnstackableGroup(String notificationGroup) {
		if (!mUnstackableNotifications.contains(notificationGroup)) {
			mUnstackableNotifications.add(notificationGroup);
		}
	}

	public static void removeUnstackableGroup(String notificationGroup) {
		// addUnstackableGroup keeps the list free of duplicates, so removing one occurrence is
		// enough.
		if (mUnstackableNotifications.contains(notificationGroup)) {
			mUnstackableNotifications.remove(notificationGroup);
		}
	}

	public static void clearUnstackableGroup() {
		mUnstackableNotifications.clear();
	}

	public static boolean isNotificationStackable(String notificationGroup) {
		return !mUnstackableNotifications.contains(notificationGroup);
	}
	
	public static Notification createNotification(Context context, int id,
			String groupID, String title, String message, int smallIcon, String bigContentTitle, String summary, long when,
			PendingIntent contentIntent, boolean autoCancel, int priority,
			List<NotificationCompat.Action> compatActions) {
		Notification compatNote;
		
		ArrayList<NotificationEntry> notifications = getNotificationsOfGroup(groupID);
		// Only the message and the big content title turn doubled percent signs into single ones,
		// so "50%% off" becomes "50% off"; the title and summary are used as given.
		String newMessage = message.replace("%%", "%"); 
		String newBigContentTitle = bigContentTitle.replace("%%", "%"); 
		// A plain notification is built when the group is unstackable or has no history. Only the
		// empty case records the entry, so this method stores at most the first message of an
		// unstackable group.
		if (mUnstackableNotifications.contains(groupID) || notifications.isEmpty()) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setContentTitle(title)
					.setContentText(newMessage).setSmallIcon(smallIcon)
					.setGroup(groupID).setWhen(when)
					.setContentIntent(contentIntent).setAutoCancel(autoCancel)
					.setPriority(priority);

			if (compatActions != null) {
				for (int i = 0; i < compatActions.size(); i++) {
					builder.addAction(compatActions.get(i));
				}
			}
			compatNote = builder.build();
			
			if(notifications.isEmpty())
				addNotification(id, groupID, title, newMessage);

		} else { // Add Notification to group and send stacked notifications
			// Add notification to receiver list (notifications is the same stored list)
			addNotification(id, groupID, title, newMessage);

			// Because the group already had history, notifications is the stored list itself and
			// now includes the new entry. With two earlier messages the style gets three lines,
			// newest first, and setNumber shows 3.
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			// Order Last to Older
			for (int i = notifications.size() - 1; i >= 0; i--) {
				style.addLine(notifications.get(i).getMessage());
			}

			// The notification is marked as a group summary only when summary text is given.
			boolean isGroupSummary = !summary.isEmpty();
			style.setBigContentTitle(newBigContentTitle).setSummaryText(summary);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setContentTitle(title)
					.setContentText(newMessage).setSmallIcon(smallIcon)
					.setGroup(groupID).setWhen(when)
					.setContentIntent(contentIntent).setAutoCancel(autoCancel)
					.setPriority(priority).setStyle(style).setGroupSummary(isGroupSummary).setNumber(notifications.size());

			if (compatActions != null) {
				for (int i = 0; i < compatActions.size(); i++) {
					builder.addAction(compatActions.get(i));
				}
			}
			
			compatNote = builder.build();
		}
		return compatNote;
	}

	public static void addNotification(int id, String group, String title,
			String message) {
		ArrayList<NotificationEntry> list;

		if (!mNotificationTable.containsKey(group)) {
			list = new ArrayList<NotificationEntry>();
		} else {
			list = mNotificationTable.get(group);
		}
		list.add(new NotificationEntry(id, title, message));
		// This put is needed when the list is new; for an existing group it stores the same list
		// again.
		mNotificationTable.put(group, list);
	}

	public static void removeNotification(int id) {

		if (mNotificationTable.isEmpty()) {
			return;
		}
	}

	public static ArrayList<NotificationEntry> getNotificationsOfGroup(
			String group) {
		if (!mNotificationTable.containsKey(group)) {
			// The fresh list returned for an unknown group is not stored, so anything added to it
			// directly would be lost; entries go in through addNotification.
			return (new ArrayList<NotificationEntry>());
		} else {
			return mNotificationTable.get(group);
		}
	}

	public static void removeGroup(String group) {
		if (mNotificationTable.containsKey(group)) {
			mNotificationTable.remove(group);
		}
	}
	
	public static void removeAllGroups(){
		mNotificationTable.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action match ignores case, and a broadcast without a group extra leaves the table
		// unchanged.
		if (intent.getAction().equalsIgnoreCase("deleteNotification")) {
			if(intent.hasExtra("group")){
				String group = intent.getExtras().getString("group");
				removeGroup(group);
			}
		}
	}
}
