/*
 * Callback contract for key presses, key releases and generic motion events, each receiving the
 * Android event.
 */
package com.velsavio.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputListener {
	
	public void onKeyDown(int keyCode, KeyEvent event);
	public void onKeyUp(int keyCode, KeyEvent event);
	public void onGenericMotionEvent(MotionEvent event);
	
}
