/*
 * Drives a recorded run under Robolectric. The constructor signs in a visitor, turns the GPS
 * provider on and brings the voice engine to a ready state. open() and start() then launch
 * ExerciseActivity and complete its countdown, and fix() and tick() feed locations and let the
 * real timer advance. All of these share the application, the location shadow, the latitude
 * carried from one fix() to the next and the activity controller that close() tears down. The
 * order is the constructor, start() (or open() alone), any mix of fix() and tick(), then close().
 */
package com.belrevex.lepaoplus.run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.exercise.CountdownActivity;
import com.belrevex.lepaoplus.module.exercise.ExerciseActivity;
import com.belrevex.lepaoplus.util.TtsUtil;

/**
 * A visitor of 60 kg with the voice engine ready, and a run started the way the dashboard starts
 * it: ExerciseActivity, its countdown, "start now". Fixes go to the device's GPS provider; the run's
 * one-second timer is real, so {@link #tick()} waits for it.
 */
class RunFixture {
	/** One thousandth of a degree of latitude on the stand-in's sphere, in metres. */
	static final double M_PER_MILLIDEGREE = 6371008.8 * Math.PI / 180 / 1000;
	static final double LAT0 = 30.27, LON0 = 120.15;

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the application's LocationManager, the service the run registers with, so a
	 * location passed to simulateLocation reaches the run's listeners.
	 */
	final ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
	final ExerciseMediator sports = (ExerciseMediator) MediatorManager.getInstance(app).get("SportMediator");
	ShadowTextToSpeech voice;
	ActivityController<ExerciseActivity> run;
	ExerciseActivity activity;
	/**
	 * Starts at zero and grows by 6 s per call of fix(), so the first location is stamped at 6 s
	 * of elapsed time and later ones stay strictly ordered.
	 */
	private long fixNanos;
	double lat = LAT0;

	RunFixture() {
		UserMediator users = (UserMediator) MediatorManager.getInstance(app).get("UserMediator");
		users.loginVisitor();
		// Saves the visitor's body data; the 60 is the 60 kg the class comment names.
		users.visitorSaveData(1, 0L, 60, 170, 0);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Creating the TtsUtil singleton builds its TextToSpeech. Idling lets any setup it posted
		// run, and only after that is its engine the last instance the shadow records.
		TtsUtil.getInstance();
		idle();
		voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The init listener is called here directly with SUCCESS, so the engine counts as ready
		// before the run speaks.
		voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** ExerciseActivity as the dashboard starts it; returns the countdown it asked for. */
	ShadowActivity.IntentForResult open() {
		run = Robolectric.buildActivity(ExerciseActivity.class, new Intent(app, ExerciseActivity.class)).setup();
		activity = run.get();
		// setup() has already run the activity to resumed, and by then it has asked for the
		// countdown for a result; this takes that request off the activity's list.
		ShadowActivity.IntentForResult countdown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CountdownActivity.class.getName(), countdown.intent.getComponent().getClassName());
		shadowOf(app).getNextStartedActivity(); // the same start, in the list of all starts
		return countdown;
	}

	/** Opens the run and presses "start now" on its countdown; returns the run being recorded. */
	Exercise start() {
		ShadowActivity.IntentForResult countdown = open();
		// The countdown is built from the very intent the run sent, so it sees the same extras.
		Activity cd = Robolectric.buildActivity(CountdownActivity.class, countdown.intent).setup().get();
		cd.findViewById(R.id.start_now).performClick();
		// Hands the countdown's own result code back to ExerciseActivity; receiveResult finds the
		// pending request through this intent.
		shadowOf(activity).receiveResult(countdown.intent, shadowOf(cd).getResultCode(), null);
		// The run now being recorded is the one the mediator holds, read after the result has been
		// handled.
		return sports.getExercise();
	}

	/** A fix moved {@code metresNorth} from the last one, 6 s later, 5 m accurate. */
	void fix(double metresNorth, float speed) {
		// Metres become degrees: dividing by M_PER_MILLIDEGREE gives millidegrees, and dividing
		// again by 1000 gives degrees, so 111.19 m north moves lat by 0.001 degree. The latitude
		// accumulates, so each distance is measured from the previous position.
		lat += metresNorth / M_PER_MILLIDEGREE / 1000;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(LON0);
		l.setAltitude(20);
		l.setAccuracy(5);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		// Advanced before use, so the nth call carries 6n s of elapsed time, however much wall
		// time has passed.
		fixNanos += 6_000_000_000L;
		l.setElapsedRealtimeNanos(fixNanos);
		gps.simulateLocation(l);
		// Runs the listener callbacks the simulated location posted to the main looper, so the run
		// has taken the point when fix() returns.
		idle();
	}

	/** Lets the run's one-second timer tick once and its screen update. */
	void tick() {
		// 1.1 s gives a margin over the timer's 1 s period, so at least one tick has fired before
		// idle() runs what it posted.
		sleep(1100);
		idle();
	}

	String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	void close() {
		// Only a run built by open() is torn down; pause, stop, destroy is the lifecycle order the
		// controller steps through.
		if (run != null) {
			run.pause().stop().destroy();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wraps the interrupt so that fix() and tick() need not declare a checked exception.
			throw new IllegalStateException(e);
		}
	}
}
