package com.velsavio.nativeJNI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.velsavio.input.MCKeyboard;
import com.velsavio.platform.MCAssetManager;
import com.velsavio.platform.MCViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the engine's side in tests: shadows that record what the Java layer hands to the native
 * engine and the GL view's pause/resume, plus a reset of the platform's static state between
 * tests of one sandbox.
 */
public class Engine {
	public static final List<String> calls = new ArrayList<String>();

	public static void reset() {
		calls.clear();
		for (String field : new String[] { "activity", "glView", "clearRenderer", "initView", "mainLayout" }) {
			ReflectionHelpers.setStaticField(MCViewManager.class, field, null);
		}
		ReflectionHelpers.setStaticField(MCViewManager.class, "isInitialized", false);
		ReflectionHelpers.setStaticField(MCViewManager.class, "isFirstRun", true);
		((Collection<?>) ReflectionHelpers.getStaticField(MCViewManager.class, "listeners")).clear();
		((Collection<?>) ReflectionHelpers.getStaticField(MCViewManager.class, "eglParametersList")).clear();
		for (String field : new String[] { "instance", "activity", "mEditText" }) {
			ReflectionHelpers.setStaticField(MCKeyboard.class, field, null);
		}
		cocojava.mSERIOUS_ERROR_HAPPENED = false;
		cocojava.mSPINNING_ANIMATION = false;
		cocojava.mINGAME_LANDSCAPE = false;
	}

	/** The renderer MCViewManager made, to draw a frame as the GL system would. */
	public static ClearRenderer renderer() {
		return ReflectionHelpers.getStaticField(MCViewManager.class, "clearRenderer");
	}

	/** Plays the GL system: runs the UI's posted work, then the GL thread draws a frame, running what was queued for it. */
	public static void drawFrame() {
		shadowOf(Looper.getMainLooper()).idle();
		CompletableFuture<Void> drawn = new CompletableFuture<Void>();
		((GLSurfaceView) ReflectionHelpers.getStaticField(MCViewManager.class, "glView")).queueEvent(() -> {
			renderer().onDrawFrame(null);
			drawn.complete(null);
		});
		drawn.orTimeout(5, TimeUnit.SECONDS).join();
	}

	/** Puts a GL view in MCViewManager's place that records the pause and resume it gets. */
	public static void recordGlPauseResume(Context context) {
		ReflectionHelpers.setStaticField(MCViewManager.class, "glView", new ClearGLSurfaceView(context) {
			@Override
			public void onPause() {
				calls.add("gl pause");
			}

			@Override
			public void onResume() {
				calls.add("gl resume");
			}
		});
	}

	@Implements(CocoJNI.class)
	public static class Coco {
		@Implementation
		protected static void MsetDensity(float density) {
			calls.add("density " + density);
		}
	}

	@Implements(MCAssetManager.class)
	public static class Assets {
		@Implementation
		protected static void nativeSetFilesPath(String path, String obbPath) {
			calls.add("files " + path + " " + obbPath);
		}
	}

	@Implements(MCKeyboard.class)
	public static class Keyboard {
		@Implementation
		protected static void MkeyboardInputResponse(String text) {
			calls.add("response " + text);
		}

		@Implementation
		protected static void MkeyboardInputClosed(String text) {
			calls.add("closed " + text);
		}
	}
}
