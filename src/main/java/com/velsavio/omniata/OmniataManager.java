/*
 * Thin static wrappers that forward analytics calls to the Omniata SDK. Parameter strings are
 * parsed into JSON objects on the way. Init must run before Initialize, because Initialize passes
 * the stored activity to the SDK.
 */
package com.velsavio.omniata;

import android.app.Activity;

import com.omniata.android.sdk.Omniata;

import org.json.JSONException;
import org.json.JSONObject;

public class OmniataManager {

	private static Activity mActivity;

	public static void Init(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns null instead of throwing when the string is not valid JSON; the stack trace is
	 * printed and that null is what the tracking methods pass on.
	 */
	protected static JSONObject stringToJSON(final String jsonString) {
		JSONObject json = null;

		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static void Initialize(String appKey, String app_user_id, boolean test_mode) {
		Omniata.initialize(mActivity, appKey, app_user_id, test_mode);
	}

	public static void SetUserId(String app_user_id) {
		Omniata.setUserId(app_user_id);
	}

	public static void TrackPurchaseEvent(double price, String currency_code, String payment_info) {
		Omniata.trackRevenue(price, currency_code, stringToJSON(payment_info));
	}

	public static void TrackLoad() {
		Omniata.trackLoad();
	}

	public static void TrackLoad(String parameters) {
		Omniata.trackLoad(stringToJSON(parameters));
	}

	public static void TrackEvent(String key, String parameters) {
		Omniata.track(key, stringToJSON(parameters));
	}
}
