// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM: gives the kept registration
// id, and answers startRegister with a REGISTRATION broadcast to the app's ADM receiver carrying an
// id made from the package.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {

	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String PREFERENCES = "com.amazon.device.messaging";

	private final Context context;

	public ADM(Context context) {
		this.context = context;
	}

	/** The kept registration id, or null before registration completes. */
	public String getRegistrationId() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
	}

	public void startRegister() {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, "amzn1.adm-registration." + context.getPackageName() + "." + UUID.randomUUID());
		context.sendBroadcast(intent);
	}
}
