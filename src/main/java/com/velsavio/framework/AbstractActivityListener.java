package com.velsavio.framework;

import android.content.Intent;

/**
 * An ActivityListener whose callbacks do nothing until a subclass overrides them.
 */
public abstract class AbstractActivityListener implements ActivityListener {
	public void onDestroy() {}
	public void onResume() {}
	public void onPause() {}
	public void onStart() {}
	public void onStop() {}
	public void onRestart() {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onNewIntent(Intent intent) {}
	public void onLowMemory() {}
}
