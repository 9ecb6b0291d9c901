/*
 * Copies each pointer's id and position out of every touch event, then queues a runnable that
 * passes them to the engine on the GL thread. Copying first matters because the event may be
 * recycled once onTouchEvent returns. Down and up pass only the pointer that changed, while move
 * and cancel pass all pointers.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The view the engine draws into. Touches are handed to the engine on the GL thread.
 */
public class ClearGLSurfaceView extends GLSurfaceViewProfile {

	public ClearGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// The pointer that went down or up. With two fingers down, lifting the second gives
		// ACTION_POINTER_UP with index 1, so ids[1], xs[1] and ys[1] are sent.
		final int index = event.getActionIndex();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				public void run() {
					CocoJNI.MtouchesBegin(ids[index], xs[index], ys[index]);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				public void run() {
					CocoJNI.MtouchesMove(ids, xs, ys);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueEvent(new Runnable() {
				public void run() {
					CocoJNI.MtouchesEnd(ids[index], xs[index], ys[index]);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					CocoJNI.MtouchesCancel(ids, xs, ys);
				}
			});
			break;
		}
		return true;
	}
}
