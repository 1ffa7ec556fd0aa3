/*
 * A singleton wrapped around the AMap LocationManagerProxy. getInstance(Context) builds it once,
 * and getInstance() returns null until that has happened. start and startWithAddress request
 * updates to the single MyLocationListenner. That listener passes each fix to the map's
 * LocationSource listener (set in activate) and to the callback bound by bindLocationGetCallback.
 * stop unbinds the callback and destroys the proxy, and the next start gets a new proxy.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;

/**
 * 基于高德定位的定位请求
 * 
 */
public class LocationRequest{

	private String TAG = "LocationRequest";

	/**
	 * When this flag is true, the listener overwrites each received location with simulated
	 * coordinates.
	 */
	private boolean isDebug = false;

	private Context context;

	private LocationManagerProxy mAMapLocationManager;
	
	private MyLocationListenner myLocationListenner;

	// 单例
	private static LocationRequest instance;

	/**
	 * The context from the first caller is kept for the whole life of the singleton.
	 */
	private LocationRequest(Context context) {
		this.context = context;
		InitLocationClient(this.context);
	}

	public static LocationRequest getInstance() {
		return instance;
	}

	/**
	 * Later calls return the existing instance and ignore the context they pass in.
	 */
	public static LocationRequest getInstance(Context context) {

		if (instance == null) {
			synchronized (LocationRequest.class) {
				if (instance == null) {
					instance = new LocationRequest(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A new callback replaces the previous one, and the method returns this so calls can be
	 * chained.
	 */
	public LocationRequest bindLocationGetCallback(
			OnLocationGetCallBack onLocationGet) {
		this.onLocationGet = onLocationGet;
		return this;
	}

	public void start() {
		if (mAMapLocationManager == null) {
			mAMapLocationManager= LocationManagerProxy.getInstance(context);
		}
		// Updates are requested from the "lbs" provider with a minimum of 5000 ms and 10 m between
		// updates.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, myLocationListenner);
	}

	/**
	 * This counter for the debug coordinates goes up by three on every debug callback.
	 */
	int i;

	/**
	 * Returns null when there is no context. Otherwise it builds the style from an ImageView that
	 * shows the centre icon.
	 */
	public MyLocationStyle getLocationStyle(boolean isBuffer) {

		MyLocationStyle locationStyle = null;

		if (context == null) {
			return null;
		}
		ImageView view = new ImageView(context);
		view.setImageResource(R.drawable.map_mylocation_center_icon);

		locationStyle = new MyLocationStyle();
		locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));

		// With isBuffer set, the stroke is opaque blue 5 px wide and the fill has alpha 0xE0 (224
		// of 255). Without it, both colours have alpha 0 and the width is 0, so no accuracy circle
		// is drawn.
		locationStyle.strokeColor(isBuffer ? 0xFF0893FF : 0x000893FF);
		locationStyle.radiusFillColor(isBuffer ? 0xE00893FF : 0x000893FF);
		locationStyle.strokeWidth(isBuffer ? 5 : 0);

		return locationStyle;
	}

	public MyLocationListenner getMapLocationProxy() {
		return myLocationListenner;
	}

	public void stop() {

		// The callback is cleared first, so a fix that arrives during teardown reaches no
		// callback.
		onLocationGet = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(myLocationListenner);
			mAMapLocationManager.destory();
		}
		// The field is set to null so that the next start or startWithAddress obtains a new proxy.
		mAMapLocationManager = null;
	}

	/**
	 * This makes the same request as start, with the same provider, interval, distance and
	 * listener.
	 */
	public void startWithAddress() {
		if (mAMapLocationManager == null) {
			mAMapLocationManager= LocationManagerProxy.getInstance(context);
		}
		
		mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, myLocationListenner);

	}

	private void InitLocationClient(Context context) {
		if (mAMapLocationManager == null) {
			mAMapLocationManager= LocationManagerProxy.getInstance(context);
		}
		
		// One listener instance is created here and reused across every start/stop cycle of the
		// singleton.
		myLocationListenner = new MyLocationListenner();
	}

	private OnLocationGetCallBack onLocationGet;

	public OnLocationGetCallBack getOnLocationGet() {
		return onLocationGet;
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListenner implements AMapLocationListener,
			LocationSource {

		/**
		 * The field starts at the time the listener is created, so the first logged gap is
		 * measured from then.
		 */
		long lastCallTime = System.currentTimeMillis();

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			long currentTime = System.currentTimeMillis();
			
			Log.i(TAG, "onReceiveLocation call duration:"
					+ (currentTime - lastCallTime));
			lastCallTime = currentTime;

			// The map's source is notified before the debug block changes the location.
			if (location != null && onLocationChangedListener != null) {
				onLocationChangedListener.onLocationChanged(location);
			}

			// The debug coordinates overwrite the location passed in. i grows by 3 per call, e.g. the
			// longitude offset on call n is (3n−2)·0.00005.
			if (isDebug) {
				MCLog.d(TAG, "test data in use");
				// 调试用的模拟坐标
				location.setLongitude(116.396366 + ++i * 0.00005);
				location.setLatitude(40.008089 + ++i * 0.00005);
				location.setAltitude(++i * 0.02 + 0.02);
			
				location.setSpeed(0.2f);
				location.setAccuracy(1);
			}

			// A non-null fix is reported as (true, location) and a null fix as (false, null).
			// Nothing is reported when no callback is bound.
			if (location != null && onLocationGet != null) {
				onLocationGet.onLocationGet(true, location);
			} else if (onLocationGet != null) {
				onLocationGet.onLocationGet(false, null);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		private OnLocationChangedListener onLocationChangedListener;

		@Override
		public void activate(OnLocationChangedListener onLocationChangedListener) {
			// This stores the map's listener so that onLocationChanged(AMapLocation) can feed
			// fixes to it.
			this.onLocationChangedListener = onLocationChangedListener;
		}

		@Override
		public void deactivate() {

		}

	}

	/**
	 * Implemented by the caller of bindLocationGetCallback to receive each location result.
	 */
	public interface OnLocationGetCallBack {
		void onLocationGet(boolean isGetSucess, AMapLocation location);
	}
}
