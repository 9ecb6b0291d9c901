package com.zenlara.sdk.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PSharedPreferencesUtil {
	public static final String SHAREDPREFERENCES_KEY = "SHAREDPREFERENCES_KEY";

	public static void editIntValue(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void editStringValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static int getIntValue(Context context, String key) {
		return getSharedPreferences(context).getInt(key, 0);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHAREDPREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
	}

	public static String getStringValue(Context context, String key) {
		return getSharedPreferences(context).getString(key, "");
	}
}
