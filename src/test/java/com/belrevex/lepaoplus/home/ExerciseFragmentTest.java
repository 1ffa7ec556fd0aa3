/*
 * Tests the exercise dashboard in HomeActivity: run totals from stored runs, weather from the
 * first fix, the map camera following later fixes, a compass label from orientation events, and a
 * GPS strength icon from satellite reports. The start button shows a GPSDialog when the signal is
 * poor and otherwise starts ExerciseActivity straight away. Location fixes go through
 * Robolectric's LocationManager shadow, with the looper advanced so fixes are spaced further apart
 * than the app's request interval. The GpsLocationManager shadow, reached through gps(), feeds
 * satellite data and exposes the registered GPS status listeners.
 */
package com.belrevex.lepaoplus.home;

import static com.belrevex.lepaoplus.home.HomeFixture.logIn;
import static com.belrevex.lepaoplus.home.HomeFixture.openHome;
import static com.belrevex.lepaoplus.home.HomeFixture.run;
import static com.belrevex.lepaoplus.home.HomeFixture.visitor;
import static com.belrevex.lepaoplus.home.HomeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Application;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.module.exercise.ExerciseActivity;
import com.belrevex.lepaoplus.module.exercise.GPSDialog;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.testing.CityGeocoder;
import com.belrevex.lepaoplus.testing.GpsLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class ExerciseFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A single LocationManager instance is shared, so fixes and satellite reports reach the same
	 * shadow the app listens on.
	 */
	private final LocationManager locationManager = app.getSystemService(LocationManager.class);

	@After
	public void tearDown() {
		// Stops the backend started by the fixture so each test gets a fresh one.
		Backend.stop();
	}

	@Test
	public void theDashboardShowsTotalsWeatherMapCompassAndGpsStrength() throws Exception {
		int userId = logIn("dashboard@example.com");
		// Two runs of 3000 m with 200 and 2500 m with 150 give a count of 2, a mileage of 5500 m
		// shown as "5.50" km, and 350 for calories.
		run(userId, 3000, 200);
		run(userId, 2500, 150);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// The orientation sensor must be registered before home opens, or the dashboard finds no
		// sensor to listen to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		final HomeActivity home = openHome().get();

		assertEquals("2", text(home, R.id.count_value));
		assertEquals("5.50", text(home, R.id.mileage_value));
		assertEquals("350", text(home, R.id.calorie_value));
		assertEquals("普通模式", text(home, R.id.sport_mode));

		// the first fix gives the city, the backend its weather
		fix(39.90, 116.40);
		waitFor(() -> text(home, R.id.weather).matches("\\S+\\d+°~\\d+°"));
		AMap map = ((MapView) home.findViewById(R.id.fragment_exercise_map)).getMap();
		// After the first fix, each later fix moves the map camera onto it at zoom 18.
		fix(39.91, 116.41);
		assertEquals(39.91, map.getCameraTarget().latitude, 1e-9);
		fix(39.93, 116.42);
		assertEquals(116.42, map.getCameraTarget().longitude, 1e-9);
		assertEquals(18, map.getCameraZoom(), 0);

		// 135 degrees lies midway between east and south, so the direction label is the combined
		// one.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 135, 0, 0 })
						.setTimestamp(1).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("东南", text(home, R.id.direction));

		// Five satellites at signal 35 are expected to give the strong icon; the looper is idled
		// so the status callback reaches the view.
		gps().seeSatellites(35, 35, 35, 35, 35);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView gpsView = (ImageView) home.findViewById(R.id.gps_status);
		assertEquals(R.drawable.gps_strong, shadowOf(gpsView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aWeatherReplyWhileAwayStartsNoFixesUntilTheDashboardIsBack() throws Exception {
		logIn("away@example.com");
		ActivityController<HomeActivity> controller = openHome();
		HomeActivity home = controller.get();
		fix(39.90, 116.40); // the city: the weather is asked for
		// Pausing right after the first fix means the weather reply arrives while the dashboard is
		// away; it must not start fixes, so the next fix leaves the camera unset.
		controller.pause();
		waitFor(() -> text(home, R.id.weather).matches("\\S+\\d+°~\\d+°"));
		AMap map = ((MapView) home.findViewById(R.id.fragment_exercise_map)).getMap();
		fix(39.91, 116.41);
		assertNull(map.getCameraTarget());

		// After resume, fixes move the camera again.
		controller.resume();
		fix(39.92, 116.42);
		assertEquals(39.92, map.getCameraTarget().latitude, 1e-9);
	}

	@Test
	public void leavingTheDashboardAndComingBackLeavesOneGpsListener() {
		visitor();
		ListView drawer = (ListView) openHome().get().findViewById(R.id.drawer_list);
		// Switching to history and back must remove the dashboard's GPS status listener before
		// adding it again; otherwise two would be registered.
		shadowOf(drawer).performItemClick(1); // history
		shadowOf(drawer).performItemClick(0); // the dashboard again
		assertEquals(1, gps().getGpsStatusListeners().size());
	}

	@Test
	public void withoutSignalStartWarnsAndTheRightButtonStartsTheRunAnyway() {
		visitor();
		HomeActivity home = openHome().get();

		home.findViewById(R.id.btn_start).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no satellites reported, start shows the warning dialog and starts nothing.
		assertTrue(dialog instanceof GPSDialog && dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The right button closes the dialog and starts the run despite the weak signal.
		dialog.findViewById(R.id.right).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(ExerciseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAGoodSignalStartOpensTheRunAtOnce() {
		visitor();
		HomeActivity home = openHome().get();
		// Four satellites at 25 count as a good signal, so no warning dialog appears.
		gps().seeSatellites(25, 25, 25, 25);
		shadowOf(Looper.getMainLooper()).idle();

		home.findViewById(R.id.btn_start).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof GPSDialog);
		assertEquals(ExerciseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private GpsLocationManager gps() {
		return (GpsLocationManager) Shadow.extract(locationManager);
	}

	/** A GPS fix, 6 s after the one before (the app asks for one every 5 s at most). */
	private void fix(double latitude, double longitude) {
		// Advances the clock first so this fix falls after the app's minimum interval; idling
		// after the fix lets the callbacks posted to the main thread run before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
