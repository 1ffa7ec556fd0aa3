/*
 * Checks three display rules behind the Home screen. First, the sport-mode label and its top icon,
 * which ExerciseFragment binds from stored preferences. Second, the 1 to 4 GPS strength that
 * GpsUtil derives from the satellites a shadowed LocationManager reports. Third, the compass
 * sector text CompassUtil returns for a heading. The mode test writes preferences and then calls
 * bindData by hand so the label is rebuilt from the new values.
 */
package com.belrevex.lepaoplus.home;

import static com.belrevex.lepaoplus.home.HomeFixture.openHome;
import static com.belrevex.lepaoplus.home.HomeFixture.visitor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.module.exercise.ExerciseFragment;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.CompassUtil;
import com.belrevex.lepaoplus.util.GpsUtil;
import com.belrevex.lepaoplus.testing.GpsLocationManager;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Test
	public void theModeLabelAndIconFollowTheStoredModeAndValue() {
		// A visitor is user 0, which is why every preference below is written under id 0.
		visitor();
		HomeActivity home = openHome().get();
		ExerciseFragment dashboard = (ExerciseFragment) home.getSupportFragmentManager().findFragmentByTag("ExerciseFragment");
		TextView label = (TextView) home.findViewById(R.id.sport_mode);

		assertEquals("普通模式", label.getText().toString());
		assertEquals(R.drawable.icon_sport_mode_normal, topIcon(label));

		// Mode 2 with no DurationValue stored shows 5 minutes; storing "45" then changes the label
		// to 45.
		MCSharePreference.put(0, "sportMode", 2);
		dashboard.bindData();
		assertEquals("计时模式（5分钟）", label.getText().toString());
		MCSharePreference.put(0, "DurationValue", "45");
		dashboard.bindData();
		assertEquals("计时模式（45分钟）", label.getText().toString());
		assertEquals(R.drawable.icon_sport_mode_timing, topIcon(label));

		MCSharePreference.put(0, "sportMode", 3);
		MCSharePreference.put(0, "DistanceValue", "12.5");
		dashboard.bindData();
		assertEquals("距离模式（12.5公里）", label.getText().toString());
		assertEquals(R.drawable.icon_sport_mode_distance, topIcon(label));

		// 9 matches none of the modes the label knows, so the text is left empty.
		MCSharePreference.put(0, "sportMode", 9);
		dashboard.bindData();
		assertEquals("", label.getText().toString());
	}

	@Test
	public void gpsStrengthFollowsTheSatelliteCountAndTheirMeanSignal() {
		LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The cast holds only when GpsLocationManager is the shadow bound to LocationManager in
		// this setup.
		GpsLocationManager gps = (GpsLocationManager) Shadow.extract(locationManager);

		gps.seeSatellites();
		assertEquals(1, GpsUtil.getGpsStrength(locationManager)); // none in view
		gps.seeSatellites(40, 40, 40);
		assertEquals(2, GpsUtil.getGpsStrength(locationManager)); // under 4 is weak whatever the signal
		// These cases sit on either side of a mean-signal edge: with 4 satellites, a mean of 19
		// gives weak (2) and a mean of 20 gives medium (3).
		gps.seeSatellites(19, 19, 19, 19);
		assertEquals(2, GpsUtil.getGpsStrength(locationManager));
		gps.seeSatellites(20, 20, 20, 20);
		assertEquals(3, GpsUtil.getGpsStrength(locationManager));
		gps.seeSatellites(30, 30, 30, 30, 30, 30);
		assertEquals(4, GpsUtil.getGpsStrength(locationManager));
		gps.seeSatellites(9, 9, 9, 9, 9, 9, 9);
		assertEquals(2, GpsUtil.getGpsStrength(locationManager)); // 7 and more: lower thresholds
		// With 8 satellites, a mean of 15 already gives 3, and with 7 satellites a mean of 20
		// gives 4. Both are below the means needed with 4 to 6 satellites.
		gps.seeSatellites(15, 15, 15, 15, 15, 15, 15, 15);
		assertEquals(3, GpsUtil.getGpsStrength(locationManager));
		gps.seeSatellites(20, 20, 20, 20, 20, 20, 20);
		assertEquals(4, GpsUtil.getGpsStrength(locationManager));
	}

	@Test
	public void theDirectionTextNamesTheSectorOfTheHeading() {
		// The two arrays pair up by index. 22.5 lies on the edge between north and northeast and
		// must still give north.
		String[] expected = { "北", "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		float[] headings = { 0, 22.5f, 45, 67.5f, 135, 180, 225, 270, 315 };
		for (int i = 0; i < headings.length; i++) {
			// DirectionListener hands on the azimuth negated, as a compass dial turns
			float target = CompassUtil.normalizeDegree(-headings[i]);
			assertEquals("heading " + headings[i], expected[i], CompassUtil.getDirection(target));
		}
	}

	private static int topIcon(TextView label) {
		// Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
		// bottom. The shadow reports the resource id the drawable was created from, so the test
		// compares ids rather than images.
		return shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
