/*
 * Registers itself with the activity through init. It subscribes to the default accelerometer at
 * game rate on each resume and unsubscribes on each pause. Each reading's x, y and z go straight
 * to the native call, not through queueEvent.
 */
package com.velsavio.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;

/**
 * Hands the accelerometer's readings to the engine while the activity is resumed.
 */
public class MCAccelerometer extends AbstractActivityListener implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor sensor;

	private MCAccelerometer(VelsavioAndroidActivity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Null on a device without an accelerometer; onResume then registers nothing and no
		// readings reach the engine.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public static void init(VelsavioAndroidActivity activity) {
		// The constructor is private, so init is the only way to create one.
		activity.addListener(new MCAccelerometer(activity));
	}

	@Override
	public void onResume() {
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		nativeAccelerometer(event.values[0], event.values[1], event.values[2]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeAccelerometer(float x, float y, float z);
}
