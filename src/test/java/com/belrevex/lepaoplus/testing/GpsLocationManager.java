/*
 * Extends Robolectric's location shadow with GpsStatus support. Listeners are kept in a list,
 * getGpsStatus builds a status from the satellites last set, and seeSatellites replaces that set
 * and notifies every listener synchronously. A test therefore calls seeSatellites after the app
 * has added its listener, and the app can read the new satellites from inside the callback.
 */
package com.belrevex.lepaoplus.testing;

import java.util.ArrayList;
import java.util.List;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location service as an app with target SDK 22 sees it: the GpsStatus API works
 * (Robolectric's shadow refuses it on every SDK above 30, whatever the app targets). The satellites
 * in view are set by {@link #seeSatellites(float...)}, which tells the GpsStatus listeners as the
 * device does. Every test has it (robolectric.properties).
 */
@Implements(LocationManager.class)
public class GpsLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();
	/**
	 * Empty until seeSatellites is called, so a status read earlier lists no satellites.
	 */
	private GnssStatus satellites = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		// A copy, so a caller cannot change the registered listeners.
		return new ArrayList<GpsStatus.Listener>(gpsListeners);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The status passed in is ignored; a new one is built from the current satellites with a
		// time to first fix of 0.
		return GpsStatus.create(satellites, 0);
	}

	/** GPS satellites with these signal-to-noise ratios are in view now. */
	public void seeSatellites(float... snrs) {
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int i = 0; i < snrs.length; i++) {
			// Each ratio becomes the signal strength of GPS satellite number i + 1, at elevation
			// 45 and azimuth 90. Each is marked as having ephemeris and almanac and as used in the
			// fix, with no carrier frequency or baseband value.
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, snrs[i], 45, 90, true, true, true, false, 0,
					false, 0);
		}
		satellites = builder.build();
		// Iterating a copy lets a listener remove itself in its callback without breaking the
		// loop.
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsListeners)) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
