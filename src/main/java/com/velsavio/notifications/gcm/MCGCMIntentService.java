/*
 * Turns GCM messages into Android notifications and reports each shown one back through
 * MCNotification. The base service asks getSenderIds for the IDs that setSenderIds stored
 * statically, so it gets null until setSenderIds has run. onMessage parses the "velsavio" extra,
 * merges per-type settings from the NOTIFICATION_STACKING_INFO preference, builds action buttons
 * and hands everything to showNotification. showNotification posts only while the
 * "Push_Notifications" flag written by setEnabled is 1.
 */
package com.velsavio.notifications.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles GCM messages carrying a JSON "velsavio" extra and builds notifications, optionally with
 * stacking and action buttons.
 */
public class MCGCMIntentService extends GCMBaseIntentService {
	/**
	 * Shared by every instance and null until setSenderIds stores an array, which getSenderIds
	 * returns as given.
	 */
	public static String[] senderIds;
	
    public MCGCMIntentService() { super(""); }

    public static void setSenderIds(String[] ids)
    {
    	senderIds = ids;
    }
    
	@Override
	protected String[] getSenderIds(Context context) {
    	return senderIds;
	}
	
	/**
	 * Writes the flag that showNotification reads; only the value 1 lets notifications through, so
	 * any other number, not only 0, turns them off.
	 */
	public static void setEnabled(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Enabled", value);
		editor.commit();
	}
    
