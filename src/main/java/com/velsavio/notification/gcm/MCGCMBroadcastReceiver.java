/*
 * Makes the GCM broadcast receiver hand each incoming message to the intent service whose fully
 * qualified class name is returned here as a fixed string.
 */
package com.velsavio.notification.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * 
 * Broadcast receiver for handling GCM messages
 *
 */
public class MCGCMBroadcastReceiver extends GCMBroadcastReceiver  {
	    
	    @Override
	    protected String getGCMIntentServiceClassName(Context context)
	    {
	    	return "com.velsavio.bikerivals.BikeRivalsGCMIntentService";
	    }

}
