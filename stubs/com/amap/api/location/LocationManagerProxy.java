// Stand-in for AMap's location SDK (com.amap.api.location), the GPS device's front: it hands each request on
// to Android's LocationManager (GPS provider, whatever provider name the caller gives), turns every fix into an
// AMapLocation and looks its city up with android.location.Geocoder.
package com.amap.api.location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, forward);
		// The provider argument is ignored and GPS is always asked, whereas AMap's proxy also
		// serves its own network provider (LocationProviderProxy.AMapNetwork) for fixes without
		// GPS.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation aMapLocation = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					aMapLocation.setCity(address.getLocality());
					aMapLocation.setCityCode(address.getPostalCode());
				}
			} catch (Exception e) {
				// No city for this fix: the position itself still goes out.
			}
		}
		return aMapLocation;
	}
}
