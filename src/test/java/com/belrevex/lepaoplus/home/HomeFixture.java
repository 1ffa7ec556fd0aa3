/*
 * Static helpers that put the app into a known state for the Home tests: they choose the user
 * (visitor or a newly registered account), store runs on the device through the exercise mediator,
 * open HomeActivity, and poll the main looper for dialogs or conditions. Both mediators are looked
 * up again from the application's MediatorManager on every call, so they always belong to the
 * application Robolectric created for the current test. Call logIn before run() when a run should
 * belong to a real account, because logIn starts the Backend and returns the id that run()
 * expects.
 */
package com.belrevex.lepaoplus.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.testing.Backend;

/** Users, runs and Home as the tests of this area set them up. */
final class HomeFixture {

	private HomeFixture() {
	}

	static UserMediator users() {
		// The mediator is looked up by the string key "UserMediator", and the cast assumes that
		// key holds a UserMediator.
		return (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication()).get("UserMediator");
	}

	static ExerciseMediator exercises() {
		// The key is "SportMediator", yet the result is cast to ExerciseMediator.
		return (ExerciseMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication()).get("SportMediator");
	}

	/** Uses the app as a visitor (user 0). */
	static void visitor() {
		users().loginVisitor();
	}

	/** An account registered and logged in on the backend stand-in; returns its user id. */
	static int logIn(String email) throws MCException {
		// The Backend must be running before register is called, because register talks to it.
		Backend.start();
		users().register(email, "secret1");
		// The id is read from the MainApplication singleton after registering, so this returns
		// whatever value register left there.
		return MainApplication.Instance().userId;
	}

	/** A run stored on this device (not uploaded yet). */
	static Exercise run(int userId, double metres, double calories) {
		Exercise exercise = Exercise.newInstance(userId);
		exercise.setDistance(metres);
		exercise.setCalorie(calories);
		// The duration is fixed at 20 minutes: 20 × 60 × 1000 = 1,200,000 ms.
		exercise.setDuration(20 * 60 * 1000L);
		// The run is only saved through the mediator; nothing in this method uploads it.
		exercises().saveExercise(exercise);
		return exercise;
	}

	static ActivityController<HomeActivity> openHome() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// setup() creates, starts and resumes the activity. Idling the main looper afterwards runs
		// the messages posted during those callbacks, so the views are bound before a test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The shown MCDialog whose message is this text, or null. */
	static Dialog dialogSaying(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			// ShadowDialog keeps every dialog ever shown, so isShowing drops the ones already
			// dismissed. A dialog whose layout has no R.id.msg view is skipped. contentEquals
			// compares against the CharSequence directly.
			if (dialog.isShowing() && msg != null && message.contentEquals(msg.getText())) {
				return dialog;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (background work included), 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10,000 ms of wall time. Each pass idles the looper, checks the
		// condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// This is reached only when the condition never held before the deadline; fail throws an
		// AssertionError.
		fail("timed out");
	}
}
