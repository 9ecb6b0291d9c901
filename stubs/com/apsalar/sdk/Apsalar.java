// Stand-in for the Apsalar analytics SDK (com.apsalar.sdk.Apsalar): there is no analytics server
// here. A session start is recorded locally with the key it was started with.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar {

	private static String apiKey = null;
	private static long sessionStart = 0;

	public static void startSession(Context context, String key, String secret) {
		apiKey = key;
		sessionStart = System.currentTimeMillis();
		Log.i("Apsalar", "session started for " + key + " in " + context.getPackageName());
	}
}
