package com.core;

import android.util.Log;

import com.zenlara.sdk.platform.utils.PlatformConfig;

/**
 * Log of the ad core; printed only when PlatformConfig.IS_PRINT_LOG is on.
 */
public class AdLog {
	public static void i(String tag, String msg) {
		if (PlatformConfig.IS_PRINT_LOG)
			Log.i(tag, msg);
	}
}
