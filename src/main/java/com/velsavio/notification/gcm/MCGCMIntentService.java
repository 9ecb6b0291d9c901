/*
 * Handles GCM callbacks: it parses the "velsavio" JSON extra and, for "game_message" messages,
 * posts a system notification that opens the app's launch activity. When the message has a
 * user_dict, a payload built from it goes both to MCNotification and into the launch intent.
 * Sender ids live in a static array that setSenderIds fills and getSenderIds returns. An int flag
 * in the "Push_Notifications" preferences decides whether showNotification posts anything.
 * Stacking info read from the "GAME_INFO" preferences can map the user_dict type to a stack group
 * id, a big content title and a summary. Stackable groups reuse an id taken from the group id's
 * hash, so a newer message replaces the older one, while other messages get a random id that is
 * never positive.
 */
package com.velsavio.notification.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velsavio.notification.MCNotification;
import com.velsavio.notification.MCNotificationCompatManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * IntentService that handles messages from GCM
 *
 */
public class MCGCMIntentService extends GCMBaseIntentService {
	/**
	 * This is static, so every service instance shares it; it stays null until setSenderIds runs,
	 * and getSenderIds returns it as it is.
	 */
	public static String[] senderIds;
	
	public MCGCMIntentService() {
		super("");
	}
	
	public static void setSenderIds(String[] senderIds) {		
		MCGCMIntentService.senderIds = senderIds;
	}
	
	@Override
	protected String[] getSenderIds(Context ctx) {
		return MCGCMIntentService.senderIds;
	}
	
	/**
	 * Any value other than 1 stops showNotification from posting; commit() writes the change
	 * before returning.
	 */
	public static void setEnabled(Context context, int enabled)
	{
		// This file ("Push_Notifications") differs from the "GAME_INFO" file that holds the
		// stacking info.
		SharedPreferences preferences = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Enabled", enabled);
		editor.commit();
	}
	
