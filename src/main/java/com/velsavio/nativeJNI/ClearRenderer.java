package com.velsavio.nativeJNI;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands each frame to the engine. Runnables given to queueEvent run on the GL thread, in order,
 * just before the next frame is drawn.
 */
public class ClearRenderer implements GLSurfaceView.Renderer {

	private final ArrayList<Runnable> events = new ArrayList<Runnable>();

	public void queueEvent(Runnable r) {
		synchronized (events) {
			events.add(r);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		CocoJNI.MsurfaceCreated();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		CocoJNI.MsurfaceChanged(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		ArrayList<Runnable> pending;
		synchronized (events) {
			pending = new ArrayList<Runnable>(events);
			events.clear();
		}
		for (Runnable r : pending) {
			r.run();
		}
		CocoJNI.MdrawFrame();
	}
}
