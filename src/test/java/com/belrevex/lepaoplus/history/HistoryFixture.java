/*
 * Shared helpers for the history and plan tests. They make a visitor or a registered user, store
 * runs at times counted back from the current month, open Home and tap a drawer entry, switch
 * connectivity, and read the history list back as strings. The screen loads its data in background
 * work, so tests call idle to run the main looper briefly and waitFor to poll until a condition
 * holds. offline(true) keeps the current NetworkInfo in a static field so that offline(false) can
 * put it back.
 */
package com.belrevex.lepaoplus.history;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.testing.Backend;

/** Users, runs, Home and its drawer as the history and plan tests use them. */
final class HistoryFixture {

	/**
	 * Drawer positions passed to performItemClick in openSection.
	 */
	static final int SECTION_HISTORY = 1;
	static final int SECTION_PLAN = 2;

	/**
	 * Set by offline(true) and restored by offline(false). If the device had no network it stays
	 * null, and restoring then does nothing.
	 */
	private static NetworkInfo network;

	private HistoryFixture() {
	}

	static UserMediator users() {
		return (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication()).get("UserMediator");
	}

	static ExerciseMediator exercises() {
		return (ExerciseMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication()).get("SportMediator");
	}

	/** A visitor (user 0) whose account was made monthsAgo months back. */
	static int visitorSince(int monthsAgo) {
		users().loginVisitor();
		// Changes the creation time on the user object the mediator holds, to the 15th at noon,
		// monthsAgo months back; the history list reaches back to that month.
		users().getUser().setCreateTime(monthsAgo(monthsAgo, 15, 12, 0));
		return 0;
	}

	/** An account registered and logged in on the backend stand-in; returns its user id. */
	static int logIn(String email) throws MCException {
		// The backend is started before registering, and the new user's id is read from
		// MainApplication once register has logged in.
		Backend.start();
		users().register(email, "secret1");
		return MainApplication.Instance().userId;
	}

	/** The time of that day and hour, monthsAgo months before this month. */
	static long monthsAgo(int monthsAgo, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The month is stepped back from day 1, and then the requested day is set. Callers pass
		// days up to 20, which exist in every month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -monthsAgo);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A run stored on this device (not uploaded yet). */
	static Exercise run(int userId, long createTime, double metres) {
		// saveExercise assigns the local id and writes it back into this object, so the returned
		// run carries it.
		Exercise exercise = Exercise.newInstance(userId);
		exercise.setCreateTime(createTime);
		exercise.setDistance(metres);
		exercise.setDuration(25 * 60 * 1000L);
		exercise.setWeatherType(1);
		exercises().saveExercise(exercise);
		return exercise;
	}

	/** Home with its drawer section opened as the user taps it. */
	static ActivityController<HomeActivity> openSection(int section) throws Exception {
		// setup() takes the activity through create, start and resume. idle() then lets the first
		// frame and pending posts run before the drawer is looked up.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		ListView drawer = (ListView) home.get().findViewById(R.id.drawer_list);
		shadowOf(drawer).performItemClick(section);
		idle();
		return home;
	}

	/** Takes the device off the network (true) or back on it (false). */
	static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// Keeps the current network so that offline(false) can restore it.
			network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
		} else if (network != null) {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	/**
	 * The list as shown: a month header as "月份年份|次数", a run as its day and time, in list order.
	 */
	static List<String> rows(ListView list) {
		// Builds each row fresh from the adapter instead of reading the shown children, so rows
		// outside the visible area are included too. A row that has a month_year view is a header
		// and also reports its count view.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView head = (TextView) row.findViewById(R.id.month_year);
			if (head != null) {
				rows.add(head.getText() + "|" + ((TextView) row.findViewById(R.id.count)).getText());
			} else {
				rows.add(((TextView) row.findViewById(R.id.day_time)).getText().toString());
			}
		}
		return rows;
	}

	/** Runs the main looper (frames included) for a moment. */
	static void idle() {
		// Advances the main looper's clock by 50 ms, running every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds (background work included), 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock time is used because background threads do the work. Each round runs 50 ms of
		// looper time, checks the condition, then sleeps 20 ms; after 10 s the test fails with
		// "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
