/*
 * Robolectric tests run the game's activity through the NoArt subclass, with Engine shadows
 * recording what reaches the native side. They check the loading view and its switch to GL, the
 * low-storage message, input handler priority, lifecycle fan-out with GL pause and resume, thread
 * choice in queueEvent, and the keyboard's engine calls. launch resets static state before
 * building each activity, so no test sees a previous test's views. UI work runs only when idle
 * advances the main looper, and GL-side work only when drawUntil draws frames.
 */
package com.velsavio.nativeJNI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.bikerivals.GameActivity;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.ActivityListener;
import com.velsavio.framework.InputHandler;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.input.MCKeyboard;
import com.velsavio.platform.MCViewManager;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

/** The platform layer's jobs, run in the game's activity as the program starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Coco.class, Engine.Assets.class, Engine.Keyboard.class })
public class PlatformLayerTest {

	private ActivityController<NoArt> controller;
	private cocojava activity;

	/** The game's activity, with its drawables unreachable once hideArt is set. */
	public static class NoArt extends GameActivity {
		static boolean hideArt;

		@Override
		public String getPackageName() {
			// Reporting an unknown package makes lookups of the game's drawables by package name
			// find nothing.
			return hideArt ? "missing.art" : super.getPackageName();
		}
	}

	@Before
	public void launch() {
		Engine.reset();
		NoArt.hideArt = false;
		// setup creates, starts and resumes the activity without window focus, so the GL view is
		// not made until a test grants focus.
		controller = Robolectric.buildActivity(NoArt.class).setup();
		activity = controller.get();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Plays the GL system: draws frames until the engine got the call (or 3 s passed). */
	private void drawUntil(String call) throws InterruptedException {
		// Calls the renderer directly from the test thread, up to 150 frames with 20 ms sleeps
		// (about 3 s).
		for (int i = 0; i < 150 && !Engine.calls.contains(call); i++) {
			Engine.renderer().onDrawFrame(null);
			Thread.sleep(20);
		}
		assertTrue(Engine.calls + " lacks " + call, Engine.calls.contains(call));
	}

	private void focusAndLoad() {
		controller.windowFocusChanged(true);
		idle(200);
	}

	@Test
	public void loadingViewThenGl() {
		RelativeLayout main = activity.getMainLayout();
		// The activity reports a 470 × 320 display here, and a density of 1.0 below.
		assertEquals(470, MCViewManager.displayWidth);
		assertEquals(320, MCViewManager.displayHeight);
		controller.windowFocusChanged(true);
		idle(200);
		// The GL view sits at index 0, under everything. The loading view is the last child, on
		// top.
		assertTrue(main.getChildAt(0) instanceof ClearGLSurfaceView);
		RelativeLayout defaultView = (RelativeLayout) main.getChildAt(main.getChildCount() - 1);
		assertEquals(470, defaultView.getLayoutParams().width);
		ImageView background = (ImageView) defaultView.getChildAt(0);
		// onShowDefaultView: displayHeight 320 is half the 640 design height, so the image is 200
		// high and 35 down
		assertEquals(35, background.getPaddingTop());
		// The bottom padding is what is left: 320 − 200 − 35 = 85.
		assertEquals(320 - 200 - 35, background.getPaddingBottom());
		assertEquals(-470, background.getPaddingLeft());
		assertNotNull(background.getDrawable());
		RelativeLayout spinner = (RelativeLayout) defaultView.getChildAt(1);
		assertEquals(160, spinner.getLayoutParams().height);
		ImageView effect = (ImageView) spinner.getChildAt(1);
		assertTrue(effect.getAnimation() instanceof RotateAnimation);
		File external = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velsavio.bikerivals/Contents/Resources");
		assertTrue(external.isDirectory());
		// The engine receives the files paths first, then the density.
		assertEquals("[files " + activity.getFilesDir() + " " + external + ", density 1.0]", Engine.calls.toString());

		MCViewManager.setContentToGl();
		// setContentToGl starts a fade on the loading view but leaves it attached. It is removed
		// only after the animation has run, as the one-second idle shows.
		assertTrue(defaultView.getAnimation() instanceof AlphaAnimation);
		assertSame(main, defaultView.getParent());
		idle(1000);
		assertNull(defaultView.getParent());
	}

	@Test
	public void missingImageShowsLowStorageMessage() {
		// Set before focus so the loading view cannot find its image.
		NoArt.hideArt = true;
		focusAndLoad();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("storage might be full"));
	}

	// Each handler records what it saw and returns consumes, which decides whether dispatch stops.
	private InputHandler handler(final String name, final boolean consumes, final List<String> seen) {
		return new InputHandler() {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				seen.add(name + " down");
				return consumes;
			}

			public boolean onKeyUp(int keyCode, KeyEvent event) {
				seen.add(name + " up");
				return consumes;
			}

			public boolean onGenericMotionEvent(MotionEvent event) {
				seen.add(name + " motion");
				return consumes;
			}
		};
	}

	@Test
	public void inputGoesByPriorityUntilConsumedAndVolumeKeysToTheSystem() {
		List<String> seen = new ArrayList<String>();
		activity.addInputHandler(handler("low", true, seen), 1);
		activity.addInputHandler(handler("high", false, seen), 10);
		activity.addInputHandler(handler("mid", true, seen), 5);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 0, 0, 0)));
		// Handlers run highest priority first (10, then 5, then 1). "high" does not consume, "mid"
		// does, so "low" never sees any of the events.
		assertEquals(Arrays.asList("high down", "mid down", "high up", "mid up", "high motion", "mid motion"), seen);

		seen.clear();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
		// Volume keys return false without reaching any handler, leaving them to the system.
		assertTrue(seen.isEmpty());
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void lifecycleReachesListenersAndGlResumesOnlyWithFocus() {
		final List<String> seen = new ArrayList<String>();
		activity.addListener((ActivityListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ActivityListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// hashCode must return an int, because a proxy returning null for a
						// primitive result throws. Every other call is recorded and returns null,
						// which suits void methods.
						if (method.getName().equals("hashCode")) {
							return 0;
						}
						seen.add(method.getName());
						return null;
					}
				}));
		focusAndLoad();
		// Cleared after loading so only the pause and resume calls below are recorded.
		Engine.calls.clear();
		Engine.recordGlPauseResume(activity);
		controller.pause();
		controller.windowFocusChanged(false);
		controller.stop().restart().resume();
		// Focus was lost before resume, so resume alone does not resume GL.
		assertEquals("[gl pause]", Engine.calls.toString());
		controller.windowFocusChanged(true);
		// Regaining focus is what resumes GL.
		assertEquals("[gl pause, gl resume]", Engine.calls.toString());
		controller.pause().resume();
		assertEquals("[gl pause, gl resume, gl pause, gl resume]", Engine.calls.toString());
		activity.onLowMemory();
		controller.newIntent(new Intent()).destroy();
		// The listener was added after setup, so it sees no create, start or resume from launch.
		// The first onWindowFocusChanged comes from focusAndLoad.
		assertEquals(Arrays.asList("onWindowFocusChanged", "onPause", "onWindowFocusChanged", "onStop", "onRestart",
				"onStart", "onResume", "onWindowFocusChanged", "onPause", "onResume", "onLowMemory", "onNewIntent",
				"onDestroy"), seen);
	}

	@Test
	public void listenerMayLeaveOnLowMemory() {
		final List<String> seen = new ArrayList<String>();
		activity.addListener(new AbstractActivityListener() {
			public void onLowMemory() {
				seen.add("leaves");
				activity.removeListener(this);
			}
		});
		activity.addListener(new AbstractActivityListener() {
			public void onLowMemory() {
				seen.add("stays");
			}
		});
		activity.onLowMemory();
		activity.onLowMemory();
		// A listener removing itself inside onLowMemory does not stop the other listener in the
		// same pass. It is gone for the second pass: leaves, stays, stays.
		assertEquals(Arrays.asList("leaves", "stays", "stays"), seen);
	}

	@Test
	public void queueEventPicksTheThreadAndDropsGlWorkWithoutAView() throws Exception {
		final List<String> ran = new ArrayList<String>();
		// No GL view exists before focus, so this GL work is dropped and never runs.
		activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			public void run() {
				ran.add("dropped");
			}
		});
		final Thread main = Thread.currentThread();
		activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
			public void run() {
				ran.add("ui " + (Thread.currentThread() == main));
			}
		});
		focusAndLoad();
		activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
			public void run() {
				Engine.calls.add("gl");
			}
		});
		drawUntil("gl");
		// The UI work ran on the main thread. The GL work queued before focus is absent.
		assertEquals("[ui true]", ran.toString());
	}

	@Test
	public void keyboardDoesTheEngineCalls() throws Exception {
		focusAndLoad();
		EditText field = ReflectionHelpers.getStaticField(MCKeyboard.class, "mEditText");
		ShadowInputMethodManager ime = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		MCKeyboard.keyboardInput_Show("ab");
		// Showing twice with the same text leaves one field holding "ab", with no doubled text.
		MCKeyboard.keyboardInput_Show("ab");
		idle(0);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(ime.isSoftInputVisible());
		// A key of a hardware keyboard, as the window hands it on: first before the IME, then to the field.
		View window = activity.getWindow().getDecorView();
		KeyEvent c = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C);
		// Returning false before the IME lets the key reach the field, giving "abc" with the caret
		// at the end, 3.
		assertFalse(window.dispatchKeyEventPreIme(c));
		window.dispatchKeyEvent(c);
		assertEquals("abc", field.getText().toString());
		assertEquals(3, MCKeyboard.getCaretPosition());
		// The caret change is posted, so it is only visible after idling.
		MCKeyboard.setCaretPosition(1);
		idle(0);
		assertEquals(1, MCKeyboard.getCaretPosition());
		// The engine receives the whole field text.
		drawUntil("response abc");

		MCKeyboard.keyboardInput_Show_withMaxLengthLocked("hi", 4);
		MCKeyboard.setKeyboardInputText("hello");
		// The arguments run background, text colour, text size, as the assertions below show.
		MCKeyboard.setKeyboardInputStyle(0xFF112233, 0xFFFFFFFF, 20);
		MCKeyboard.setKeyboardInputSingleLine(1);
		MCKeyboard.setKeyboardInputTypePassword(1);
		MCKeyboard.setImeOptions(EditorInfo.IME_ACTION_GO);
		MCKeyboard.setKeyboardInputVisible(0);
		idle(0);
		// The max length of 4 cuts "hello" to "hell".
		assertEquals("hell", field.getText().toString());
		assertEquals(0xFFFFFFFF, field.getCurrentTextColor());
		assertEquals(0xFF112233, ((ColorDrawable) field.getBackground()).getColor());
		assertEquals(20f, field.getTextSize(), 0.01f);
		assertEquals(1, field.getMaxLines());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		assertEquals(EditorInfo.IME_ACTION_GO, field.getImeOptions());
		// A visible value of 0 makes the field INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, field.getVisibility());
		MCKeyboard.setKeyboardInputVisibleDelayed(1, 500);
		idle(400);
		// The delayed show takes 500 ms, so the field is still hidden at 400 ms and visible by 600
		// ms.
		assertEquals(View.INVISIBLE, field.getVisibility());
		idle(200);
		assertEquals(View.VISIBLE, field.getVisibility());
		drawUntil("response hell");

		MCKeyboard.keyboardInput_Show("go");
		idle(0);
		assertTrue(ime.isSoftInputVisible());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(0);
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertFalse(ime.isSoftInputVisible());
		// The Done action hides the field and the soft keyboard, and sends the field text to the
		// engine as closed.
		drawUntil("closed go");

		MCKeyboard.keyboardInput_Show("x");
		idle(0);
		MCKeyboard.keyboardInput_Hide();
		idle(0);
		assertFalse(ime.isSoftInputVisible());
		MCKeyboard.keyboardInput_Show("y");
		idle(0);
		controller.pause();
		idle(0);
		// Pausing the activity also hides the soft keyboard.
		assertFalse(ime.isSoftInputVisible());
	}
}
