/*
 * Callbacks that mirror the Android activity lifecycle; VelsavioAndroidActivity calls each
 * registered listener before running its own superclass handling.
 */
package com.velsavio.framework;

import android.content.Intent;

public interface ActivityListener {
	public void onDestroy();
	public void onResume();
	public void onPause();
	public void onStart();
	public void onStop();
	public void onRestart();
	public void onWindowFocusChanged(boolean hasFocus);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onNewIntent(Intent intent);
	public void onLowMemory();
}
