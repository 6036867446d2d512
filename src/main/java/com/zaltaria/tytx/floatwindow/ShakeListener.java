/*
 * Starts listening as soon as it is constructed and keeps listening until stop is called. Every
 * accelerometer reading whose magnitude exceeds the threshold calls onShake, so one vigorous shake
 * can be reported several times.
 */
package com.zaltaria.tytx.floatwindow;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector: reports a shake when the acceleration jumps well above gravity.
 */
public class ShakeListener implements SensorEventListener {
	/**
	 * About 24.5 m/s²; a phone at rest reads about 9.8, which stays well below it.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager sensorManager;
	private OnShakeListener listener;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Readings that arrive before a listener is set are dropped.
		if (listener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
