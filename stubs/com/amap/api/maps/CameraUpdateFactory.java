// Stand-in for AMap's map SDK (com.amap.api.maps): builds the camera moves the app makes.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, Float.valueOf(zoom));
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, Float.valueOf(zoom));
	}
}
