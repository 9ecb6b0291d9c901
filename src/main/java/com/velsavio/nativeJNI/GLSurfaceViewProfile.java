package com.velsavio.nativeJNI;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The game's GL view: a GLSurfaceView whose config choosers pick an EGL config by component sizes
 * for the context client version that was set.
 */
public class GLSurfaceViewProfile extends GLSurfaceView {

	// EGL_RENDERABLE_TYPE bit for OpenGL ES 2 (EGL14.EGL_OPENGL_ES2_BIT)
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private int eglContextClientVersion = 1;

	public GLSurfaceViewProfile(Context context) {
		super(context);
	}

	@Override
	public void setEGLContextClientVersion(int version) {
		eglContextClientVersion = version;
		super.setEGLContextClientVersion(version);
	}

	public interface EGLConfigChooser extends GLSurfaceView.EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	/**
	 * Picks the first config with exactly the asked red, green, blue and alpha sizes and at least
	 * the asked depth and stencil sizes; null when the display has none.
	 */
	public class ComponentSizeChooser implements EGLConfigChooser {
		private final int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

		public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] spec = {
					EGL10.EGL_RED_SIZE, redSize,
					EGL10.EGL_GREEN_SIZE, greenSize,
					EGL10.EGL_BLUE_SIZE, blueSize,
					EGL10.EGL_ALPHA_SIZE, alphaSize,
					EGL10.EGL_DEPTH_SIZE, depthSize,
					EGL10.EGL_STENCIL_SIZE, stencilSize,
					EGL10.EGL_RENDERABLE_TYPE, eglContextClientVersion == 2 ? EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT,
					EGL10.EGL_NONE };
			int[] count = new int[1];
			if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
				return null;
			}
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, spec, configs, configs.length, count);
			for (EGLConfig config : configs) {
				if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
						&& value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize
						&& value(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
						&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
						&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
						&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize) {
					return config;
				}
			}
			return null;
		}

		private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
			int[] value = new int[1];
			return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
		}
	}
}
