/*
 * Verifies that the LocationRequest singleton passes a fix from the platform LocationManager to
 * its bound callback as an AMapLocation, with the city filled in through the CityGeocoder shadow.
 * It also verifies that stop() cuts off later deliveries. The order matters: bind the callback,
 * call startWithAddress, then simulate the fix and idle the main looper so the posted delivery
 * runs.
 */
package com.belrevex.lepaoplus.module.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.amap.api.location.AMapLocation;
import com.belrevex.lepaoplus.testing.CityGeocoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class LocationRequestTest {

	@Test
	public void aFixOfTheLocationServiceReachesTheBoundCallbackWithItsCity() {
		Application app = RuntimeEnvironment.getApplication();
		final List<AMapLocation> got = new ArrayList<AMapLocation>();
		// The stop() call below goes through the no-argument getInstance(), so the test relies on
		// that call returning the instance set up here.
		LocationRequest.getInstance(app).bindLocationGetCallback(new LocationRequest.OnLocationGetCallBack() {
			@Override
			public void onLocationGet(boolean isGetSucess, AMapLocation location) {
				// Asserting inside the callback makes a failed delivery throw on the main looper
				// while idle() runs.
				assertTrue(isGetSucess);
				got.add(location);
			}
		}).startWithAddress();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, got.size());
		assertEquals(30.27, got.get(0).getLatitude(), 1e-9);
		// The city comes from the CityGeocoder shadow, so its constant is the expected value.
		assertEquals(CityGeocoder.CITY, got.get(0).getCity());

		LocationRequest.getInstance().stop();
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The count is still 1: after stop() the same fix reaches no callback.
		assertEquals(1, got.size());
	}
}
