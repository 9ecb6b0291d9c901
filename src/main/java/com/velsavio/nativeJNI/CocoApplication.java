package com.velsavio.nativeJNI;

import android.app.Application;

/**
 * The game's process. Until the game's activity starts, cocojava's preference calls read through
 * the application, so receivers and services that run without the game see what it stored.
 */
public class CocoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		cocojava.mContext = this;
	}
}
