// Stands in for the Facebook SDK's AppEventsLogger: keeps the app ids of the activations it is told of.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> activations = new ArrayList<String>();

	public static void activateApp(Context context, String applicationId) {
		activations.add(applicationId);
	}
}
