/*
 * Ties the activity to push messaging through GCM and ADM, to scheduled local notifications and to
 * the native layer, all through static methods. init must run first, because every method reaches
 * the system through the stored activity. Each register method sets its support flag only when it
 * gets far enough without an exception. Those flags decide whether setPushNotifications touches
 * that service and whether the matching registration getter returns an ID or an empty string.
 */
package com.velsavio.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.adm.MCADMIntentService;
import com.velsavio.notifications.gcm.MCGCMIntentService;
import com.velsavio.notifications.local.LocalNotificationBootReceiver;

import java.util.Arrays;

public class MCNotification {

	private static final String TAG = MCNotification.class.getSimpleName();
	
	private static VelsavioAndroidActivity activity = null;
	public static void init(VelsavioAndroidActivity activity) { MCNotification.activity = activity; }
	
	private static boolean supportsGCM = false;
	private static boolean supportsADM = false;
	
	public static void registerGCM(String[] googleCloudMessagingSenderIds) 
	{
		// Sender IDs are handed to the intent service before the checks, so they are set even when
		// GCM turns out to be unavailable.
		MCGCMIntentService.setSenderIds(googleCloudMessagingSenderIds);
		
		try
		{
			// Make sure the device has the proper dependencies.
	        GCMRegistrar.checkDevice(activity);
	        // Make sure the manifest was properly set.
	        GCMRegistrar.checkManifest(activity);
	        
	        final String regId = GCMRegistrar.getRegistrationId(activity);
	        
	        // An empty ID means this install is not registered yet, so registration is started;
	        // otherwise the stored ID is reused and only logged.
	        if (regId.equals("")) 
	        {
	        	Log.i(TAG, "GCM SenderIds: " + Arrays.toString(googleCloudMessagingSenderIds));
	        	GCMRegistrar.register(activity, googleCloudMessagingSenderIds);
	        }
	        else 
	        {
	        	Log.i(TAG, "GCM Already registered");
	        }
	        
	        supportsGCM = true;
		} 
		catch (Exception e) 
		{
			// Any failure, including a failed device or manifest check, lands here and leaves
			// supportsGCM false.
			Log.i(TAG, "GCM Exception");
		}
	}
	
	public static void registerADM() 
	{
		try
		{
			// This throws ClassNotFoundException where the ADM library is absent, which jumps to
			// the catch with supportsADM still false.
			Class.forName("com.amazon.device.messaging.ADM");
			
			final ADM adm = new ADM(activity);
			
			// The flag is set before the ID lookup, so a later exception still leaves ADM marked
			// as supported.
			supportsADM = true;
			
	        final String registrationId = adm.getRegistrationId();
	        if (registrationId == null)
	        {
	            /*
	             * Call startRegister to initiate the registration process. Once
	             * complete, onRegistered in the service receives information about
	             * the registration.
	             */
	            adm.startRegister();
	        }
	        else
	        {
	        	MCADMIntentService.setRegistrationID(registrationId);
	        }
	        
	        Log.i(TAG, "ADM Supported");
		}
		catch(Exception e) {
			Log.i(TAG, "ADM Exception");
		}
	}
	
	public static void createCustomNotification(int nid, String type, String title, String text, int seconds, String payload, String groupID, String bigContentTitle, String summary, int priority)
	{
		LocalNotificationBootReceiver.setupAlarm(activity, nid, type, title, text, seconds, payload, groupID, bigContentTitle, summary,  priority);
	}
	
	public static void cancelCustomNotification(int nid)
	{
		//cancel pending alarm
		LocalNotificationBootReceiver.removeAlarm(activity, nid);
		//cancel already displayed notification
		MCNotificationCompatManager.removeNotification(nid);
	}
	
	public static void cancelAllCustomNotifications()
	{
		//cancel pending alarm
		LocalNotificationBootReceiver.removeAllAlarms(activity);
		//cancel any stacked notifications
		
		MCNotificationCompatManager.reset();
	}
	
	public static void setPushNotifications(int value) 
	{
		// A value of zero also clears every notification this app is currently showing, before the
		// services are told.
		if (value == 0)
		{
			NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notifManager.cancelAll();
		}
		
		if (supportsGCM) 
		{
			MCGCMIntentService.setEnabled(activity, value);
		}
		if (supportsADM)
		{
			MCADMIntentService.setEnabled(activity, value);	
		}
	}
	
	public static void prepareNotificationStackingInfo(String notificationsMap)
	{
		cocojava.SharedPreferences_setString("NOTIFICATION_STACKING_INFO", notificationsMap);
	}
	
	public static String getGCMRegistrationID() 
	{
		// Returns an empty string until registerGCM has passed its checks.
		return supportsGCM?GCMRegistrar.getRegistrationId(activity):"";
	}
	public static String getADMRegistrationID() 
	{
		return supportsADM?MCADMIntentService.getRegistrationID():"";
	}
	
	public static void signalReceivedPushNotification(final String notificationJSON) 
	{
		// Pushes that arrive while the activity is missing or inactive are not forwarded here.
		// When the activity is active, the JSON goes to native code on the GL thread, and all
		// scheduled and stacked local notifications are cleared.
		if (activity != null && activity.getIsActive()) 
		{
			activity.queueEvent(ThreadingContext.GlThread, new Runnable (){ 
		        @Override
		        public void run()
		        {
		        	onReceivedPushNotification(notificationJSON);    
		        }
			});
			
			cancelAllCustomNotifications();
		}
	}
	
    private static native void onReceivedPushNotification(String notification);
		
}
