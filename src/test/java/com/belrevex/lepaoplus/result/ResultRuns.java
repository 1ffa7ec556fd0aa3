/*
 * Builds test runs, stored-run lookups and photo files the way the app makes them, and supplies
 * polling and view-search helpers for the result tests. savedRun moves every fix east along one
 * latitude, so distances reduce to sums of metres through LNG_PER_M. It both saves the run and
 * sets it as the mediator's current exercise.
 */
package com.belrevex.lepaoplus.result;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Runs and pictures for the result-area tests, made the way the app makes them. */
final class ResultRuns {

	static final double LAT = 39.9;
	static final double LNG = 116.3;
	/** Degrees of longitude per metre at LAT. */
	static final double LNG_PER_M = 1 / 85300.0;

	private ResultRuns() {
	}

	/**
	 * A run recorded as the run screen records it: one fix every 10 s moving east by the given
	 * metres, then saved and handed to the next screens (ExerciseActivity.finishSport).
	 */
	static Exercise savedRun(ExerciseMediator mediator, int userId, double... stepsInMetres) {
		Exercise run = Exercise.newInstance(userId);
		double lng = LNG;
		// The loop runs one past the step count: the first fix sits at LNG and each later fix
		// moves by the previous step, so 120 steps give 121 fixes and a final duration of
		// 1,200,000 ms.
		for (int i = 0; i <= stepsInMetres.length; i++) {
			if (i > 0) {
				lng += stepsInMetres[i - 1] * LNG_PER_M;
			}
			ExerciseItem item = new ExerciseItem();
			item.setLatitude(LAT);
			item.setLongitude(lng);
			item.setAltitude(50 + i);
			item.setSpeed(10);
			// The duration advances by 10 s per fix before that fix is added.
			run.setDuration(i * 10000L);
			run.addNewLocation(item, 60);
		}
		run.setWeatherType(Constant.WEATHER_SUNNY);
		run.setTemperature("18℃");
		// Altitude rises 1 m per fix; the up and down totals are computed from the items and
		// copied onto the run before saving.
		run.setAltitudeUp(run.getTotalAltitudeUp());
		run.setAltitudeDown(run.getTotalAltitudeDown());
		mediator.saveExercise(run);
		mediator.setExercise(run);
		return run;
	}

	/** The user's newest run as stored on the phone, with its items, paces and photos. */
	static Exercise stored(ExerciseMediator mediator, int userId) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Calendar months start at 0, hence the +1; get(0) throws when the list for this month is
		// empty.
		return mediator.getLocalPersonalSports(userId, now.get(java.util.Calendar.YEAR),
				now.get(java.util.Calendar.MONTH) + 1, 0, 1).get(0);
	}

	/** n steps of the same length. */
	static double[] steps(int n, double metres) {
		double[] steps = new double[n];
		java.util.Arrays.fill(steps, metres);
		return steps;
	}

	/** A small one-colour PNG file, as a photo in the album. */
	static File picture(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		// 60×40 pixels filled with one colour; PNG is lossless, so the quality of 100 has no
		// effect.
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds (background work included), or fails. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Each pass idles the main looper before testing the condition, so work posted from
		// background threads gets run; the 20 ms sleep gives those threads time, and after 15 s
		// the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The text view under root that shows exactly this text, or null. */
	static TextView findText(View root, String text) {
		// Searches depth-first in child order and returns the first exact text match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
