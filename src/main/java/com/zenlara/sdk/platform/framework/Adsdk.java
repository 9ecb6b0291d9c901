package com.zenlara.sdk.platform.framework;

/**
 * The app id the last ad wrapper was created with (MService logs it).
 */
public class Adsdk {
	private static String appId = null;

	public static void setAppId(String id) {
		appId = id;
	}

	public static String getAppId() {
		return appId;
	}
}
