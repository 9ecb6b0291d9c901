/*
 * Builds and manages the activity's screen. A black RelativeLayout becomes the content view, sized
 * to the display and kept in immersive fullscreen on KitKat and later. The first time the window
 * gains focus, a lifecycle listener shows a black default view that registered listeners can
 * decorate. After that it runs firstRun, which places the GL surface view underneath and adds a
 * spinner. setContentToGl later fades the default view out. All state is static, so init must run
 * before anything else.
 */
package com.velsavio.platform;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.ClearGLSurfaceView;
import com.velsavio.nativeJNI.ClearRenderer;
import com.velsavio.nativeJNI.CocoJNI;
import com.velsavio.nativeJNI.GLSurfaceViewProfile;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.utils.ReceiptValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MCViewManager {

	//Constant value for the opengl version
	private static final int GL_VERSION_CODE = 2;

	//Log tag
	private final static String TAG = "MCViewManager";

	//Screen resolution size
	public static float displayDensity;
	public static int displayWidth;
	public static int displayHeight;

	// Activity and gl view
	private static VelsavioAndroidActivity activity;
	private static ClearGLSurfaceView glView;
	private static ClearRenderer clearRenderer;

	//Layouts
	private static RelativeLayout initView;
	private static RelativeLayout mainLayout;

	private static Handler screenFixHandler = new Handler();

	/**
	 * A set, so registering the same listener twice has no effect; notification order is not
	 * fixed.
	 */
	private static Set<MCViewManagerEventsListener> listeners = new HashSet<MCViewManager.MCViewManagerEventsListener>();

	//Initialization flag
	private static boolean isInitialized = false;
	//First run flag
	private static boolean isFirstRun = true;

	//ConfigChooser
	private static List<EGLComponentSizeParameters> eglParametersList = new ArrayList<EGLComponentSizeParameters>();

	//Singleton Instance
	private static MCViewManager instance = new MCViewManager();

	//Private constructor to create a Singleton class
	private MCViewManager(){
	}

	//Static entry point that forwards to the singleton instance
	public static void init(VelsavioAndroidActivity activity) {
		// Only the first call has an effect, because of the isInitialized guard; later calls keep
		// the first activity.
		instance.initImpl(activity);
	}

	//initImpl is private so that init is the only access point
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initImpl(VelsavioAndroidActivity velsavioActivity) {
		if(!isInitialized) {
			activity = velsavioActivity;

			mainLayout = new RelativeLayout(activity);
			mainLayout.setBackgroundColor(Color.BLACK);
			activity.setContentView(mainLayout);	

			// Reapplies the immersive flags whenever system UI visibility changes, so bars the
			// user reveals are hidden again.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					public void onSystemUiVisibilityChange(int visibility) {
						MCViewManager.this.setSystemUiVisibility();
					}
				});
				// Applied once here as well, since the listener only fires on later changes.
				setSystemUiVisibility();
			}

			Point size = new Point();
			// Uses the most complete size API the device offers: getRealSize includes system
			// decoration areas, getSize may exclude them, and display metrics are the fallback.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				getRealSizeOfDisplay(size);
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				getSizeOfDisplay(size);
			} else {
				getMetricsOfDisplay(size);
			}

			// In landscape game mode a portrait reading such as 1080x1920 is swapped to 1920x1080,
			// so the width is the longer side.
			if(cocojava.mINGAME_LANDSCAPE == true && size.y>size.x) {
				Log.i("Activity", "wrong proportions");
				int temp = size.x;
				size.x = size.y;
				size.y = temp;
			}

			displayWidth = size.x;
			displayHeight = size.y;

			mainLayout.setMinimumWidth(displayWidth);
			mainLayout.setMinimumHeight(displayHeight);

			// This listener drives GL pause and resume and the delayed first-run sequence.
			activity.addListener(new MCViewManagerActivityListener());

			isInitialized = true;
		}
	} 

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void getRealSizeOfDisplay(Point size) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		display.getRealSize(size);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void getSizeOfDisplay(Point size) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		display.getSize(size);
	}

	private void getMetricsOfDisplay(Point size) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		size.x = metrics.widthPixels;
		size.y = metrics.heightPixels;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setSystemUiVisibility() {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Listeners see the view before it is attached. Because firstRun later inserts the GL view at
	 * index 0, this black view stays on top of it until setContentToGl removes it.
	 */
	private void showDefaultView() {
		initView = new RelativeLayout(activity);
		initView.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));
		initView.setPadding(0, 0, 0, 0);
		initView.setBackgroundColor(Color.BLACK);

		onShowDefaultView(initView);

		mainLayout.addView(initView);
	}

	/**
	 * Needs initView from showDefaultView. All sizes come from the display height; with a height
	 * of 1080, the container is 540x540 at bottom centre, the ball is 90 px (1080/12), the effect
	 * is 135 px (1080/8), and the rotation pivot is 67 (integer 135/2).
	 */
	private void showDefaultViewAnimation()
	{    
		float size = displayHeight;
		RelativeLayout mainContainer = new RelativeLayout(activity);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int)(size/2), (int)(size/2));
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		mainContainer.setLayoutParams(containerParams);

		initView.addView(mainContainer);


		if (cocojava.mSPINNING_ANIMATION) 
		{
			try {

				ImageView iv = new ImageView(activity);			
				int drawableResourceId = activity.getResources().getIdentifier("spinning_ball", "drawable", activity.getPackageName());
				iv.setImageDrawable(activity.getResources().getDrawable(drawableResourceId));
				RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams((int)(size/12), (int)(size/12));
				paramIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
				iv.setLayoutParams(paramIcon);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mainContainer.addView(iv);

				ImageView iv2 = new ImageView(activity);			
				int drawableResourceId2 = activity.getResources().getIdentifier("spinning_ball_effect", "drawable", activity.getPackageName());
				iv2.setImageDrawable(activity.getResources().getDrawable(drawableResourceId2));
				RelativeLayout.LayoutParams paramIcon2 = new RelativeLayout.LayoutParams((int)(size/8), (int)(size/8));
				paramIcon2.addRule(RelativeLayout.CENTER_IN_PARENT);
				iv2.setLayoutParams(paramIcon2);
				iv2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
				mainContainer.addView(iv2);

				Animation anim = new RotateAnimation(0f, 360f, (int)(size/8)/2, (int)(size/8)/2);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setInterpolator(new LinearInterpolator());
				anim.setFillAfter(true);    	
				iv2.startAnimation(anim);

			} catch (Exception e) {
				cocojava.displayLowStorageMessage();
			}

		}
	}

	/**
	 * Runs on the UI thread and fades the default view out over 250 ms, removing it when the fade
	 * ends so the GL view underneath shows. It relies on showDefaultView having created initView.
	 */
	public static void setContentToGl()
	{
		activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
			public void run() {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(250); // 250ms
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						mainLayout.removeView(initView);
					}
				});

				initView.startAnimation(anim);
			}
		});
	}

	/**
	 * Schedules a relayout of the main layout one second later; the runnable checks for a null
	 * layout in case init has not run.
	 */
	public static void fixScreen() {
		Runnable fixScreenRunnable = new Runnable() {
			public void run() {
				Log.i("cocojava", "fixScreen");
				if (mainLayout != null) {
					mainLayout.requestLayout();
				}
			}
		};

		screenFixHandler.removeCallbacks(fixScreenRunnable);
		screenFixHandler.postDelayed(fixScreenRunnable, 1000);
	}

	/**
	 * Runs the activity's own firstRun first and builds the GL view only when that left no serious
	 * error flag. The density is sent to native code before the surface exists. Inserting at index
	 * 0 keeps the GL view behind the default view.
	 */
	private void firstRun() {
		((cocojava)activity).firstRun();

		// If serious error happened, do nothing
		if(cocojava.mSERIOUS_ERROR_HAPPENED == false) 
		{
			Log.i(TAG, "firstRun");
			displayDensity = activity.getResources().getDisplayMetrics().density;
			Log.i("Dim", String.format("width: %d, height: %d, density: %f", displayWidth, displayHeight, displayDensity));
			CocoJNI.MsetDensity(displayDensity);

			// Create and init GL View
			glView = new ClearGLSurfaceView(activity);
			clearRenderer = new ClearRenderer();		

			glView.setEGLContextClientVersion(GL_VERSION_CODE);

			// Null when no config options were registered, in which case the view keeps its own
			// chooser.
			GLSurfaceViewProfile.EGLConfigChooser configChooser = createEGLConfigChooser(glView);
			if (configChooser != null) {
				glView.setEGLConfigChooser(configChooser);
			}

			glView.setRenderer(clearRenderer);
			ReceiptValidator.setGLView(glView);

			mainLayout.addView(glView, 0);

			showDefaultViewAnimation();

		}
	}

	/**
	 * Wraps one component-size chooser per registered option, in registration order, so earlier
	 * options are preferred.
	 */
	private GLSurfaceViewProfile.EGLConfigChooser createEGLConfigChooser(GLSurfaceViewProfile glSurfaceView) {
		EGLMultipleConfigChooserAdapter multipleConfigChooser = null;

		if (eglParametersList != null && !eglParametersList.isEmpty()) {
			multipleConfigChooser = new EGLMultipleConfigChooserAdapter();

			for (EGLComponentSizeParameters parameters : eglParametersList) {
				multipleConfigChooser.addEGLConfigChooser(parameters.createEGLConfigChooser(glSurfaceView));
			}
		}

		return multipleConfigChooser;
	}

	/**
	 * @param redSize The number of bits for the red channel pixel of the EGL color config 
	 * (GL_RED_SIZE) 
	 * @param greenSize The number of bits for the green channel pixel of the EGL color config 
	 * (GL_GREEN_SIZE) 
	 * @param blueSize The number of bits for the blue channel pixel of the EGL color config 
	 * (GL_BLUE_SIZE) 
	 * @param alphaSize The number of bits for the alpha channel pixel of the EGL color config 
	 * (GL_ALPHA_SIZE)
	 * @param depthSize The number of bits for the depth pixel of the EGL config (GL_DEPTH_SIZE)
	 * @param stencilSize The number of bits for the stencil pixel of the EGL config 
	 * (GL_STENCIL_SIZE)
	 */
	public static void addEGLConfigOption(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
		// Options are only read in firstRun, so they must be added before the window first gains
		// focus to take effect.
		eglParametersList.add(new EGLComponentSizeParameters(redSize, greenSize, blueSize, 
				alphaSize, depthSize, stencilSize));
	}

	public static RelativeLayout getMainLayout() {
		return mainLayout;
	}

	/**
	 * Two hops: the runnable is queued on the GL view's event queue, which in turn hands it to the
	 * renderer's own queue. Before firstRun creates the view, the runnable is dropped and a stack
	 * trace is logged.
	 */
	public static void runOnGlThread(final Runnable r) {
		if (glView == null) {
			Log.e(TAG, "Tried to run on a null glView:");
			new RuntimeException().printStackTrace();
		} else {
			glView.queueEvent(new Runnable() {
				public void run() {
					clearRenderer.queueEvent(r);
				}
			});
		}
	}

	/**
	 * @param listener listener to register
	 * @return true if the listener was not registered yet
	 */
	public static boolean addListener(MCViewManagerEventsListener listener) {
		// Listeners added after the default view has been shown are not called for it.
		return listeners.add(listener);
	}

	private void onShowDefaultView(RelativeLayout defaultView) {
		for (MCViewManagerEventsListener listener : listeners) {
			listener.onShowDefaultView(defaultView);
		}
	}

	/**
	 * This interface is intended to give access to layout when the default view event is called
	 *
	 */
	public interface MCViewManagerEventsListener {
		public void onShowDefaultView(RelativeLayout defaultView);
	}

	private class EGLMultipleConfigChooserAdapter implements GLSurfaceViewProfile.EGLConfigChooser {
		private List<GLSurfaceViewProfile.EGLConfigChooser> configChoosers = new ArrayList<GLSurfaceViewProfile.EGLConfigChooser>();

		void addEGLConfigChooser(GLSurfaceViewProfile.EGLConfigChooser configChooser) {
			configChoosers.add(configChooser);
		}

		/**
		 * Tries each chooser in order, treating an exception the same as a null result. For
		 * example, if an 8/8/8/8/24/8 option fails and a 5/6/5/0/16/0 option succeeds, the second
		 * config is used. If none succeed, it throws.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			for (GLSurfaceViewProfile.EGLConfigChooser configChooser : configChoosers) {
				try {
					EGLConfig config = configChooser.chooseConfig(egl, display);
					if (config != null) {
						return config;
					}
				} catch (Exception e) { }
			}

			throw new IllegalArgumentException("No config chosen");
		}
	}

	private static class EGLComponentSizeParameters {
		private int redSize;
		private int greenSize;
		private int blueSize;
		private int alphaSize;
		private int depthSize;
		private int stencilSize;

		EGLComponentSizeParameters(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;
		}

		/**
		 * Qualified creation binds the chooser to the given view instance.
		 */
		GLSurfaceViewProfile.EGLConfigChooser createEGLConfigChooser(GLSurfaceViewProfile glSurfaceView) {
			return glSurfaceView.new ComponentSizeChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
		}
	}

	/**
	 * Defers GL resume until the window has focus. onResume without focus sets resumeOnFocus, and
	 * the next focus gain resumes the GL view.
	 */
	private class MCViewManagerActivityListener extends AbstractActivityListener {
		private boolean hasWindowFocus = false;
		private boolean resumeOnFocus = false;

		//Activity onPause 
		@Override
		public void onPause() {
			if(glView != null) {
				glView.onPause();
			}
		}

		//Activity onWindowFocusChanged 
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			hasWindowFocus = hasFocus;

			if(hasWindowFocus && resumeOnFocus) {
				resumeOnFocus = false;
				if(glView != null) {
					glView.onResume();
				}
			}

			if (hasFocus) {
				fixScreen();
			}

			// First focus only: after 50 ms the default view is shown on the UI thread, then after
			// another 50 ms firstRun runs. This ensures the default view is attached before the GL
			// view is inserted under it.
			if (hasFocus && isFirstRun) {
				MCViewManager.isFirstRun = false;
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
							public void run()
							{
								showDefaultView();

								handler.postDelayed(new Runnable() {         
									public void run() {
										activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
											public void run() {
												MCViewManager.this.firstRun();
											}
										});
									}
								}, 50);
							}
						});
					}
				}, 50);
			}

			// Reapplies the immersive flags 500 ms after focus returns.
			if(hasFocus) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Handler handler2 = new Handler();           
					handler2.postDelayed(new Runnable() {         
						public void run() {
							MCViewManager.this.setSystemUiVisibility();
						}         
					}, 500);
				}
			}
		}

		//Activity onResume  
		@Override
		public void onResume() {
			// With focus already held the GL view resumes at once; otherwise the resume waits for
			// the next focus gain.
			if(hasWindowFocus) {
				resumeOnFocus = false;
				if(glView != null) {
					glView.onResume();
				}
			}else {
				resumeOnFocus = true;
			}
		}
	}
}
