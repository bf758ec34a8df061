/*
 * Detects shakes from the accelerometer, vibrates, and calls an OnShakingListener. getSupport
 * builds an instance bound to a context and a listener. startDetect registers the sensor listener
 * and stopDetect removes it, so the two calls need to be paired to stop callbacks. Shakes closer
 * together than Constants.SHAKING_INTERVAL are ignored.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.zenrolia.android.worker.inf.app.Constants;

public class ShakingSupport {

	private ShakingSupport() {

	}

	private Context context;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private boolean enable = true;

	public static ShakingSupport getSupport(Context context,
			OnShakingListener onShakingListener) {
		ShakingSupport shakingSupport = new ShakingSupport();
		shakingSupport.init(context, onShakingListener);
		return shakingSupport;
	}

	private void init(Context context, OnShakingListener onShakingListener) {
		this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		this.onShakingListener = onShakingListener;
		// Starting the clock at creation means no shake counts until the interval has passed after
		// getSupport.
		this.lastShakingTime = System.currentTimeMillis();
	}

	private OnShakingListener onShakingListener;

	private long shakingInterval = 2000;

	private long lastShakingTime;// 最近一次摇晃时间

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Raw readings include gravity, and any single axis above the threshold counts;
				// because of Math.abs, a reading of -15 on x triggers just as 15 does when the
				// threshold is below 15.
				if ((Math.abs(values[0]) > Constants.ACCELERATION_THRESHOLD
						|| Math.abs(values[1]) > Constants.ACCELERATION_THRESHOLD
						|| Math.abs(values[2]) > Constants.ACCELERATION_THRESHOLD)
						&& (System.currentTimeMillis() - lastShakingTime > Constants.SHAKING_INTERVAL)) {
					vibrator.vibrate(Constants.VIBRATION_TIME);
					if (onShakingListener != null) {
						onShakingListener.onShaking();
					}
					vibrator.vibrate(Constants.VIBRATION_TIME);
					// Set after the listener has run, so the next interval is measured from the
					// end of handling.
					lastShakingTime = System.currentTimeMillis();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	public void startDetect() {
		if (enable) {
			// On a device with no accelerometer, getDefaultSensor gives null and registration
			// fails, so no shakes are reported.
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stopDetect() {
		if (enable) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	public static interface OnShakingListener {
		public void onShaking();
	}

}
