package com.velsavio.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velsavio.framework.InputHandler;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.VelsavioAndroidActivity;

/**
 * The game's own input handler: every key and generic motion event that reaches it is handed to
 * the engine on the GL thread and consumed.
 */
public class MCInput implements InputHandler {

	private final VelsavioAndroidActivity activity;

	private MCInput(VelsavioAndroidActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the shared keyboard field, which every MCKeyboard call relies on, and registers the
	 * game's input handler below Chartboost's priority 100, so a showing interstitial takes Back first.
	 */
	public static void init(VelsavioAndroidActivity activity) {
		MCKeyboard.init(activity);
		activity.addInputHandler(new MCInput(activity), 0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				MonKeyDown(keyCode);
			}
		});
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				MonKeyUp(keyCode);
			}
		});
		return true;
	}

	/**
	 * The values are read here, as the system may recycle the event once dispatch returns.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		final int source = event.getSource();
		final int action = event.getActionMasked();
		final float x = event.getAxisValue(MotionEvent.AXIS_X);
		final float y = event.getAxisValue(MotionEvent.AXIS_Y);
		activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			@Override
			public void run() {
				MonGenericMotionEvent(source, action, x, y);
			}
		});
		return true;
	}

	private static native void MonKeyDown(int keyCode);

	private static native void MonKeyUp(int keyCode);

	private static native void MonGenericMotionEvent(int source, int action, float x, float y);
}
