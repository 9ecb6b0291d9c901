package com.velsavio.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Offered the activity's key and motion events by priority; returning true consumes the event so
 * handlers of lower priority never see it.
 */
public interface InputHandler {
	
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public boolean onKeyUp(int keyCode, KeyEvent event);
	public boolean onGenericMotionEvent(MotionEvent event);
	
}
