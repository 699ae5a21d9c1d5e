/*
 * Detects shakes from accelerometer samples and reports them through OnShakeListener. The
 * constructor registers the listener when an accelerometer exists. Samples arriving less than 70
 * ms after the last accepted one are dropped, and each accepted sample is compared with the
 * previous one to estimate a speed.
 */
package com.kk.kkscreenshot.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeListener implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	private OnShakeListener listener;

	String TAG = "ShakeListener";
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastShakeTime;

	// constructor...
	public ShakeListener(Context context) {
		this.context = context;
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(ShakeListener.this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}

	}

	public final void unregister(){
		sensorManager.unregisterListener(this);
	}
	
	public final void setListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = (currentTime - lastShakeTime);
		if (diffTime >= 70) {
			lastShakeTime = currentTime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float diffX = x - lastX;
			float diffY = y - lastY;
			float diffZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;

			// Speed is the change in acceleration per millisecond times 10000; for example, a
			// change of 21 over 70 ms gives 3000 and fires. The first sample is measured from a
			// zero timestamp, so its very large diffTime keeps the speed near zero.
			double speed = Math.sqrt((diffX * diffX) + (diffY * diffY)
					+ (diffZ * diffZ))
					/ diffTime * 10000;
			if (speed >= 3000.0D && listener != null) {
				listener.onShake();
			}
		}
	}

	public static interface OnShakeListener {
		public void onShake();
	}

}
