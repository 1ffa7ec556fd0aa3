/*
 * Checks the arithmetic of Exercise directly, without any screen. point() places each ExerciseItem
 * a set distance north of the last one and sets the run's duration first. The tests then read the
 * totals, the per-kilometre ExercisePace list and the sport mediator's goal check. The run and the
 * latitude are instance fields, so each test starts from a new Exercise at latitude 30, and its
 * points accumulate in call order.
 */
package com.belrevex.lepaoplus.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePace;

/** The rules a run rests on: what a new point does to the totals, the kilometre splits, the goal. */
@RunWith(RobolectricTestRunner.class)
public class RunRulesTest {
	private static final double M = RunFixture.M_PER_MILLIDEGREE; // metres in 0.001 degree of latitude
	private final Exercise run = Exercise.newInstance(0);
	private double lat = 30;

	/** A point {@code metres} north of the last one, reached {@code atMillis} into the run. */
	private boolean point(double metres, long atMillis, int paused) {
		// Same conversion as RunFixture.fix: 100 m adds about 0.000899 degree.
		lat += metres / M / 1000;
		// The duration is set before the point is added, so the run measures the segment to this
		// point against atMillis.
		run.setDuration(atMillis);
		// Only the second argument changes between points; the sixth is the paused flag passed in,
		// 1 inside a pause.
		ExerciseItem item = new ExerciseItem(120, lat, 20, 0, 9, paused, 0);
		// The 60 shows up as the leading factor of the calorie values the tests expect; the return
		// value tells whether the point was kept.
		return run.addNewLocation(item, 60);
	}

	@Test
	public void aNewPointAddsItsDistanceAndSetsSpeedPaceAndCalories() {
		point(0, 0, 0);
		point(200, 60000, 0);
		point(100, 90000, 0);

		assertEquals(300, run.getDistance(), 0.01);
		// 300 m over 90 s gives 300 / 90000 * 3600 = 12 km/h, and 1000 m at 12 km/h takes 300 s,
		// the pace checked next.
		double avgKmh = 300.0 / 90000 * 3600; // 12 km/h
		assertEquals(avgKmh, run.getAvgSpeed(), 1e-6);
		assertEquals(300, run.getAvgPace(), 1); // s per km
		// 60 * 0.025 h * 1.25 * 12 km/h = 22.5.
		assertEquals(60 * (90 / 3600.0) * 1.25 * avgKmh, run.getCalorie(), 1e-6);
		assertEquals(100.0 / 30000 * 3600, run.getCurrentSpeed(), 1e-6); // last segment: 12 km/h
		assertEquals(300, run.getCurrentPace(), 1);
		// The speed stored on the newest item equals the run's current speed.
		assertEquals(run.getCurrentSpeed(), run.getExerciseItems().get(2).getSpeed(), 1e-9);
	}

	@Test
	public void pointsNearZeroOrRepeatedAreRefusedAndAPausedStretchCountsNeitherWayNorTime() {
		point(0, 0, 0);
		assertFalse(point(0, 10000, 0)); // the same place again
		// A point whose first argument is 0.5 is refused too, so one point remains.
		assertFalse(run.addNewLocation(new ExerciseItem(0.5, 30, 0, 0, 9, 0, 0), 60));
		assertEquals(1, run.getExerciseItems().size());

		// The 100 m up to the point flagged 1 still counts, as the distance of 100 below shows.
		point(100, 30000, 1); // the pause starts here
		assertTrue(point(500, 90000, 0)); // walked while paused
		assertEquals(100, run.getDistance(), 0.01);
		// Once the pause has ended, distance adds again: 100 + 100 = 200.
		point(100, 120000, 0);
		assertEquals(200, run.getDistance(), 0.01);
		// calories run on the time outside the paused stretch: 120 s - 60 s
		assertEquals(60 * (60 / 3600.0) * 1.25 * run.getAvgSpeed(), run.getCalorie(), 1e-6);
	}

	@Test
	public void eachKilometreClosesASplitWithItsPaceAndChange() {
		point(0, 0, 0);
		for (int i = 1; i <= 10; i++) { // 1 km, 30 s every 100 m
			point(100, i * 30000L, 0);
		}
		// Closing the first kilometre, at 1000 m and 300 s, raises the speak flag. The test clears
		// the flag so the next kilometre shows whether it is raised again.
		assertTrue(run.isNeedSpeakWithDistanceMode);
		assertEquals(1, run.getExercisePaces().size());
		run.isNeedSpeakWithDistanceMode = false;
		for (int i = 1; i <= 9; i++) { // the next 900 m, 36 s every 100 m: no split yet
			// These points land from 336 s to 624 s and leave the run at 1900 m.
			point(100, 300000 + i * 36000L, 0);
		}
		assertFalse(run.isNeedSpeakWithDistanceMode);
		// The tenth 100 m continues the 36 s spacing and lands at 660 s, with 2000 m run.
		point(100, 660000, 0);

		assertEquals(2, run.getExercisePaces().size());
		ExercisePace first = run.getExercisePaces().get(0);
		ExercisePace second = run.getExercisePaces().get(1);
		// 300 s for the first 1000 m; its change is 0 because no split comes before it.
		assertEquals(300, first.getPace());
		assertEquals(0, first.getFluctuationPace());
		// 660 s - 300 s = 360 s for the second kilometre, 60 s slower than the first.
		assertEquals(360, second.getPace());
		assertEquals(60, second.getFluctuationPace());
		assertEquals(1000, first.getDistance(), 0.01);
		assertEquals(2000, second.getDistance(), 0.01);
		// A new split opens at the moment the second one closed.
		assertEquals(660000, run.getCurrentExercisePace().getStartTime());
	}

	@Test
	public void theGoalIsHitOnlyPastTheTimeOrDistanceOfItsMode() {
		// The same mediator that RunFixture reads the run from.
		ExerciseMediator sports = (ExerciseMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication())
				.get("SportMediator");
		// 3 h and 50 km would pass any goal, yet with no sportMode stored under 7 nothing is hit.
		run.setDuration(3 * 60 * 60 * 1000L);
		run.setDistance(50000);
		assertFalse(sports.checkGoalHit(7, run)); // free run: no goal

		// Settings are kept under the first argument, 7, the same value that checkGoalHit
		// receives; the values are stored as strings.
		MCSharePreference.put(7, "sportMode", 2);
		MCSharePreference.put(7, "DurationValue", "30");
		run.setDuration(30 * 60 * 1000L);
		// Exactly 30 min is not past the goal and one millisecond more is, so the comparison is
		// strict.
		assertFalse(sports.checkGoalHit(7, run));
		run.setDuration(30 * 60 * 1000L + 1);
		assertTrue(sports.checkGoalHit(7, run));

		MCSharePreference.put(7, "sportMode", 3);
		// The goal is given in kilometres and the run's distance in metres: 2.5 km is 2500 m, and
		// again it is hit only once exceeded.
		MCSharePreference.put(7, "DistanceValue", "2.5");
		run.setDistance(2500);
		assertFalse(sports.checkGoalHit(7, run));
		run.setDistance(2500.1);
		assertTrue(sports.checkGoalHit(7, run));
	}
}
