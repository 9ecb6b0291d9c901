// Stand-in for Google Cloud Messaging's client com.google.android.gcm.GCMRegistrar: checks the app's
// manifest, keeps the registration id in preferences, and answers a registration with a
// REGISTRATION broadcast to the app's receiver carrying an id made from the package and sender ids.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String TAG = "GCMRegistrar";

	public static void checkDevice(Context context) {
		// Only the API level is checked here; the library's checkDevice also throws when the
		// Google Services Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
				throw new IllegalStateException("Application does not use permission " + permission);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package " + packageName);
		}
		Intent intent = new Intent(ACTION_MESSAGE).setPackage(packageName);
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + ACTION_MESSAGE);
		}
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String regId = context.getPackageName() + ":" + Math.abs(Arrays.hashCode(senderIds)) + ":" + UUID.randomUUID();
		Log.i(TAG, "Registering " + Arrays.toString(senderIds));
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context) {
		// Gives "" until a registration has been stored; unlike the library, a stored id is kept
		// when the app's version changes.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
	}
}
