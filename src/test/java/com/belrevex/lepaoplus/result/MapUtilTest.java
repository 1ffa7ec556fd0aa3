/*
 * Tests MapUtil's camera and track drawing on runs built by track. track lays points along one
 * latitude, each a given number of metres east of a fixed point from ResultRuns, with a speed and
 * an optional pause flag. getCenterLatLngtPoint and getGDZoomLevel are checked on spans that fall
 * between zoom scales. addGDColorfulRouteOverlay is checked by reading back the polylines it adds
 * to an AMap. A single-point run gives no centre, zoom 0 and no overlay.
 */
package com.belrevex.lepaoplus.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.module.exercise.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules under the result maps: camera for a track, and the track's colours by speed. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

	/**
	 * ResultRuns.LNG_PER_M turns an east offset in metres into degrees of longitude, so each
	 * offset gives an exact expected longitude.
	 */
	private static Exercise track(double metres, double[]... points) {
		Exercise run = new Exercise();
		List<ExerciseItem> items = new ArrayList<ExerciseItem>();
		for (double[] p : points) {
			// p = {east offset in metres, speed in km/h, paused}
			ExerciseItem item = new ExerciseItem();
			item.setLatitude(ResultRuns.LAT);
			item.setLongitude(ResultRuns.LNG + p[0] * ResultRuns.LNG_PER_M);
			item.setSpeed(p[1]);
			// The third value is optional; without it the point counts as not paused.
			item.setIsPaused(p.length > 2 ? (int) p[2] : 0);
			items.add(item);
		}
		run.setExerciseItems(items);
		// The distance run is set apart from the points, so a test can make it longer or shorter
		// than the straight line between them.
		run.setDistance(metres);
		return run;
	}

	@Test
	public void cameraCentresOnStartAndEndAndZoomsToTheLongerOfRunAndStraightLine() {
		Exercise fiveKm = track(5000, new double[] { 0, 10 }, new double[] { 800, 10 });
		// The centre is the midpoint of the first and last points: offsets 0 and 800 give 400 m
		// east.
		LatLng centre = MapUtil.getCenterLatLngtPoint(fiveKm);
		assertEquals(ResultRuns.LAT, centre.latitude, 1e-9);
		assertEquals(ResultRuns.LNG + 400 * ResultRuns.LNG_PER_M, centre.longitude, 1e-9);
		// 5000 m x 0.09 = 450, between the scales of zoom 15 (500) and 16 (200)
		assertEquals(15f, MapUtil.getGDZoomLevel(fiveKm, 0.09f), 0);
		// 5000 m x 0.3 = 1500, between zoom 13 (2000) and 14 (1000)
		assertEquals(13f, MapUtil.getGDZoomLevel(fiveKm, 0.3f), 0);

		// the straight line (about 20 km) counts when it is longer than the distance run
		Exercise straight = track(100, new double[] { 0, 10 }, new double[] { 20000, 10 });
		// The 20000 m line, not the 100 m run, sets the zoom: 20000 x 0.3 = 6000 lands at level
		// 11.
		assertEquals(11f, MapUtil.getGDZoomLevel(straight, 0.3f), 0);

		// a short run is shown close up, at the top level
		Exercise short100m = track(100, new double[] { 0, 10 }, new double[] { 100, 10 });
		// 100 m x 0.3 = 30 is below every scale, so the zoom stays at its highest level.
		assertEquals(18f, MapUtil.getGDZoomLevel(short100m, 0.3f), 0);

		Exercise onePoint = track(0, new double[] { 0, 10 });
		assertNull(MapUtil.getCenterLatLngtPoint(onePoint));
		// A single point has no span, so there is no centre and the zoom is 0.
		assertEquals(0f, MapUtil.getGDZoomLevel(onePoint, 0.3f), 0);
	}

	@Test
	public void trackIsRedAtOrBelowLowGreenAtOrAboveHighYellowBetweenAndWhiteDottedAfterAPause() {
		Exercise run = track(60,
				new double[] { 0, 2 }, new double[] { 10, 2 }, new double[] { 20, 6 }, new double[] { 30, 10 },
				new double[] { 40, 10 }, new double[] { 50, 5, 1 }, new double[] { 60, 5 });
		// A real MapView's map collects the overlays, so the test can read back what was drawn.
		AMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();

		// Thresholds of 4 and 8 km/h: a segment at or below 4 is red, one at or above 8 is green,
		// and anything between is yellow.
		assertTrue(MapUtil.addGDColorfulRouteOverlay(run, map, 4, 8));

		List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
		for (Object overlay : map.getOverlays()) {
			// Overlays other than polylines, and polylines with a single point, are left out, so
			// only drawn segments are compared.
			if (overlay instanceof PolylineOptions && ((PolylineOptions) overlay).getPoints().size() > 1) {
				lines.add((PolylineOptions) overlay);
			}
		}
		// segment speed = mean of its two ends: 2, 4 red; 8, 10 green; 7.5 yellow; from a paused point white
		int[][] expected = { { Color.RED, 0, 2 }, { Color.GREEN, 2, 4 }, { Color.YELLOW, 4, 5 }, { Color.WHITE, 5, 6 } };
		assertEquals(expected.length, lines.size());
		for (int i = 0; i < expected.length; i++) {
			PolylineOptions line = lines.get(i);
			// Only the RGB bits are compared, so the alpha of a line's colour does not matter.
			assertEquals(expected[i][0] & 0xFFFFFF, line.getColor() & 0xFFFFFF);
			List<ExerciseItem> items = run.getExerciseItems();
			// each line runs unbroken from the last point of the one before
			assertEquals(items.get(expected[i][1]).getLongitude(), line.getPoints().get(0).longitude, 1e-12);
			assertEquals(items.get(expected[i][2]).getLongitude(),
					line.getPoints().get(line.getPoints().size() - 1).longitude, 1e-12);
			assertEquals(expected[i][0] == Color.WHITE, line.isDottedLine());
		}

		// A one-point track draws nothing and returns false.
		assertFalse(MapUtil.addGDColorfulRouteOverlay(track(0, new double[] { 0, 5 }), map, 4, 8));
	}
}
