/*
 * Static bridge between native code and Android notification services. init must run first,
 * because every other method uses the stored activity. registerGCM and registerADM try to register
 * with each push service and set support flags. Those flags decide whether setPushNotifications
 * and the registration-ID getters reach that service. Local notifications become alarms through
 * LocalNotificationBootReceiver, and incoming push data is handed to native code on the GL thread.
 */
package com.velsavio.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notification.adm.MCADMIntentService;
import com.velsavio.notification.gcm.MCGCMIntentService;
import com.velsavio.notification.local.LocalNotificationBootReceiver;

import java.util.Arrays;

public class MCNotification {

	private static final String TAG = MCNotification.class.getSimpleName();
	
	/**
	 * Set only by init; until then it is null and every other method depends on it.
	 */
	private static VelsavioAndroidActivity activity = null;
	
	/**
	 * Becomes true only when the GCM checks pass without throwing, and is never reset to false
	 * afterwards.
	 */
	private static boolean supportsGCM = false;
	private static boolean supportsADM = false;
	
	public static void init(VelsavioAndroidActivity activity){
		MCNotification.activity = activity;
	}
	
	public static void registerGCM(String[] senderIds) {
        // Sender IDs are stored before the device checks, so they are kept even when those checks
        // throw.
        MCGCMIntentService.setSenderIds(senderIds);
		try
        {
			GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
	        // An empty stored ID means there is no registration yet, so one is requested;
	        // otherwise the existing ID is kept as it is.
	        if (GCMRegistrar.getRegistrationId(activity).equals("")) {
	            Log.i(TAG, "GCM SenderIds: " + Arrays.toString(senderIds));
	            GCMRegistrar.register(activity, senderIds);
	        } else {
	            Log.i(TAG, "GCM Already registered");
	        }
	        // Reached only if nothing above threw; any exception is only logged and leaves GCM
	        // unsupported.
	        supportsGCM = true;
        }catch( Exception e){
        	Log.i(TAG, "GCM Exception");
        }
	}
	
	public static void registerADM() {
		
		try
        {
			// Throws ClassNotFoundException when the ADM library is absent, which the catch below
			// absorbs, leaving supportsADM false.
			Class.forName("com.amazon.device.messaging.ADM");
			// ADM is available, assume all components are valid
			ADM adm = new ADM(activity);
			supportsADM = true;
			String registrationId = adm.getRegistrationId();
	        // With no ID yet, registration is started and the new ID arrives later through
	        // MCADMIntentService.onRegistered.
	        if (registrationId == null) {
	        	adm.startRegister();
	        } else {
	        	MCADMIntentService.setRegistrationID(registrationId);
	        }
	        Log.i(TAG, "ADM Supported");
        }catch( Exception e){
        	Log.i(TAG, "ADM Exception");
        }
	}
	

	public static void createCustomNotification(int nid, String con_msg, String con_title, int secs_to_fire, String payload, String groupID, String bigContentTitle, String summary) {
		LocalNotificationBootReceiver.setupAlarm(activity, nid, con_msg, con_title, secs_to_fire, payload, groupID, bigContentTitle, summary);
	}
	
	public static void cancelCustomNotification(int nid) {
		LocalNotificationBootReceiver.removeAlarm(activity, nid);
		// A local notification is removed both from the alarm schedule and from the compat
		// manager's tracking.
		MCNotificationCompatManager.removeNotification(nid);
	}
	
	public static void cancelAllCustomNotifications() {
		LocalNotificationBootReceiver.removeAllAlarms(activity);
		MCNotificationCompatManager.reset();
	}
	
	public static void setPushNotifications(int enabled) {
		// Disabling clears every notification the app is currently showing, local ones included,
		// before the flag is stored.
		if(enabled == 0) {
			((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();;
		}
		
		// The enabled value is persisted only for services that registered successfully.
		if(supportsGCM) MCGCMIntentService.setEnabled(activity, enabled);
		if(supportsADM) MCADMIntentService.setEnabled(activity, enabled);
	}
	
	public static void preparePushNotificationStackingInfo(String info) {
		
		Log.i("preparePushNotificationStackingInfo debugprint: ",info);
		
		// Stored through the native shared-preferences call under a fixed key.
		cocojava.SharedPreferences_setString("PUSH_NOTIFICATION_STACKING_INFO", info);		
	}
	
	public static String getGCMRegistrationID(){
		// Returns an empty string instead of querying GCM when registration never succeeded.
		return supportsGCM ? GCMRegistrar.getRegistrationId(activity) : "";
	}
	
	public static String getADMRegistrationID(){
		return supportsADM ? MCADMIntentService.getRegistrationID() : "";
	}
	
	public static void receivedPushNotificationSafe(final String data) {
		// When the activity is not active the data is dropped; otherwise the native call is queued
		// on the GL thread rather than run on the caller's thread.
		if(activity.getIsActive()){
			activity.queueEvent(ThreadingContext.GlThread, new Runnable
		            () {
		        @Override public void run() {
		        	receivedPushNotification(data);
		        	
		        }});
		}
	}
	
	public native static void receivedPushNotification(String data);
}
