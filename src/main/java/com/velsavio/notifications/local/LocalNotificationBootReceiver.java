/*
 * Schedules local notifications with AlarmManager and shows them when the alarm fires, keeping
 * each one as a JSON string in the "Notifications" preferences under its decimal ID. setupAlarm
 * clears any alarm under the same ID, saves the entry and sets a wakeup broadcast back to this
 * receiver. onReceive then reads the entry for the intent's ID, builds action buttons from the
 * NOTIFICATION_STACKING_INFO preference, posts the notification and deletes the entry. On
 * BOOT_COMPLETED the same receiver walks all saved entries and sets fresh alarms, since alarms do
 * not outlive a reboot; removeAlarm and removeAllAlarms undo alarm and entry together.
 */
package com.velsavio.notifications.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationBootReceiver extends BroadcastReceiver {

    private static final String TAG = LocalNotificationBootReceiver.class.getSimpleName();
    /**
     * These names serve both as intent extra keys and as keys inside each saved JSON entry;
     * renaming one orphans entries already saved under the old name.
     */
    private static String NotificationId = "velsavio.Notification.Id";
    private static String NotificationPayload = "velsavio.Notification.Payload";
    private static String NotificationType = "velsavio.Notification.Type";
    private static String NotificationTitle = "velsavio.Notification.Title";
    private static String NotificationText = "velsavio.Notification.Text";
    private static String NotificationTime = "velsavio.Notification.Time";
    
    private static String NotificationGroupID = "velsavio.Nottification.GroupID";
    private static String NotificationBigContentTitle = "velsavio.Notification.BigContentTitle";
    private static String NotificationSummary = "velsavio.Notification.Summary";
    private static String NotificationPriority = "velsavio.Notification.Priority";

    public LocalNotificationBootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(intent == null)
            {
                return;
            }
            String action = intent.getAction();
            SharedPreferences savedNotifications = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            // Any action other than BOOT_COMPLETED, including the decimal ID that setupAlarm sets,
            // is handled as a fired alarm.
            if(action == null || !action.equals("android.intent.action.BOOT_COMPLETED"))
            {
                // Only the ID comes from the intent, defaulting to 0; all content is read from the
                // saved entry, so an alarm whose entry was removed shows nothing.
                int notificationId = intent.getIntExtra(NotificationId, 0);
                String savedNotification = savedNotifications.getString("" + notificationId, null);
                if (savedNotification == null) {
                    return;
                }
                JSONObject stored = new JSONObject(savedNotification);
                String prettyPayload = savedString(stored, NotificationPayload);
                String type = savedString(stored, NotificationType);
                String title = savedString(stored, NotificationTitle);
                String text = savedString(stored, NotificationText);
                String groupID = savedString(stored, NotificationGroupID);
                String bigContentTitle = savedString(stored, NotificationBigContentTitle);
                String summary = savedString(stored, NotificationSummary);
                // optInt falls back to 0 when no priority was saved.
                int priority = stored.optInt(NotificationPriority, 0);

                // An entry without title or text is left saved and nothing is shown.
                if (title == null || text == null) {
                    return;
                }

                String notificationsStackingInfo = cocojava.SharedPreferences_getString("NOTIFICATION_STACKING_INFO");
                ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
                // A failure here only loses the buttons: a JSONException, such as no settings for
                // this type, is caught and the notification is still posted.
                try {
                    if(notificationsStackingInfo != null && !notificationsStackingInfo.equals("")){
                        JSONObject json;

                        json = new JSONObject(notificationsStackingInfo);

                        // Unlike the GCM service, this does not swap groupID for a stackGroupID,
                        // so the group stays as it was saved.
                        JSONObject notificationJson = json.getJSONObject(type);

                        if(notificationJson.has("notificationActions")){
                            JSONObject actionsJSON = notificationJson.getJSONObject("notificationActions");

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
                                // Each button's extra carries only its choice, e.g.
                                // {"choice":"open"} for actionName "open", not the notification's
                                // payload.
                                JSONObject base_dict = new JSONObject();
                                base_dict.put("choice", actionName);

                                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The action name keeps each button's intent distinct even though
                                // all share one request code.
                                mIntent.setAction("com.velsavio."+actionName);

                                String payload = base_dict.toString();
                                mIntent.putExtra("localNotification", payload);

                                // The group's hash is the request code, so a group named by any text
                                // keeps its actions.
                                PendingIntent pIntent = PendingIntent.getActivity(context, groupID.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                int icon = 0;
                                if(actionJson.has("imageName")){
                                    icon = context.getResources().getIdentifier(actionJson.getString("imageName"), "drawable", context.getPackageName());
                                }
                                actions.add(new NotificationCompat.Action(icon, actionTitle, pIntent));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent dialogIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The saved group ID becomes the tap intent's action, so taps in different groups
                // match different PendingIntents.
                dialogIntent.setAction(groupID);
                if (prettyPayload != null) {
                    dialogIntent.putExtra("localNotification", prettyPayload);
                }

                int myIconID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
                // FLAG_UPDATE_CURRENT puts this payload into any existing PendingIntent with this
                // ID, so a reused notification ID opens with the newest payload.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification androidNotification;

                androidNotification = MCNotificationCompatManager.createNotification(context, notificationId, groupID, title, text, myIconID, bigContentTitle, summary, System.currentTimeMillis(), pendingIntent, true, priority, actions);
                androidNotification.defaults |= Notification.DEFAULT_LIGHTS;

                Log.i(TAG, "getting notificationmaanger");
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A stackable group posts under its name's hash, replacing that group's earlier
                // notification; otherwise the saved ID is used.
                mNotificationManager.notify(MCNotificationCompatManager.isNotificationStackable(groupID) ? groupID.hashCode() : notificationId, androidNotification);
                // The entry is deleted only after posting, so an exception above leaves it saved.
                removeScheduledNotification(context, notificationId);
            }
            else
            {
                Log.i(TAG, "actionisnull");
                // Reached only for BOOT_COMPLETED.
                for (Map.Entry<String, ?> entry : savedNotifications.getAll().entrySet())
                {
                    try {
                        // Assumes every stored value is a JSON string; any other entry fails and
                        // is skipped, with the error logged by the catch.
                        String jsonString = (String)entry.getValue();
                        JSONObject jObject = new JSONObject(jsonString);

                        // Type, title, text and time are required: getString and getLong throw
                        // when one is missing and the catch skips that entry, while group,
                        // expanded title, summary and priority fall back to "", the title, the
                        // text and 0.
                        String type = jObject.getString(NotificationType);
                        String title = jObject.getString(NotificationTitle);
                        String text = jObject.getString(NotificationText);
                        // An entry saved with a null payload has no payload key and is
                        // rescheduled with a null payload.
                        String prettyPayload = savedString(jObject, NotificationPayload);
                        String group = "";
                        if(jObject.has(NotificationGroupID)){
                            group = jObject.getString(NotificationGroupID);
                        }
                        String bigText = title;
                        if(jObject.has(NotificationBigContentTitle)){
                            bigText = jObject.getString(NotificationBigContentTitle);
                        }
                        String longSummary = text;
                        if(jObject.has(NotificationSummary)){
                            longSummary = jObject.getString(NotificationSummary);
                        }

                        long time = jObject.getLong(NotificationTime);
                        int priority = 0;
                        if(jObject.has(NotificationPriority)){
                            priority = jObject.getInt(NotificationPriority);
                        }

                        // Seconds left, truncated toward zero: 90,500 ms ahead gives 90, 500 ms
                        // late gives 0 and still reschedules to fire now, and 1,000 ms late gives
                        // -1 and is dropped.
                        int seconds =  (int)((time-System.currentTimeMillis())/1000);
                        int notifID;
                        // Entries of one stackable group all map to its hash, and setupAlarm first
                        // removes any alarm under that ID, so only the entry handled last keeps
                        // its alarm; others get a random non-positive ID.
                        if(MCNotificationCompatManager.isNotificationStackable(group)){
                            notifID = group.hashCode();
                        }else{
                            Random ran = new Random();
                            notifID = Math.abs(ran.nextInt())*-1;
                        }

                        // The old key goes either way: a due entry moves to the new ID, a
                        // past-due one is discarded without being shown.
                        removeScheduledNotification(context, Integer.parseInt(entry.getKey()));
                        if(seconds >= 0)
                        {
                            setupAlarm(context, notifID, type, title, text, seconds, prettyPayload, group, bigText, longSummary, priority);
                        }
                    }catch(Exception ex)
                    {
                        Log.d(TAG, "A saved notification could not be rescheduled");
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "An alarm was received but there was an error");
            e.printStackTrace();
        }
    }

    /**
     * Absent key and JSON null both give null, so callers test one value.
     */
    private static String savedString(JSONObject jObject, String key) throws JSONException
    {
        return jObject.has(key) && !jObject.isNull(key) ? jObject.getString(key) : null;
    }

    /**
     * Stores one entry as JSON under the decimal ID, replacing any entry with that ID.
     * JSONObject.put omits a null value, which is why savedString reads it back as null. Errors
     * are swallowed and no new entry is written.
     */
    public static void saveScheduledNotification(Context context, int notificationId, String type, String title, String text, long time, String payload,
                                                 String groupID, String bigContentTitle, String summary, int priority)
    {
        try
        {
            SharedPreferences savedNotifications = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedNotifications.edit();
            JSONObject jObject = new JSONObject();
            jObject.put(NotificationType, type);
            jObject.put(NotificationTitle, title);
            jObject.put(NotificationText, text);
            jObject.put(NotificationPayload, payload);
            jObject.put(NotificationTime, time);
            jObject.put(NotificationGroupID, groupID);
            jObject.put(NotificationBigContentTitle, bigContentTitle);
            jObject.put(NotificationSummary, summary);
            jObject.put(NotificationPriority, priority);
            editor.putString("" + notificationId, jObject.toString());
            editor.commit();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * commit writes synchronously, so a read right after sees the removal; the ID then goes to
     * MCNotificationCompatManager.removeNotification.
     */
    public static void removeScheduledNotification(Context context, int notificationId)
    {
        SharedPreferences settings = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(""+notificationId);
        editor.commit();
        MCNotificationCompatManager.removeNotification(notificationId);
    }

    public static void setupAlarm(Context context, int notificationId, String type, String title, String text, int seconds, String payload,
                                  String groupID, String bigContentTitle, String summary, int priority)
    {
        try
        {
            Intent intent = new Intent(context, LocalNotificationBootReceiver.class);
            // The decimal ID as action keeps each ID's broadcast distinct; removeAlarm rebuilds
            // the same component, action and request code to match it.
            intent.setAction("" + notificationId);
            intent.putExtra(NotificationType, type);
            intent.putExtra(NotificationId, notificationId);
            intent.putExtra(NotificationPayload, payload);
            intent.putExtra(NotificationTitle, title);
            intent.putExtra(NotificationText, text);
            intent.putExtra(NotificationGroupID, groupID);
            intent.putExtra(NotificationBigContentTitle, bigContentTitle);
            intent.putExtra(NotificationSummary, summary);
            intent.putExtra(NotificationPriority, priority);
            // Clears any earlier alarm and entry under this ID before the new entry is saved and
            // the alarm set.
            removeAlarm(context, notificationId);

            // The long factor prevents overflow: 30 days is 2,592,000 s, giving 2,592,000,000 ms,
            // which exceeds int but fits long.
            long time = System.currentTimeMillis()+seconds*1000L;
            saveScheduledNotification(context, notificationId, type, title, text, time, payload, groupID, bigContentTitle, summary, priority);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock time and wakes the device; any exception in this
            // method is swallowed.
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        catch(Exception e)
        {

        }
    }

    public static void removeAlarm(Context context, int notificationId)
    {
        SharedPreferences savedNotifications = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        // Acts only when an entry is saved under this ID.
        if(savedNotifications.contains("" + notificationId))
        {
            Intent intent = new Intent(context, LocalNotificationBootReceiver.class);
            intent.setAction("" + notificationId);
            intent.putExtra(NotificationId, notificationId);
            // Extras take no part in PendingIntent matching, so this bare intent finds the one
            // setupAlarm registered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels a notification posted under the plain ID.
            notificationManager.cancel(notificationId);
            removeScheduledNotification(context, notificationId);
        }
    }

    public static void removeAllAlarms(Context context)
    {
        SharedPreferences savedNotifications = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : savedNotifications.getAll().entrySet())
        {
            try
            {
                // Keys that aren't decimal integers make parseInt throw and are skipped.
                int notificationId = Integer.parseInt((entry.getKey()));
                removeAlarm(context, notificationId);
            }
            catch(Exception e)
            {
            }
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Then clears every notification this app has posted, including ones no saved entry names.
        notificationManager.cancelAll();
    }
}
