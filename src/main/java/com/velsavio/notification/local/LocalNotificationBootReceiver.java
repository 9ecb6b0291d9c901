/*
 * Schedules, stores and shows local notifications with AlarmManager. setupAlarm puts the
 * notification fields both into the alarm intent's extras and into a JSON record in the
 * "Notifications" preferences, keyed by the decimal id and holding an absolute fire time. When the
 * alarm fires, the intent comes back to onReceive, which posts the notification and deletes the
 * record. On BOOT_COMPLETED, onReceive instead replays every stored record: future ones are
 * scheduled again for the seconds that remain, and past ones are deleted. removeAlarm and
 * removeAllAlarms cancel the alarm, the shown notification and the record together, but only for
 * ids that are still stored.
 */
package com.velsavio.notification.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.notification.MCNotificationCompatManager;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 
 * Broadcast receiver for handling local notifications
 *
 */
public class LocalNotificationBootReceiver extends BroadcastReceiver {
    /**
     * These keys serve both as intent extra names and as JSON field names, so the alarm path and
     * the boot path read the same fields.
     */
    private static String NotificationId = "velsavio.Notification.Id";
    private static String NotificationPayload = "velsavio.Notification.Payload";
    private static String NotificationTitle = "velsavio.Notification.Title";
    private static String NotificationText = "velsavio.Notification.Text";
    private static String NotificationTime = "velsavio.Notification.Time";
    private static String NotificationGroupID = "velsavio.Nottification.GroupID";
    private static String NotificationBigContentTitle = "velsavio.Notification.BigContentTitle";
    private static String NotificationSummary = "velsavio.Notification.Summary";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent != null)
        {
        	// these groups are never stacked
	    	MCNotificationCompatManager.addUnstackableGroup("friend_joined_t");		
	    	MCNotificationCompatManager.addUnstackableGroup("request_match_t");
	    	
	        try {
	            String action = intent.getAction();
	            Log.i("NOTIFICATION", "onreceive notification intent " + intent);
	            SharedPreferences preferences = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
	            // Android clears AlarmManager alarms on reboot, so the boot path rebuilds them
	            // from the stored records; any other action, including none, is treated as a fired
	            // alarm.
	            if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
	            	Map<String, ?> keys = preferences.getAll();
	            	for (Map.Entry<String, ?> entry : keys.entrySet()) {
		                try {
		                    // Every value in "Notifications" must be a JSON string; a non-string
		                    // makes the cast throw and that entry is skipped, with the error logged.
		                    String serializedData = (String)entry.getValue();
		                    JSONObject json = new JSONObject(serializedData);
		                    String title = json.getString(NotificationTitle);
		                    String message = json.getString(NotificationText);
		                    // An entry saved with a null payload has no payload key.
		                    String payload = json.optString(NotificationPayload, null);
		                    
		                    String stackingGroupID = ""; 
		                    String singleNotificationBigContentTitle = "";
		                    String singleNotificationSummary = "";
		                    
		                    if (json.has(NotificationGroupID))
		                    	stackingGroupID = json.getString(NotificationGroupID);
		                    
		                    // A missing big title or summary falls back to the title or message,
		                    // while a missing group id stays "".
		                    if (json.has(NotificationBigContentTitle))
		                    	singleNotificationBigContentTitle = json.getString(NotificationBigContentTitle);
		                    else
		                    	singleNotificationBigContentTitle = title;
		                    	
		                    if (json.has(NotificationSummary))
		                    	singleNotificationSummary = json.getString(NotificationSummary);
		                    else
		                    	singleNotificationSummary = message;
		   
		                    // A missing time throws, and the catch below skips just this entry.
		                    long time = json.getLong(NotificationTime);
		                    // Integer division truncates toward zero. A time 90,500 ms ahead gives
		                    // 90, and one 500 ms past gives 0, which still counts as future below.
		                    int seconds = (int)((time - System.currentTimeMillis()) / 1000);
		                    
		                    int notificationID;
		            	
		                    // Unstackable entries get a fresh random id rather than their stored
		                    // key, so the stored key is removed below before setupAlarm saves the new
		                    // one.
		                    if (MCNotificationCompatManager.isNotificationStackable(stackingGroupID))
		                    {
		                    	//retrieves id from stack group id
		                    	notificationID = stackingGroupID.hashCode();
		                    }
		                    else
		                    {
		                    	// create a random id for unstackable notifications
		                    	Random random = new Random();
		                    	notificationID = Math.abs(random.nextInt()) * -1;
		                    }
		                    	
		                    if (seconds >= 0) {
		                        // A key that is not a number makes parseInt throw, and the entry
		                        // is skipped.
		                        removeScheduledNotification(context, Integer.parseInt(entry.getKey()));
		                        // setupAlarm measures the fire time from now plus whole seconds,
		                        // so the remainder below one second is lost.
		                        setupAlarm(context, notificationID, title, message, seconds, payload, stackingGroupID, singleNotificationBigContentTitle, singleNotificationSummary);
		                    } else {
		                        // A missed alarm is not shown; its stored record is removed.
		                        removeScheduledNotification(context, Integer.parseInt(entry.getKey()));
		                    }
		                } catch (Exception e) {
		                	Log.d("LocalNotificationBootReceiver", "A saved notification could not be rescheduled");
		                	e.printStackTrace();
		                }
	            	}
	            } else {
	            	// The id is 0 if the extra is missing.
	            	int notificationID = intent.getIntExtra(NotificationId, 0);
	                String payload = intent.getStringExtra(NotificationPayload);
	                String title = intent.getStringExtra(NotificationTitle);
	                String message = intent.getStringExtra(NotificationText);
	                String stackingGroupID = intent.getStringExtra(NotificationGroupID);
	                String bigContentTitle = intent.getStringExtra(NotificationBigContentTitle);
	                
	                String summary = intent.getStringExtra(NotificationSummary);
	                
	                // Without both title and message, nothing is shown and the stored record is
	                // kept.
	                if (title != null && message != null) {
	                	// For stackable groups, the id is recomputed from the hash, just as the
	                	// boot path assigns it.
	                	if (MCNotificationCompatManager.isNotificationStackable(stackingGroupID))
	                    	notificationID = stackingGroupID.hashCode();
	    
	                
		                // ask package manager for the launch intent, for launching that activity
		                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	            		// SINGLE_TOP lets an activity already on top receive the intent through
	            		// onNewIntent.
	            		launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                
		                if (payload != null) {
		                	// The extra is named "localNotification", while push notifications use
		                	// "pushNotification", so the launched activity can tell the two
		                	// sources apart.
		                	launchIntent.putExtra("localNotification", payload);
		                	Log.d("LocalNotificationBootReceiver", "Local notification payload: " + payload);
		                } else {
		                	Log.d("LocalNotificationBootReceiver", "Local notification payload is null");
		                }
		           	
		                int smallIcon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
		
		                // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same
		                // request code and replaces its extras with these.
		                Notification notification = MCNotificationCompatManager.createNotification(context, notificationID, stackingGroupID, title, message, smallIcon, bigContentTitle, summary, System.currentTimeMillis(), PendingIntent.getActivity(context, notificationID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT), true);
		                
		                notification.defaults |= Notification.DEFAULT_LIGHTS;
		                
		                NotificationManager notificationManager = 
		                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		                notificationManager.notify(notificationID, notification);
		                // Removing the record after posting keeps a later boot from replaying an
		                // alarm that has already fired.
		                removeScheduledNotification(context, notificationID);
		                
		                Log.i("NOTIFICATION", "notification shown");
	                }
	            }
	        } catch (Exception e) {
	        	// Any failure is logged, and nothing is shown.
	        	Log.d("LocalNotificationBootReceiver", "An alarm was received but there was an error");
	            e.printStackTrace();
	        }
        }
    }

    /**
     * This stores one JSON record per id. The time is absolute epoch milliseconds, which lets the
     * boot path work out the remaining delay.
     */
    public static void saveScheduledNotification(Context context, int notificationID, String title, String text, long time, String payload, String stackingGroupID, String singleNotificationBigContentTitle, String singleNotificationSummary) {
    	
        try {
        	
            SharedPreferences preferences = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            JSONObject json = new JSONObject();

            // Serialize data
            json.put(NotificationTitle, title);
            json.put(NotificationText, text);
            json.put(NotificationPayload, payload);
            json.put(NotificationTime, time);
            // org.json leaves a key out when its value is null, so a null group, big title or
            // summary makes the boot path fall back to "", the title or the message.
            json.put(NotificationGroupID, stackingGroupID);
            json.put(NotificationBigContentTitle, singleNotificationBigContentTitle);
            json.put(NotificationSummary, singleNotificationSummary);
            
            // The key is the id in decimal, for example -42 becomes "-42", which
            // removeScheduledNotification and the boot loop parse back.
            editor.putString(notificationID + "", json.toString());
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This deletes only the record and tells MCNotificationCompatManager; cancelling the alarm and
     * the shown notification is done by removeAlarm.
     */
    public static void removeScheduledNotification(Context context, int notificationID) {
        SharedPreferences preferences = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing a key that is absent does nothing.
        editor.remove(notificationID + "");
        editor.commit();
        MCNotificationCompatManager.removeNotification(notificationID);
    }

    /**
     * The seconds are relative to now. The steps run in order: fill the extras, cancel any alarm
     * for this id, save the record, then schedule.
     */
    public static void setupAlarm(Context context, int id, String title, String text, int seconds, String payload, String stackingGroupID, String singleNotificationBigContentTitle, String singleNotificationSummary) {
        try {
        	
        	Log.i("NOTIFICATION", String.format("id: %d title: %s text:%s groupID: %s bigContentTitle:%s Summary:%s",id, title, text, stackingGroupID, singleNotificationBigContentTitle, singleNotificationSummary));
        	
        	Log.i("NOTIFICATION", String.format("current time: %d", System.currentTimeMillis()));
        	Log.i("NOTIFICATION", String.format("seconds: %d", seconds));
        	Log.i("NOTIFICATION", String.format("current time: %d", System.currentTimeMillis() + seconds * 1000));
        	
            Intent alarmIntent = new Intent(context, LocalNotificationBootReceiver.class);
            alarmIntent.putExtra(NotificationId, id);
            alarmIntent.putExtra(NotificationPayload, payload);
            alarmIntent.putExtra(NotificationTitle, title);
            alarmIntent.putExtra(NotificationText, text);
            alarmIntent.putExtra(NotificationGroupID, stackingGroupID);
            alarmIntent.putExtra(NotificationBigContentTitle, singleNotificationBigContentTitle);
            alarmIntent.putExtra(NotificationSummary, singleNotificationSummary);
            // This must run before the save, because removeAlarm acts only on ids that are stored
            // and then deletes that record. Run after the save, it would erase the new record.
            removeAlarm(context, id);
            // The long cast keeps seconds * 1000 from overflowing int past 2,147,483 seconds.
            long scheduledTime = System.currentTimeMillis() + ((long)seconds * 1000);
            saveScheduledNotification(context, id, title, text, scheduledTime, payload, stackingGroupID, singleNotificationBigContentTitle, singleNotificationSummary);
            // With FLAG_UPDATE_CURRENT, a later call with the same id reuses this PendingIntent
            // and carries the new extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires by wall-clock time and wakes the device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
            
            
            Log.i("NOTIFICATION", "scheduled succesfully");
        } catch (Exception e) {
        }
    }

    /**
     * Nothing happens unless a record exists for this id.
     */
    public static void removeAlarm(Context context, int id) {
        SharedPreferences preferences = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        if (preferences.contains(id + "")) {
        	Log.i("NOTIFICATION", String.format("cancel id: %d",id));
            Intent notificationIntent = new Intent(context, LocalNotificationBootReceiver.class);
            notificationIntent.putExtra(NotificationId, id);
            // PendingIntent matching ignores extras, so this intent with the same component and
            // request code finds the scheduled alarm and cancels it.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(broadcast);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any notification already shown with this id is removed too.
            notificationManager.cancel(id);
            removeScheduledNotification(context, id);
        }
    }

    /**
     * Keys that are not numbers are skipped, and cancelAll then clears every notification this app
     * has shown, push ones included.
     */
    public static void removeAllAlarms(Context context) {
    	Log.i("NOTIFICATION", String.format("cancel all"));
        SharedPreferences preferences = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        Map<String, ?> keys = preferences.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            try {
                int id = Integer.parseInt(entry.getKey());
                removeAlarm(context, id);
            } catch (Exception e) {
            }
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
