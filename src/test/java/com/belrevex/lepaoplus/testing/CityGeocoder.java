/*
 * Replaces Geocoder in tests that name it, so reverse geocoding works offline and always answers
 * with the city in CITY at the coordinates asked for.
 */
package com.belrevex.lepaoplus.testing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for tests: every place lies in the city that {@link #CITY} names (a city that
 * the backend stand-in has weather for).
 * Use with {@code @Config(shadows = CityGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

	public static final String CITY = "北京";

	@Implementation
	protected static boolean isPresent() {
		// Reports a geocoder as present, so code that checks first goes on to getFromLocation.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Exactly one address comes back whatever maxResults is, echoing the coordinates.
		Address address = new Address(Locale.CHINA);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setLocality(CITY);
		address.setPostalCode("100000");
		List<Address> addresses = new ArrayList<Address>();
		addresses.add(address);
		return addresses;
	}
}
