/*
 * Receives platform GPS status events. Only the satellite-status event is handled: it recomputes
 * the signal strength from the LocationManager through GpsUtil and passes the result to the
 * callback on the UI thread. The latest value is cached so getGpsStrength can return it later.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.GpsUtil;

public class GpsStatusListener implements GpsStatus.Listener {
	private static final String TAG = "GpsStatusListener";
	
	public static final boolean isDebugGPS = false;
	
	interface GpsStatusCallback {
		void onGpsStatusChanged(int gpsStrength);
	}
	
	private Activity context;
	private LocationManager locMan;
	private GpsStatusCallback callback;
	
	/**
	 * Starts at GPS_NONE until the first satellite status event arrives.
	 */
	private int gpsStrength = Constant.GPS_NONE;
	
	public GpsStatusListener(Activity context, LocationManager locMan, GpsStatusCallback callback) {
		this.context = context;
		this.locMan = locMan;
		this.callback = callback;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// The strength is computed on the thread that delivers the event, and the callback is
			// posted to the UI thread. The runnable reads the field when it runs, so if another
			// event arrives first it can report that newer value.
			gpsStrength = GpsUtil.getGpsStrength(locMan);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onGpsStatusChanged(gpsStrength);
				}
			});
			break;
		}
	}
	
	/**
	 * This returns the last value computed, or GPS_NONE if no satellite-status event has arrived
	 * yet.
	 */
	public int getGpsStrength() {
		return gpsStrength;
	}
}
