// Stands in for the Omniata analytics SDK: keeps every event it is given, in order, with the app
// key and user it was set up with, instead of sending them.
package com.omniata.android.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Omniata {
	public static final List<JSONObject> events = new ArrayList<JSONObject>();
	private static String apiKey = null;
	private static String userId = null;
	private static boolean testMode = false;

	public static void initialize(Activity activity, String apiKey, String userId, boolean testMode) {
		Omniata.apiKey = apiKey;
		Omniata.userId = userId;
		Omniata.testMode = testMode;
	}

	public static void setUserId(String userId) {
		Omniata.userId = userId;
	}

	/**
	 * The event keeps the parameters object as given ("parameters" is absent when it is null).
	 */
	public static void track(String eventType, JSONObject parameters) {
		JSONObject event = new JSONObject();
		try {
			event.put("om_event_type", eventType).put("api_key", apiKey).put("uid", userId)
					.put("test_mode", testMode).put("parameters", parameters);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		events.add(event);
	}

	public static void trackLoad() {
		trackLoad(null);
	}

	public static void trackLoad(JSONObject parameters) {
		track("om_load", parameters);
	}

	public static void trackRevenue(double total, String currencyCode, JSONObject additionalParams) {
		try {
			JSONObject parameters = additionalParams == null ? new JSONObject() : new JSONObject(additionalParams.toString());
			track("om_revenue", parameters.put("total", total).put("currency_code", currencyCode));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
