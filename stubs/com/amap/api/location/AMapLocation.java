// Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves in this form:
// a fix from Android's location service with the city that android.location.Geocoder names for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city;
	private String cityCode;

	public AMapLocation(Location location) {
		super(location);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** The postal code that the geocoder gives for the place, if any. */
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