    /**
     * Returns 1 when the flag was never written, so notifications are on by default.
     */
    public static int isEnabled(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);		
		return settings.getInt("Enabled", 1);
	}
    
    /**
     * Issues a notification to inform the user that server has sent a message.
     */
	public void showNotification(Context context, String groupID, String tickerText, String message, String payload, String bigContentTitle, String summary, int priority, List<NotificationCompat.Action> notificationActions) 
	{
		if(isEnabled(context) == 1){
	        NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	
	        int icon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
	        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        // SINGLE_TOP delivers the tap to the launch activity if it is already on top, instead
	        // of starting another copy.
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // The action takes part in intent matching, so messages with different titles get
	        // separate PendingIntents rather than sharing one.
	        notificationIntent.setAction("com.velsavio."+tickerText);
			if(payload != null){
				notificationIntent.putExtra("pushNotification", payload);
			}
			Random ran = new Random();
			// Always zero or negative: Math.abs leaves Integer.MIN_VALUE negative and negating it
			// overflows back to itself, while every other value ends non-positive. It serves as
			// request code and, for unstacked messages, as notification ID, so each message
			// usually gets its own slot.
			int notificationID = Math.abs(ran.nextInt())*-1;
	        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	        Notification androidNotification = MCNotificationCompatManager.createNotification(context, notificationID, groupID, tickerText, message, icon, bigContentTitle, summary, System.currentTimeMillis(), contentIntent, true, priority, notificationActions);
	        androidNotification.defaults |= Notification.DEFAULT_LIGHTS;
	        
	        // A stackable group posts under its name's hash, so a newer message in that group
	        // replaces the older one; otherwise the random ID keeps messages side by side.
	        notifManager.notify(MCNotificationCompatManager.isNotificationStackable(groupID) ? groupID.hashCode() : notificationID, androidNotification);
		}
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String regId) 
	{
		Log.i("GCMIntentService", "onRegistered: " + regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i("GCMIntentService", "onUnregistered: " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Displays a notification if the received message has: "mc_message_type": "game_message"
		if(intent.getExtras().containsKey("velsavio")){
			// Any JSONException below, such as a missing title or message or an unparsable
			// stacking preference, drops the message before it is shown or signalled.
			try {
				JSONObject velsavio_object = new JSONObject(intent.getExtras().getString("velsavio"));
				String message_type = velsavio_object.getString("mc_message_type");
				String groupID = ""; String summary = ""; String bigContentTitle = "";
				int priority = 0;
				// Other message types are parsed but neither shown nor signalled.
				if(message_type.contentEquals("game_message")){
					String title = velsavio_object.getString("title");
					String message = velsavio_object.getString("message");
					String payload = null;
					JSONObject base_dict = new JSONObject();
					// Without user_dict the payload stays null, so no "pushNotification" extra is
					// set, and groupID stays "".
					if(velsavio_object.has("user_dict")){
						JSONObject user_dict = velsavio_object.getJSONObject("user_dict");
						if(user_dict.has("type")){
							groupID = user_dict.getString("type");
						}
		
						// For example, user_dict {"type":"gift"} gives the payload
						// {"user_dict":{"type":"gift"},"platform":"googleplay"} and the group
						// "gift".
						base_dict.put("user_dict", user_dict);
						base_dict.put("platform", "googleplay");
						payload = base_dict.toString();
					}
					
					// Settings keyed by message type; each entry names a stackGroupID and may add
					// bigContentTitle, summaryText, priority and notificationActions.
					String notificationsStackingInfo = cocojava.SharedPreferences_getString("NOTIFICATION_STACKING_INFO");
					ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
					// A type the stacking info does not name is shown unstacked, as without stacking info.
					if(notificationsStackingInfo != null && !notificationsStackingInfo.equals("") && new JSONObject(notificationsStackingInfo).has(groupID)){
						JSONObject json;
						json = new JSONObject(notificationsStackingInfo);
						JSONObject notificationJson = json.getJSONObject(groupID);
						// From here on groupID is the stack group, not the type, so several types
						// can share one stack; getString throws if stackGroupID is missing,
						// dropping the message.
						groupID = notificationJson.getString("stackGroupID");
						
						if(notificationJson.has("bigContentTitle")){
							bigContentTitle = notificationJson.getString("bigContentTitle");
						}
						if(notificationJson.has("summaryText")){
							summary = notificationJson.getString("summaryText");
						}
						if(notificationJson.has("priority")){
							priority = notificationJson.getInt("priority");
						}
						
						if(notificationJson.has("notificationActions")){				
							JSONObject actionsJSON = notificationJson.getJSONObject("notificationActions");
							
							// The action list sits one level down, under "notificationActions"
							// inside "notificationActions".
							JSONArray jArray = actionsJSON.getJSONArray("notificationActions");
							for (int i=0; i < jArray.length(); i++)
							{
							    JSONObject actionJson = (JSONObject) jArray.get(i);
							    
							    String actionTitle = "";
							    String actionName = "";
							    if(actionJson.has("title")){
							    	actionTitle = actionJson.getString("title");
								}if(actionJson.has("actionName")){
							    	actionName = actionJson.getString("actionName");
								}				
								// base_dict and velsavio_object are changed per action, so after
								// the loop they hold the last action's choice, and that is what is
								// signalled below.
								base_dict.put("choice", actionName);
								velsavio_object.put("choice", actionName);

								Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mIntent.setAction("com.velsavio."+actionName);
								if(payload != null){
									mIntent.putExtra("pushNotification", base_dict.toString());
								}
								// The stack group's hash is the request code, so a group named by any
								// text keeps its actions; each action's own intent action keeps their
								// extras apart.
								PendingIntent pIntent = PendingIntent.getActivity(this, groupID.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								
								// Icon 0 means no drawable; getIdentifier also returns 0 for a
								// name it cannot find.
								int icon = 0;
								if(actionJson.has("imageName")){
									icon = context.getResources().getIdentifier(actionJson.getString("imageName"), "drawable", context.getPackageName());
								}
								actions.add(new NotificationCompat.Action(icon, actionTitle, pIntent));
							}
						}
					}else{
						// Without stacking settings the expanded title repeats the title.
						bigContentTitle = title;
					}
					
					showNotification(context, groupID, title, message, payload, bigContentTitle, summary, priority, actions);
					// Signals the whole velsavio object as text, only after the notification was
					// handed to showNotification.
					MCNotification.signalReceivedPushNotification(velsavio_object.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}	      
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "onError: " + errorId);
	}
}
