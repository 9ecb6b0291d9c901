/*
 * Keeps an in-memory table of posted notifications per group and builds NotificationCompat
 * notifications from it. Once a stackable group already has entries, earlier titles are stacked
 * into an inbox-style notification. Groups marked unstackable, and groups with no entries yet, get
 * a plain notification. A "deleteNotification" broadcast carrying a group extra drops that group's
 * entries. All state is static and lives only in process memory.
 */
package com.velsavio.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Hashtable;

public class MCNotificationCompatManager extends BroadcastReceiver {

	/**
	 * Maps a group ID, including the empty string, to its entries in posting order; the lists held
	 * here are the same objects getNotificationsOfGroup returns.
	 */
	static Hashtable<String, ArrayList<NotificationEntry>> mNotificationTable = new Hashtable<String, ArrayList<NotificationEntry>>();
	static ArrayList<String> mUnstackableNotifications = new ArrayList<String>();
	
	/**
	 * Clears both the unstackable marks and all group entries.
	 */
	public static void reset(){
		clearUnstackableGroup();
		removeAllGroups();
	}
	
	public static void addUnstackableGroup(String notificationGroup){
		if(!mUnstackableNotifications.contains(notificationGroup)){
			mUnstackableNotifications.add(notificationGroup);
		}
	}
	
	public static void removeUnstackableGroup(String notificationGroup){
		if(mUnstackableNotifications.contains(notificationGroup)){
			mUnstackableNotifications.remove(notificationGroup);
		}
	}
	
	public static void clearUnstackableGroup(){
		mUnstackableNotifications.clear();
	}
	
	public static boolean isNotificationStackable(String notificationGroup){
		return !mUnstackableNotifications.contains(notificationGroup);
	}
	
	public static Notification createNotification(Context context, int id, String groupID, String content_title, String msg, int myIcon, String bigContentTitle, String summary, long when, PendingIntent intent, boolean bAutoCancel){
		Notification compatNotification = null;
		
		// This is the live list from the table, so the addNotification call below grows it before
		// the loop reads it.
		ArrayList<NotificationEntry> notifications = getNotificationsOfGroup(groupID);
		
		// Example for group "g": the first call finds it empty, takes the plain branch and records
		// entry A. A second call lands here, appends B, and builds an inbox with lines B then A
		// and a number of 2.
		if(!mUnstackableNotifications.contains(groupID) && !notifications.isEmpty()){
			
			MCNotificationCompatManager.addNotification(id, groupID, content_title, msg);
			
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			
			for(int i = notifications.size() - 1; i >= 0 ; i--){
				style.addLine(notifications.get(i).getTitle());
			}
			// summary must be non-null; an empty summary means the notification is not marked as
			// the group summary.
			boolean bIsGroupSummary = (!summary.isEmpty());
			
			style.setBigContentTitle(bigContentTitle).setSummaryText(summary);
			
			compatNotification = new NotificationCompat.Builder(context)
		        .setContentTitle(content_title)
		        .setContentText(msg)
		        .setSmallIcon(myIcon)
		        .setStyle(style)
		        .setGroup(groupID)
		        .setGroupSummary(bIsGroupSummary)
		        .setNumber(notifications.size())
		        .setWhen(when)
		        .setContentIntent(intent)
		        .setAutoCancel(bAutoCancel)
		        .build();
		}else {
			
			compatNotification = new NotificationCompat.Builder(context)
			        .setContentTitle(content_title)
			        .setContentText(msg)
			        .setSmallIcon(myIcon)
			        .setGroup(groupID)
			        .setWhen(when)
			        .setContentIntent(intent)
			        .setAutoCancel(bAutoCancel)
			        .build();
			
			// An unstackable group that already has entries gets a plain notification and is not
			// recorded again.
			if (notifications.isEmpty())
				MCNotificationCompatManager.addNotification(id, groupID, content_title, msg);
		}
		return compatNotification;
	}
	
	public static void addNotification(int id, String group, String title, String message){
		
		ArrayList<NotificationEntry> notifications;
		
		if(!mNotificationTable.containsKey(group))
		{
			notifications = new ArrayList<NotificationEntry>();
		}else {
			notifications = mNotificationTable.get(group);
		}
		
		notifications.add(new NotificationEntry(id, title, message));
		
		// For an existing group this re-puts the same list; for a new group it stores the list
		// that was just created.
		mNotificationTable.put(group, notifications);
	}
	
	
	public static void removeNotification(int id){
		if (mNotificationTable.isEmpty())
			return;
		// TODO; remove the id from the array
	}
	

	public static ArrayList<NotificationEntry> getNotificationsOfGroup(String group){
		
		if(!mNotificationTable.containsKey(group))
		{
			// An unknown group gets a fresh list that is not stored, so adding to it does not
			// change the table.
			return new ArrayList<NotificationEntry>();
		}
		
		return mNotificationTable.get(group);
	}
	
	public static void removeGroup(String group){
		if(mNotificationTable.containsKey(group)){
			mNotificationTable.remove(group);
		}
	}
	
	public static void removeAllGroups(){
		mNotificationTable.clear();
	}
	
	/**
	 * Only the title is read by the stacking code shown; the id and message are stored alongside
	 * it.
	 */
	public static class NotificationEntry{
		
		int id;
		String title;
		String message;
		
		public NotificationEntry(int id, String title, String message)
		{
			this.id = id;
			this.title = title;
			this.message = message;
		}
		
		public int getId() {
			return id;
		}
		public void setId(int iId) {
			this.id = iId;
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

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// The action is compared ignoring case; a matching broadcast without a "group" extra
		// changes nothing.
		if(action.equalsIgnoreCase("deleteNotification"))
		{
			if(intent.hasExtra("group"))
			{
				String group = intent.getExtras().getString("group");
				removeGroup(group);
			}
		}
	}
	
	
}
