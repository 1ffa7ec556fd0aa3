/*
 * Tests the exercise mode screen, opened from the dashboard's mode row, and the per-user settings
 * it stores. Distance and time modes show a wheel in a bottom dialog whose items carry tags that
 * compare each choice with the stored last and best values. Confirming stores the mode number (1
 * normal, 2 time, 3 distance) and the chosen value, then finishes, and the dashboard label shows
 * the choice once home resumes.
 */
package com.belrevex.lepaoplus.home;

import static com.belrevex.lepaoplus.home.HomeFixture.openHome;
import static com.belrevex.lepaoplus.home.HomeFixture.visitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.exercise.ExerciseModeActivity;
import com.belrevex.lepaoplus.module.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ExerciseModeActivityTest {

	@Test
	public void aDistanceChosenOnTheWheelIsStoredForTheUserAndLabelsTheDashboard() {
		visitor();
		// The last and best distances are stored in metres as strings; they decide which wheel
		// items are tagged.
		MCSharePreference.put(0, "lastDistance", "3000");
		MCSharePreference.put(0, "maxDistance", "4000");
		ActivityController<HomeActivity> home = openHome();
		home.get().findViewById(R.id.sport_mode_layout).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ExerciseModeActivity mode = Robolectric.buildActivity(ExerciseModeActivity.class, intent).setup().get();

		mode.findViewById(R.id.distance_layout).performClick();
		assertEquals(View.VISIBLE, mode.findViewById(R.id.bottom_dialog).getVisibility());
		assertEquals("选择距离(公里)", ((TextView) mode.findViewById(R.id.title)).getText().toString());
		WheelView wheel = wheel(mode);
		// Items step by 0.5 km, so index i is (i + 1) × 0.5 km: index 0 is 0.5 km and index 99 is
		// 50.0 km.
		assertEquals(100, wheel.getViewAdapter().getItemsCount());
		assertEquals("0.5", item(wheel, 0, R.id.center_text));
		assertEquals("50.0", item(wheel, 99, R.id.center_text));
		assertEquals("", item(wheel, 3, R.id.left_tag)); // 2 km: below the last run
		// Index 6 is 3.5 km, above the last 3000 m, so it gets the last-run tag; index 8 is 4.5
		// km, above the best 4000 m, so it gets the record tag instead.
		assertEquals("破上次", item(wheel, 6, R.id.left_tag)); // 3.5 km
		assertEquals("破纪录", item(wheel, 8, R.id.left_tag)); // 4.5 km

		wheel.setCurrentItem(9);
		// On this screen the negative button confirms the wheel choice and closes it; index 9 is
		// stored as "5.0" with mode 3.
		mode.findViewById(R.id.negative).performClick();
		assertTrue(mode.isFinishing());
		assertEquals(3, MCSharePreference.getInt(0, "sportMode", 1));
		assertEquals("5.0", MCSharePreference.getString(0, "DistanceValue", null));

		// The dashboard label is only reread on resume, so home runs a full stop and restart
		// before its label is checked.
		home.pause().stop().restart().start().resume();
		assertEquals("距离模式（5.0公里）", ((TextView) home.get().findViewById(R.id.sport_mode)).getText().toString());
	}

	@Test
	public void theTimeWheelMarksMinutesBeyondTheLastAndBestRunsAndStoresTheChoice() {
		visitor();
		// Durations are stored in seconds: 1200 s is 20 minutes and 1800 s is 30 minutes.
		MCSharePreference.put(0, "lastDuration", "1200");
		MCSharePreference.put(0, "maxDuration", "1800");
		ExerciseModeActivity mode = Robolectric.buildActivity(ExerciseModeActivity.class).setup().get();

		mode.findViewById(R.id.timing_layout).performClick();
		WheelView wheel = wheel(mode);
		// Items step by 5 minutes, so index i is (i + 1) × 5 minutes, from 5 to 300.
		assertEquals(60, wheel.getViewAdapter().getItemsCount());
		assertEquals("5", item(wheel, 0, R.id.center_text));
		assertEquals("300", item(wheel, 59, R.id.center_text));
		// Index 3 is 20 minutes, equal to the last run, so it has no tag; a tag needs a strictly
		// longer time, as index 4 (25 min) and index 6 (35 min, above 30) show.
		assertEquals("", item(wheel, 3, R.id.left_tag)); // 20 min: as long as the last run
		assertEquals("破上次", item(wheel, 4, R.id.left_tag)); // 25 min
		assertEquals("破纪录", item(wheel, 6, R.id.left_tag)); // 35 min

		wheel.setCurrentItem(5);
		mode.findViewById(R.id.negative).performClick();
		// Index 5 is 30 minutes, stored as the string "30" with mode 2.
		assertEquals(2, MCSharePreference.getInt(0, "sportMode", 1));
		assertEquals("30", MCSharePreference.getString(0, "DurationValue", null));
	}

	@Test
	public void normalModeIsStoredWithOneTap() {
		visitor();
		MCSharePreference.put(0, "sportMode", 3);
		ExerciseModeActivity mode = Robolectric.buildActivity(ExerciseModeActivity.class).setup().get();

		mode.findViewById(R.id.normal_layout).performClick();
		assertTrue(mode.isFinishing());
		// The default passed here is 3, the prior value, so reading 1 proves the tap wrote the
		// normal mode.
		assertEquals(1, MCSharePreference.getInt(0, "sportMode", 3));
	}

	private static WheelView wheel(ExerciseModeActivity mode) {
		// The wheel is the first child of the dialog's message layout, not a view with its own id.
		return (WheelView) ((ViewGroup) mode.findViewById(R.id.msg_layout)).getChildAt(0);
	}

	private static String item(WheelView wheel, int index, int tagId) {
		// Builds the item view through the adapter with no view to recycle, so items off screen
		// can be checked too.
		View item = wheel.getViewAdapter().getItem(index, null, wheel);
		return ((TextView) item.findViewById(tagId)).getText().toString();
	}
}
