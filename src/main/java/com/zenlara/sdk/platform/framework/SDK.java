package com.zenlara.sdk.platform.framework;

import android.app.Application;

import com.zenlara.sdk.platform.utils.PAdLog;

/**
 * SDK entry. An ad wrapper works only after registerPlatform (see ErrorMsg.AD_CONSTRUCT_ERROR).
 */
public class SDK {
	private static final String TAG = "SDK";
	private static Application application = null;

	public static void registerPlatform(Application app) {
		application = app;
		PAdLog.v(TAG, "registerPlatform");
	}

	/**
	 * @param platform the platform switch the app turned on ("1", "2")
	 */
	public static void registerPlatform(Application app, String platform) {
		registerPlatform(app);
		PAdLog.v(TAG, "registerPlatform " + platform);
	}

	public static boolean isRegistered() {
		return application != null;
	}

	/**
	 * Whether the GDT (广点通) extension is in the app: its splash or its native express ad.
	 */
	public static boolean hasGDT() {
		return BaseConstruct.hasClass(GConstructClass.GSplash_Class) || BaseConstruct.hasClass("com.extend.gad.ui.Native.GNativeExpress");
	}

	/**
	 * Whether the TT (头条) extension is in the app.
	 */
	public static boolean hasTT() {
		return BaseConstruct.hasClass(TConstructClass.TSplash_Class);
	}
}
