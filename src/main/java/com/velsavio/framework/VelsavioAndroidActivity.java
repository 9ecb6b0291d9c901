/*
 * An Android activity that sets up the platform subsystems when it is created. It passes every
 * lifecycle callback to the registered ActivityListener objects before calling the superclass.
 * Generic motion and key events go to InputHandler objects, grouped by integer priority. Listeners
 * are notified from a copy of the set, so a listener may register or unregister listeners during a
 * callback. Input handlers are visited from the highest priority to the lowest, and in
 * registration order within one priority. The first handler that returns true stops the dispatch.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.velsavio.audio.MCAudio;
import com.velsavio.input.MCAccelerometer;
import com.velsavio.input.MCInput;
import com.velsavio.platform.MCApplication;
import com.velsavio.platform.MCAssetManager;
import com.velsavio.platform.MCViewManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.SortedMap;
import java.util.TreeMap;

public class VelsavioAndroidActivity extends Activity {
	/**
	 * Reverses natural ordering so that the inputHandlers map iterates from its largest key to its
	 * smallest; keys 10, 0 and -5 are visited in that order.
	 */
	private static final Comparator<Comparable> REVERSE_ORDER = new Comparator<Comparable>() {
		@Override
		public int compare(Comparable lhs, Comparable rhs) {
			return rhs.compareTo(lhs);
		}
	};

	/**
	 * Being a set, it ignores a second registration of the same listener, and being linked it
	 * notifies listeners in the order they were added.
	 */
	private LinkedHashSet<ActivityListener> activityListeners = new LinkedHashSet<ActivityListener>();
	private SortedMap<Integer, LinkedHashSet<InputHandler>> inputHandlers = new TreeMap<Integer, LinkedHashSet<InputHandler>>(REVERSE_ORDER);
	/**
	 * Starts false, turns true after super.onStart completes and false again after super.onStop.
	 */
	private boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each subsystem receives this activity; all of them run on every creation of the
		// activity, after the superclass has been created.
		MCViewManager.init(this);
		MCAudio.init(this);
		MCAccelerometer.init(this);
		MCInput.init(this);
		MCApplication.init(this);
		MCAssetManager.init(this);
	}

	/**
	 * Returns false when the listener is already registered.
	 */
	public boolean addListener(ActivityListener listener){
		return activityListeners.add(listener);
	}
	
	public boolean removeListener(ActivityListener listener){
		return activityListeners.remove(listener);
	}
	
	/**
	 * Only the bucket for this priority is checked, so the same handler can sit under two
	 * priorities and then receive an event twice; false means it was already in this bucket.
	 */
	public boolean addInputHandler(InputHandler handler, int priority) {
		// Creates the priority's bucket the first time that priority is used.
		if (!inputHandlers.containsKey(priority)) {
			inputHandlers.put(priority, new LinkedHashSet<InputHandler>());
		}
		return inputHandlers.get(priority).add(handler);
	}
	
	/**
	 * Stops at the first bucket, highest priority first, that held the handler, so a handler
	 * registered under several priorities loses only that one entry; emptied buckets stay in the
	 * map.
	 */
	public boolean removeInputHandler(InputHandler handler) {
		for (LinkedHashSet<InputHandler> priorityInputHandlers : inputHandlers.values()) {
			if (priorityInputHandlers.remove(handler)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		
		// Iterating a copy keeps a listener that unregisters itself, or others, from breaking
		// iteration over the live set.
		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onDestroy();
			
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onResume();
		
		super.onResume();
	}

	@Override
	protected void onPause() {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onPause();

		super.onPause();
	}

	@Override
	protected void onStart() {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onStart();

		super.onStart();
		
		isActive = true;
	}

	@Override
	protected void onStop() {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onStop();

		super.onStop();
		
		isActive = false;
	}

	@Override
	protected void onRestart() {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onRestart();

		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onNewIntent(intent);

		super.onNewIntent(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onWindowFocusChanged(hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onLowMemory() {
		ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>(activityListeners);
		
		for(ActivityListener listener:listeners)
			listener.onLowMemory();
		
		super.onLowMemory();
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		
		// Handlers are visited from highest to lowest priority; the first one that consumes the event stops the dispatch
		handlerLoop:
		for(LinkedHashSet<InputHandler> priorityInputHandlers: inputHandlers.values())
			for(InputHandler handler: priorityInputHandlers)
				if(handler.onGenericMotionEvent(event))
					break handlerLoop;
		
		// Reports the event as handled even when no handler consumed it or none is registered.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Any key other than the volume keys is reported as absorbed whether or not a handler took
		// it, and is never passed to the superclass.
		boolean absorbEvent = true;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			// Volume keys bypass the handlers and get the default activity handling, whose result
			// is returned.
			absorbEvent = super.onKeyDown(keyCode, event);
			break;
		default:
			// Same priority walk as onGenericMotionEvent.
			handlerLoop:
			for(LinkedHashSet<InputHandler> priorityInputHandlers: inputHandlers.values())
				for(InputHandler handler: priorityInputHandlers)
					if(handler.onKeyDown(keyCode, event))
						break handlerLoop;
		}
		
		return absorbEvent;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean absorbEvent = true;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			absorbEvent = super.onKeyUp(keyCode, event);
			break;
		default:
			handlerLoop:
			for(LinkedHashSet<InputHandler> priorityInputHandlers: inputHandlers.values())
				for(InputHandler handler: priorityInputHandlers)
					if(handler.onKeyUp(keyCode, event))
						break handlerLoop;
		}
		
		return absorbEvent;
	}
	
	/**
	 * GlThread hands the task to MCViewManager.runOnGlThread and UiThread to
	 * Activity.runOnUiThread; a null thread makes the enum switch throw NullPointerException.
	 */
	public void queueEvent(ThreadingContext thread, Runnable r){
		switch(thread){
		case GlThread: MCViewManager.runOnGlThread(r);
					   break;
		case UiThread: runOnUiThread(r);
					   break;
		}
	}
	
	public RelativeLayout getMainLayout() {
		return MCViewManager.getMainLayout();
	}
	
	public boolean getIsActive()
	{
		return isActive;
	}
}