	public static int isEnabled(Context ctx)
	{
		SharedPreferences preferences = ctx.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
		// With the default of 1, notifications are on until setEnabled stores another value.
		return preferences.getInt("Enabled", 1);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "onError: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "onMessage: " + intent.getExtras());
		// Only extras carrying a "velsavio" JSON string are handled; all other messages are logged
		// and dropped. A message with no extras would make getExtras() null here.
		if (intent.getExtras().containsKey("velsavio")) {
			try {
				JSONObject velsavio_object = new JSONObject(
						intent.getExtras().getString("velsavio"));
				// If mc_message_type is missing, getString throws JSONException, which is caught
				// below, and the message is dropped.
				String message_type = velsavio_object.getString("mc_message_type");
				
				// These defaults apply when no stacking info matches: an empty group id and an
				// empty summary.
				String stackingGroupID = "";
				String singleNotificationBigContentTitle = "";
				String singleNotificationSummary = "";
				
				Log.i("GCMIntentService", "MessageType: " + message_type);
				
				// Any other message type is parsed and logged but produces no notification.
				if (message_type.contentEquals("game_message")) {
					String notificationTitle = velsavio_object.getString("title");
					String notificationMessage = velsavio_object.getString("message");
					
					Log.i("GCMIntentService", "Title: " + notificationTitle);
					Log.i("GCMIntentService", "Message: " + notificationMessage);
					
					// This stays null when there is no user_dict, and showNotification then puts
					// no payload extra on the launch intent.
					String payloadString = null;
					
					if (velsavio_object.has("user_dict")) {
						JSONObject userDict = velsavio_object.getJSONObject("user_dict");
						
						// Without "type", stackingGroupID stays "", which the stacking info below
						// does not name.
						if (userDict.has("type"))
							stackingGroupID = userDict.getString("type");
						
						// The payload has the shape {"user_dict": {...}, "platform":
						// "googleplay"}, and its compact string form is what MCNotification and
						// the launch intent receive.
						JSONObject receivedPayload = new JSONObject();
						receivedPayload.put("user_dict", userDict);
						receivedPayload.put("platform", "googleplay");
						
						Log.i("GCMIntentService", "UserDict: " + receivedPayload.toString(2));
						
						payloadString = receivedPayload.toString();
						
						MCNotification.receivedPushNotificationSafe(payloadString);
					}
					
					// This returns "" when the key has never been stored, which skips stacking
					// below.
					String notificationStackingInfo = SharedPreferences_getString(context, "PUSH_NOTIFICATION_STACKING_INFO");
					
					// A type the stacking info does not name is shown unstacked, as without
					// stacking info.
					if (!notificationStackingInfo.equals("") && new JSONObject(notificationStackingInfo).has(stackingGroupID)){
						JSONObject notificationGroupInfo = new JSONObject(notificationStackingInfo);
						JSONObject json = null;
						
						// The matched entry must hold stackGroupID, bigContentTitle and
						// summaryText strings, or a JSONException drops the message. For example,
						// type "chat" with info {"chat":{"stackGroupID":"g1",...}} turns the group
						// id into "g1".
						json = notificationGroupInfo.getJSONObject(stackingGroupID);
						stackingGroupID = json.getString("stackGroupID");
						singleNotificationBigContentTitle = json.getString("bigContentTitle");
						singleNotificationSummary = json.getString("summaryText");
					} else {
						// The summary stays "" in this case.
						singleNotificationBigContentTitle = notificationTitle;
					}
					
				
					
					showNotification(context, stackingGroupID, notificationTitle, notificationMessage, payloadString, singleNotificationBigContentTitle, singleNotificationSummary);
				}
			} catch (JSONException e) {
				// Any JSON failure above ends handling, and no notification is shown.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("GCMIntentService", "onRegistered: " + regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i("GCMIntentService", "onUnregistered: " + regId);
	}
	
	/**
	 * This reads the "GAME_INFO" preferences, not "Push_Notifications", and returns "" for an
	 * absent key.
	 */
	public static String SharedPreferences_getString(Context myContext, String key) {
		SharedPreferences preferences = myContext.getSharedPreferences(
				"GAME_INFO", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	/**
	 * Does nothing unless isEnabled is 1.
	 */
	public void showNotification(Context context, String stackingGroupID, String title, String message, String payloadString, String bigContentTitle, String notificationSummary)
	{
		if (isEnabled(context) == 1)
		{
	    	NotificationManager notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    	
	    	// getIdentifier returns 0 when no drawable is named icon_notification.
	    	int smallIcon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
	    	
			// these groups are never stacked
	    	MCNotificationCompatManager.addUnstackableGroup("friend_joined_t");		
	    	MCNotificationCompatManager.addUnstackableGroup("request_match_t");

			// ask package manager for the launch intent, for launching that activity
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    		// SINGLE_TOP lets an activity already on top receive the intent through onNewIntent
    		// instead of being started again.
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	if (payloadString != null)
	    		intent.putExtra("pushNotification", payloadString);
	    			
	    	int notificationID;
	    	
	    	// A stackable group always maps to the same id, because String.hashCode is fixed for a
	    	// given string, so notify below replaces the group's earlier notification.
	    	if (MCNotificationCompatManager.isNotificationStackable(stackingGroupID))
	    	{
	    		//retrieves id from stack group id
		    	notificationID = stackingGroupID.hashCode();
	    	}
	    	else
	    	{
	        	// create a random id for unstackable notifications
	        	Random random = new Random();
	        	// The result is never positive. A nextInt of 5 gives -5, and Integer.MIN_VALUE
	        	// stays itself because Math.abs overflows on it.
	        	notificationID = Math.abs(random.nextInt()) * -1;
	    	}
	    	
	    	// The notification id is the request code. FLAG_CANCEL_CURRENT drops any matching
	    	// earlier PendingIntent, so the new payload extra is the one delivered.
	    	PendingIntent mContentIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    	
	    	Notification notification = MCNotificationCompatManager.createNotification(context, notificationID, stackingGroupID, title, message, smallIcon, bigContentTitle, notificationSummary, System.currentTimeMillis(), mContentIntent, true);    	
	        
	        // This adds the default lights to whatever defaults createNotification already set.
	        notification.defaults |= Notification.DEFAULT_LIGHTS;
	         
	        Log.i("GCMIntentService", "Notification with ID = " + notificationID + " Title = " + title + " Message = " + message);
	        // Posting with an id already shown replaces that notification.
	        notificationMgr.notify(notificationID, notification);
		}
	}
}
