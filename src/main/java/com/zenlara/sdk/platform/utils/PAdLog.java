package com.zenlara.sdk.platform.utils;

import android.util.Log;

/**
 * SDK log. Verbose and debug lines are printed only when PlatformConfig.IS_PRINT_LOG is on;
 * errors always.
 */
public class PAdLog {
	public static void v(String tag, String msg) {
		if (PlatformConfig.IS_PRINT_LOG)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (PlatformConfig.IS_PRINT_LOG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
