/*
 * The renderer and the GL view call the surface, frame and touch entries on the GL thread.
 * Multi-pointer touch calls pass ids and coordinates as parallel arrays indexed alike.
 */
package com.velsavio.nativeJNI;

/**
 * The engine's entry points for the GL view and its renderer.
 */
public class CocoJNI {
	public static native void MsetDensity(float density);
	public static native void MsurfaceCreated();
	public static native void MsurfaceChanged(int width, int height);
	public static native void MdrawFrame();
	public static native void MtouchesBegin(int id, float x, float y);
	public static native void MtouchesMove(int[] ids, float[] xs, float[] ys);
	public static native void MtouchesEnd(int id, float x, float y);
	public static native void MtouchesCancel(int[] ids, float[] xs, float[] ys);
}
