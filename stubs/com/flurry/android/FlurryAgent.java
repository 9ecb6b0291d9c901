// Stand-in for the Flurry SDK's FlurryAgent: keeps the analytics session ads are fetched in.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent
{
	static Context sSession;
	static String sApiKey;

	public static void onStartSession(Context context, String apiKey)
	{
		sSession = context;
		sApiKey = apiKey;
	}

	public static void onEndSession(Context context)
	{
		if (context == sSession)
			sSession = null;
	}
}
