package com.velsavio.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Keeps the OpenUDID: made once per install from random bits and stored in the app's own
 * preferences, so every later launch reads the same id back.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String mOpenUDID = null;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(PREF_KEY, null);
		if (stored == null) {
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b));
			}
			stored = hex.toString();
			prefs.edit().putString(PREF_KEY, stored).commit();
			OpenUDID.debugLog("new OpenUDID " + stored);
		}
		mOpenUDID = stored;
	}

	public static boolean isInitialized() {
		return mOpenUDID != null;
	}

	public static String getOpenUDID() {
		return mOpenUDID;
	}
}
