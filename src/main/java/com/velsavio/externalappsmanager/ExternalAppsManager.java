/*
 * Keeps the activity handed to init in a static field, replacing any earlier one.
 */
package com.velsavio.externalappsmanager;

import com.velsavio.framework.VelsavioAndroidActivity;

public class ExternalAppsManager {

	private static VelsavioAndroidActivity mActivity;

	public static void init(VelsavioAndroidActivity activity) {
		mActivity = activity;
	}
}
