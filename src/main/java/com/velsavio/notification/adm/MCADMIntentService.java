/*
 * ADM message handler that turns incoming "game_message" intents into a system notification. All
 * other extras are packed into a JSON payload that rides on the app's launch intent. The
 * registration ID is held in a static field, set either by MCNotification or by onRegistered. An
 * enabled flag in the "Push_Notifications" preferences decides whether anything is shown.
 * ADMReceiver ties the library's broadcast receiver to this handler class.
 */
package com.velsavio.notification.adm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.velsavio.notification.MCNotificationCompatManager;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCADMIntentService extends ADMMessageHandlerBase {

	/**
	 * Null until MCNotification.registerADM or onRegistered stores an ID.
	 */
	private static String RegistrationID = null;
	public static String getRegistrationID() {
		return RegistrationID;
	}

	public static void setRegistrationID(String registrationID) {
		RegistrationID = registrationID;
	}

	public static class ADMReceiver extends ADMMessageReceiver {

		public ADMReceiver() {
			// Passing this class tells the ADM library which handler should receive the messages
			// it delivers.
			super(MCADMIntentService.class);
		}
	}
	
	public MCADMIntentService(String className) {
		super(className);
	}

	public MCADMIntentService() {
		super(MCADMIntentService.class.getName());
	}
	
	public static void setEnabled(Context context, int enable){
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Enabled", enable);
		// commit writes synchronously, so a later isEnabled call sees the new value.
		editor.commit();
	}
	
	public static int isEnabled(Context context){
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
		// Defaults to 1 (enabled) when the value has never been set.
		return settings.getInt("Enabled", 1);
	}

	@SuppressLint("NewApi")
	public void showNotification(String title, String message, String payload, String groupID, String bigContentTitle, String summary) {
		
		Context context = getApplicationContext();
		
		// Only the exact value 1 shows a notification; 0 or any other value suppresses it
		// silently.
		if( isEnabled( context )== 1 ){
			// Looked up by name at runtime; Resources.getIdentifier returns 0 if the drawable is
			// missing.
			int appIcon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
	        NotificationManager mNotificationManager = (NotificationManager)
	                getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification.Builder mBuilder = new Notification.Builder(context);
	        
	        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        if (payload != null)
	            notificationIntent.putExtra("pushNotification", payload);

	        // Request code 0 with FLAG_UPDATE_CURRENT means each new pending intent replaces the
	        // extras of the previous one, so the payload reflects the latest message.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                   notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // A fixed ID means each ADM notification replaces the one shown before it, and every
	        // entry is recorded in the compat manager under this same ID.
	        final int nID = 37820;
	        
	        // Auto-cancel is set, so tapping the notification dismisses it.
	        Notification notification = MCNotificationCompatManager.createNotification(context, nID, groupID, title, message, appIcon, bigContentTitle, summary, System.currentTimeMillis(), contentIntent, true);
	        
	        mNotificationManager.notify(nID, notification);   
	        
	        Log.i(this.getClass().getSimpleName(),"showNotification: " + title + " " + message);
		}
	}

	@Override
	protected void onRegistered(String newRegistrationId) {
		RegistrationID = newRegistrationId;
		Log.i(this.getClass().getSimpleName(),"onRegistered: " + newRegistrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		Log.i(this.getClass().getSimpleName(),"onUnregistered: " + registrationId);
	}

	@Override
	protected void onRegistrationError(String errorId) {
		Log.i(this.getClass().getSimpleName(),"onRegistrationError: " + errorId);
	}

	@SuppressLint("NewApi")
	protected Object jsonWrap(Object val) {

		if (val == null) {
			val = null;
		} else if (val instanceof JSONArray || val instanceof JSONObject) {
			// already JSON, pass through unchanged
			return val;
		} else {
			try {
				if (val instanceof java.util.Collection<?>) {
					return new JSONArray((java.util.Collection<?>) val);
				} else if (val.getClass().isArray()) {
					return new JSONArray(val);
				} else if (val instanceof java.util.Map<?, ?>) {
					return new JSONObject((java.util.Map<?, ?>) val);
				} else if (val instanceof Boolean || val instanceof Byte
						|| val instanceof Character || val instanceof Double
						|| val instanceof Float || val instanceof Integer
						|| val instanceof Long || val instanceof Short
						|| val instanceof String) {
					return val;
				} else if ((val.getClass().getPackage().getName())
						.startsWith("java.")) {

					val = val.toString();

				} else {
					val = null;
				}
			} catch (Exception e) {
				val = null;
			}
		}
		return val;
	}

	@Override
	protected void onMessage(Intent intent) {

		Bundle extras = intent.getExtras();

		try {

			// A missing extras bundle or a missing mc_message_type throws here and is caught
			// below, so the message is ignored; other message types are ignored too.
			if (extras.getString("mc_message_type").contentEquals("game_message")) {
				String title = extras.getString("title");
				String message = extras.getString("message");

				JSONObject user_dict = new JSONObject();
				Set<String> keys = extras.keySet();
				Iterator<String> iterator = keys.iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					// Title and message are passed to showNotification separately, so they are
					// kept out of the payload.
					if (!key.contentEquals("mc_message_type")
							&& !key.contentEquals("title")
							&& !key.contentEquals("message")) {
						try {
							Object val = jsonWrap(extras.get(key));
							// Values jsonWrap could not convert come back null and are left out of
							// the payload.
							if (val != null)
								user_dict.put(key, val);
						} catch (JSONException e) {
						}
					}
				}
				// Added after the loop, so it overwrites any extra that was also named "platform".
				user_dict.put("platform", "amazon");
				String payload = user_dict.toString();
				// All ADM messages share the empty group ID with an empty summary. The first one
				// is plain, and later ones stack into an inbox notification that is not marked as
				// the group summary.
				showNotification(title,message,payload,"","","");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the "GAME_INFO" preferences, which are separate from the "Push_Notifications" file
	 * that holds the enabled flag.
	 */
	public void SharedPreferences_setInt(String key, int value) {
		SharedPreferences settings = getSharedPreferences("GAME_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void SharedPreferences_setString(String key, String value) {
		SharedPreferences settings = getSharedPreferences("GAME_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
