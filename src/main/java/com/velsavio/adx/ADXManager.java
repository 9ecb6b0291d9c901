/*
 * Stores the activity handed to onCreate in a static field for this class.
 */
package com.velsavio.adx;

import com.velsavio.framework.VelsavioAndroidActivity;

public class ADXManager {

	private static VelsavioAndroidActivity mActivity;

	public static void onCreate(VelsavioAndroidActivity activity) {
		mActivity = activity;
	}
}
