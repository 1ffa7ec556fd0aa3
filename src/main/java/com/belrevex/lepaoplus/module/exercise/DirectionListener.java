/*
 * Turns orientation sensor readings into a compass heading and hands it to a DirectionCallback on
 * the UI thread. The constructor picks the first TYPE_ORIENTATION sensor, if one exists. The owner
 * must call onResume and onPause to register and unregister the listener. Without a sensor both
 * calls do nothing and no headings arrive. Each reading is negated, normalised by CompassUtil,
 * stored in mTargetDirection, and passed on through one shared Runnable.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belrevex.lepaoplus.util.CompassUtil;

import java.util.List;

public class DirectionListener implements SensorEventListener {
	private Activity context;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private DirectionCallback callback;
	private float mTargetDirection;

	/**
	 * Reads the field when it runs, so it delivers the latest heading even if newer readings
	 * arrived after it was posted.
	 */
	private Runnable directionUpdater = new Runnable() {

		@Override
		public void run() {
			callback.onDirectionChanged(mTargetDirection);
		}
	};

	public DirectionListener(Activity context, DirectionCallback callback) {
		this.context = context;
		this.callback = callback;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensorList.size() > 0) {
			mSensor = sensorList.get(0);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees. It is negated before normalising, so a reading of
		// 90 becomes -90.
		float degree = event.values[0] * -1.0f;
		mTargetDirection = CompassUtil.normalizeDegree(degree);
		// Posted to the UI thread so that the callback may update views.
		context.runOnUiThread(directionUpdater);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public float getmTargetDirection() {
		return mTargetDirection;
	}

	public void onResume() {
		if (mSensor != null) {
			// SENSOR_DELAY_GAME asks for a fast update rate, suited to a live compass.
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void onPause() {
		if (mSensor != null) {
			mSensorManager.unregisterListener(this);
		}
	}
	
	interface DirectionCallback {
		public void onDirectionChanged(float direction);
	}
}
