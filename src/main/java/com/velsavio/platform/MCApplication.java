package com.velsavio.platform;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;

/**
 * Tells the engine when the application goes to the background, comes back and runs low on
 * memory.
 */
public class MCApplication extends AbstractActivityListener {

	public static void init(VelsavioAndroidActivity activity) {
		activity.addListener(new MCApplication());
	}

	@Override
	public void onPause() {
		nativeApplicationDidEnterBackground();
	}

	@Override
	public void onResume() {
		nativeApplicationWillEnterForeground();
	}

	@Override
	public void onLowMemory() {
		nativeApplicationDidReceiveMemoryWarning();
	}

	private static native void nativeApplicationDidEnterBackground();
	private static native void nativeApplicationWillEnterForeground();
	private static native void nativeApplicationDidReceiveMemoryWarning();
}
