package com.velsavio.notifications.adm;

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
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Amazon Device Messaging callbacks and turns "game_message" pushes into a single launcher
 * notification.
 */
public class MCADMIntentService extends ADMMessageHandlerBase{
	
	/**
	 * Static, so the last registration ID is shared by every instance and only lasts as long as
	 * the process.
	 */
	private static String RegistrationID;
	
    public MCADMIntentService() { this(MCADMIntentService.class.getName()); }
    public MCADMIntentService(String className) { super(className); }

    /**
     * Manifest-declared receiver that hands ADM broadcasts to this service class.
     */
    public static class ADMReceiver extends ADMMessageReceiver{
		
		public ADMReceiver()
		{
			super(MCADMIntentService.class);
		}
	}

    /**
     * Shares the "Push_Notifications" file and "Enabled" key with the GCM service, so one switch
     * governs both.
     */
    public static void setEnabled(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Enabled", value);
		editor.commit();
	}
    
    /**
     * Returns 1 when nothing is stored, so pushes show until setEnabled stores another value; any
     * value other than 1 suppresses them.
     */
    public static int isEnabled(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);		
		return settings.getInt("Enabled", 1);
	}
    
    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressLint("NewApi")
	public void showNotification(String tickerText, String message, String payload, String groupID, String bigContentTitle, String summary, int priority) {
    	Context context = getApplicationContext();
    	// Only the exact value 1 enables display.
    	if(isEnabled(context) == 1){
	        // Intents are objects in Android that are used to communicate between components (such as activities, services, and broadcast receivers).
	        // The following creates an Intent and uses it to create a PendingIntent, which causes the game to be launched when the notification is clicked.
			int myIconID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// Returns null if the package has no launcher activity, which makes the putExtra below
			// throw.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if(payload != null){
				notificationIntent.putExtra("pushNotification", payload);
			}
	        // Request code 0 reuses the first PendingIntent; FLAG_UPDATE_CURRENT gives it this
	        // message's "pushNotification" extra.
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        Notification androidNotification = MCNotificationCompatManager.createNotification(context, 37820, groupID, tickerText, message, myIconID, bigContentTitle, summary, System.currentTimeMillis(), pendingIntent, true, priority, null);
			
	        // The fixed ID 37820 means each new ADM message replaces the previous notification
	        // instead of stacking.
	        mNotificationManager.notify(37820, androidNotification);
			Log.i(getClass().getSimpleName(), "showNotification: " + tickerText + " " + message);
		}
    }

	@Override
	protected void onRegistered(String newRegistrationId) 
	{
		// Kept only in the static field; it is not persisted to preferences.
		RegistrationID = newRegistrationId;
		Log.i(getClass().getSimpleName(), "onRegistered: " + newRegistrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		Log.i(getClass().getSimpleName(), "onUnregistered: " + registrationId);
	}
	
	@Override
	protected void onRegistrationError(String errorId) {
		Log.i(getClass().getSimpleName(), "onRegistrationError: " + errorId);
	}
	
	@SuppressLint("NewApi")
	protected Object jsonWrap(Object o) {
	    if (o == null) return null;

	    // if already wrapped, don't wrap again
	    if (o instanceof JSONArray || o instanceof JSONObject) return o;

	    try {
	        // see if it is one of the types the JSON objects will accept  
	        if (o instanceof Boolean ||
	            o instanceof Byte ||
	            o instanceof Character ||
	            o instanceof Double ||
	            o instanceof Float ||
	            o instanceof Integer ||
	            o instanceof Long ||
	            o instanceof Short ||
	            o instanceof String) {
	            return o;
	        }

	        // see if it's an array
	        if (o.getClass().isArray()) {
	            return new JSONArray(o);
	        }

	        // see if it's a collection
	        if (o instanceof Collection<?>) {
	            return new JSONArray((Collection<?>) o);
	        }

	        // see if it's a map
	        if (o instanceof Map<?, ?>) {
	            return new JSONObject((Map<?,?>) o);
	        }

	        // if object is built-in, return it as a string
	        if (o.getClass().getPackage().getName().startsWith("java.")) {
	            return o.toString();
	        }

	        // any other object can't be wrapped
	        return null;
	    }
	    catch (Exception e) {
	        // Callers treat null as skip, so conversion failures drop the key instead of aborting
	        // the message.
	        return null;    // in case of an exception, return null
	    }
	}
    @Override
	protected void onMessage(Intent intent) {
        try{
        	// Displays a notification if the received message has: "mc_message_type": "game_message"
			Bundle extras = intent.getExtras();
			// A missing "mc_message_type" gives null and a NullPointerException, which the outer
			// catch logs, so no notification is shown.
			if(extras.getString("mc_message_type").contentEquals("game_message")){
				String title = extras.getString("title");
				String message = extras.getString("message");
				
				JSONObject user_dict = new JSONObject();
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					// These three keys are used for the notification itself, so they are left out
					// of the payload.
					if(!key.contentEquals("mc_message_type") && !key.contentEquals("title") && !key.contentEquals("message")){
						try {
							
								Object value = jsonWrap(extras.get(key));
								if(value != null){
									user_dict.put(key, value);
								}
							}
							 catch (JSONException e) {
							// values that can't be added to the JSONObject are skipped
						}
					}
				}
				// Added last, so it overwrites any incoming "platform" extra.
				user_dict.put("platform", "amazon");
				String payload = user_dict.toString();
				// Empty group and text fields with priority 0 mean ADM notifications are never
				// stacked or expanded.
				showNotification(title, message, payload, "", "", "", 0);
			}					
		}
        catch (Exception e)
        {
             e.printStackTrace();
        }
	}

	/**
	 * Utility method to store int values in the Preferences file.
	 */
	public void SharedPreferences_setInt(String pKey, int pValue) {
		// Writes to "GAME_INFO", a different file from the "Push_Notifications" enable flag.
		SharedPreferences settings = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(pKey, pValue);

		editor.commit();
	}

	/**
	 * Utility method to store string values in the Preferences file.
	 */
	public void SharedPreferences_setString(String pKey, String pValue) {
		SharedPreferences settings = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(pKey, pValue);

		editor.commit();
	}
	
	public static String getRegistrationID()
	{
		return RegistrationID;
	}
	
	public static void setRegistrationID(String registrationID)
	{
		RegistrationID = registrationID;
	}
}
