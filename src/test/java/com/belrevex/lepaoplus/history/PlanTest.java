/*
 * Drives the running-plan feature end to end under Robolectric: the plan screen inside
 * HomeActivity, the plan editor, the alarm it schedules, and the receiver that either opens the
 * tip directly or posts a notification that leads through the splash and home screens to the tip.
 * Every test starts from a fixture state (visitor or logged-in user) and reads and writes the
 * stored "planTime" value per user id, with user 0 standing for the visitor. The local backend is
 * started where weather is needed and stopped after every test. The helpers below fake a location
 * fix, the running task and process importance, and build expected timestamps.
 */
package com.belrevex.lepaoplus.history;

import static com.belrevex.lepaoplus.history.HistoryFixture.SECTION_PLAN;
import static com.belrevex.lepaoplus.history.HistoryFixture.idle;
import static com.belrevex.lepaoplus.history.HistoryFixture.logIn;
import static com.belrevex.lepaoplus.history.HistoryFixture.offline;
import static com.belrevex.lepaoplus.history.HistoryFixture.openSection;
import static com.belrevex.lepaoplus.history.HistoryFixture.users;
import static com.belrevex.lepaoplus.history.HistoryFixture.visitorSince;
import static com.belrevex.lepaoplus.history.HistoryFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.component.wheel.adapters.ArrayWheelAdapter;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.plan.EditPlanActivity;
import com.belrevex.lepaoplus.module.plan.PlanAlarmReceiver;
import com.belrevex.lepaoplus.module.plan.PlanTimeTipDialogActivity;
import com.belrevex.lepaoplus.module.welcome.SplashActivity;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.testing.CityGeocoder;
import com.belrevex.lepaoplus.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class PlanTest {

	private static final String FROM_NOTIFICATION = "com.belrevex.lepaoplus.action.FROM_NOTIFICATION";
	private static final String TIME_TO_RUN = "运动时间到了，出发跑步吧！";

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Clears the offline flag that the notification test sets and stops the backend, so the
		// next test starts with the network on and no server running.
		offline(false);
		Backend.stop();
	}

	@Test
	public void thePlanScreenOffersToCreateAPlanThenShowsItsTimeAndTheCitysWeather() throws Exception {
		// Weather and city come from the backend, so it must be running before the section opens
		// and asks for them.
		visitorSince(0);
		Backend.start();
		ActivityController<HomeActivity> controller = openSection(SECTION_PLAN);
		HomeActivity home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.create_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.plan_layout).getVisibility());

		// Tomorrow at 07:30, seconds and milliseconds zeroed, so the formatted labels below
		// compare exactly against the same instant.
		long plan = daysOn(1, 7, 30);
		MCSharePreference.put(0, "planTime", plan);
		// The plan is only reread when the screen resumes, so a pause and resume cycle is needed
		// for the stored time to swap the create layout for the plan layout.
		controller.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.plan_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.create_layout).getVisibility());
		final TextView city = (TextView) home.findViewById(R.id.city);
		// The city stays at the placeholder until a location fix arrives; the CityGeocoder shadow
		// then turns the fix into the city name the wait expects.
		assertEquals("--", city.getText().toString());
		locate();
		waitFor(() -> "北京".contentEquals(city.getText()));

		assertEquals(TimeUtil.formatDateByEahhmm(new Date(plan)), text(home, R.id.next_sport_time));
		assertEquals(TimeUtil.formatDateByMMddWithI18N(new Date(plan)), text(home, R.id.date));
		assertEquals(TimeUtil.formatDateByE(new Date(plan)), text(home, R.id.weekday));
		// Temperatures may be negative, so each bound allows an optional minus sign, as in
		// "-3°~5°".
		assertTrue(text(home, R.id.temperature), text(home, R.id.temperature).matches("-?\\d+°~-?\\d+°"));
		assertTrue(text(home, R.id.wind), text(home, R.id.wind).matches("风力\\d+级"));

		// Refreshing resets the city to the placeholder and needs a fresh fix before the name
		// comes back.
		home.findViewById(R.id.refresh).performClick();
		assertEquals("--", city.getText().toString());
		locate();
		waitFor(() -> "北京".contentEquals(city.getText()));
	}

	@Test
	public void savingAPlanStoresItAndSetsTheAlarmAndDeletingRemovesBoth() throws Exception {
		visitorSince(0);
		Backend.start();
		HomeActivity home = openSection(SECTION_PLAN).get();
		home.findViewById(R.id.create).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(EditPlanActivity.class.getName(), edit.getComponent().getClassName());

		final EditPlanActivity editor = Robolectric.buildActivity(EditPlanActivity.class, edit).setup().get();
		locate();
		// Before a fix, the first date item is only the today label; after the weather arrives a
		// weather prefix is put in front of it, and the loop waits for that change.
		waitFor(() -> !"今天".equals(dateLabel(editor, 0)));
		String clouds = dateLabel(editor, 0).replace("今天", "");
		assertTrue(dateLabel(editor, 0), !clouds.isEmpty() && dateLabel(editor, 0).endsWith("今天"));
		for (int i = 1; i < 7; i++) {
			// Items 1 to 6 end with the date of that many days ahead; any hour of the day gives
			// the same date string, so noon is used.
			assertTrue(dateLabel(editor, i).endsWith(TimeUtil.formatDateByMMddWithI18N(new Date(daysOn(i, 12, 0)))));
		}
		// Hour index 6 is 06:00, because hour indices map directly to hours, as the next test
		// shows.
		wheel(editor, R.id.wheel_hour).setCurrentItem(6);
		editor.findViewById(R.id.save).performClick();

		assertTrue(editor.isFinishing());
		long plan = MCSharePreference.getLong(0, "planTime", -1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Saving schedules exactly one RTC_WAKEUP alarm whose trigger time equals the stored plan,
		// to the millisecond.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.getScheduledAlarms().get(0).type);
		assertEquals(plan, alarms.getScheduledAlarms().get(0).triggerAtTime);

		// Reopening the editor with the same intent while a plan exists shows the delete button,
		// which is invisible when no plan is stored.
		EditPlanActivity again = Robolectric.buildActivity(EditPlanActivity.class, edit).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.delete).getVisibility());
		again.findViewById(R.id.delete).performClick();

		// Deleting removes the stored value, so the read falls back to the -1 default, and cancels
		// the alarm.
		assertEquals(-1, MCSharePreference.getLong(0, "planTime", -1));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void thePlanTimeIsTheChosenDayHourAndMinuteAndReopensOnTheWheels() {
		visitorSince(0);
		EditPlanActivity editor = Robolectric.buildActivity(EditPlanActivity.class).setup().get();
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.delete).getVisibility());
		// Wheel indices map directly to a day offset, an hour and a minute: 6, 23 and 59 give six
		// days ahead at 23:59:00.000.
		wheel(editor, R.id.wheel_date).setCurrentItem(6);
		wheel(editor, R.id.wheel_hour).setCurrentItem(23);
		wheel(editor, R.id.wheel_minute).setCurrentItem(59);
		editor.findViewById(R.id.save).performClick();

		assertEquals(daysOn(6, 23, 59), MCSharePreference.getLong(0, "planTime", -1));
		// A fresh editor reads the stored plan back onto the hour and minute wheels.
		EditPlanActivity again = Robolectric.buildActivity(EditPlanActivity.class).setup().get();
		assertEquals(23, wheel(again, R.id.wheel_hour).getCurrentItem());
		assertEquals(59, wheel(again, R.id.wheel_minute).getCurrentItem());
	}

	@Test
	public void theAlarmCarriesTheUserToTheTipWhichClearsThatUsersPlan() throws Exception {
		// logIn returns the new user's id; the alarm and the tip carry that id instead of 0.
		int user = logIn("plan@example.com");
		// Saving with the wheels untouched is enough here; only the alarm's target is checked, not
		// its time.
		Robolectric.buildActivity(EditPlanActivity.class).setup().get().findViewById(R.id.save).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		assertTrue(operation.isBroadcastIntent());
		// The request code is the user id. Android does not tell PendingIntents apart by extras,
		// so a distinct request code keeps each user's alarm separate.
		assertEquals(user, operation.getRequestCode());
		assertEquals(PlanAlarmReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
		assertEquals(user, operation.getSavedIntent().getIntExtra("userId", 0));

		// With the process at foreground importance, firing the alarm opens the tip screen
		// directly and posts no notification.
		onTop(HomeActivity.class, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		alarms.fireAlarm(alarm);
		idle();

		Intent tip = shadowOf(app).getNextStartedActivity();
		assertEquals(PlanTimeTipDialogActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals(user, tip.getIntExtra("userId", 0));
		PlanTimeTipDialogActivity dialog = Robolectric.buildActivity(PlanTimeTipDialogActivity.class, tip).setup().get();
		assertEquals(TIME_TO_RUN, text(dialog, R.id.msg));
		// Opening the tip clears that user's plan, so the read returns the -1 default.
		assertEquals(-1, MCSharePreference.getLong(user, "planTime", -1));
	}

	@Test
	public void anAlarmWhileTheAppIsAwayPostsANotificationThatLeadsThroughHomeToTheTip() throws Exception {
		int user = logIn("away@example.com");
		MCSharePreference.put(user, "planTime", daysOn(0, 7, 0));
		// the app's task is kept behind another app's
		onTop(HomeActivity.class, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		// The receiver is invoked directly with the user id, the same extra the alarm intent
		// carries.
		new PlanAlarmReceiver().onReceive(app, new Intent(app, PlanAlarmReceiver.class).putExtra("userId", user));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("跑步助手", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(TIME_TO_RUN, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification goes through the splash screen with the notification action and
		// user id, not straight to the tip.
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(FROM_NOTIFICATION, tap.getAction());
		assertEquals(user, tap.getIntExtra("userId", 0));

		// a returning user who has set up the account taps it, offline (no update check)
		MCSharePreference.put("isFirstLaunchApp", false);
		// A nickname and measure data make the splash treat this user as set up, so it routes to
		// home instead of a setup screen.
		users().updateNickname("晨跑者");
		users().updateMeasureData(1, daysOn(-9000, 0, 0), 60, 170);
		offline(true);
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		// The splash only starts the next screen after a delay, so the main looper is advanced one
		// second before reading the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(FROM_NOTIFICATION, home.getAction());
		// Home started with the notification action forwards to the tip screen, which then clears
		// this user's plan.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		Intent tip = shadowOf(app).getNextStartedActivity();
		assertEquals(PlanTimeTipDialogActivity.class.getName(), tip.getComponent().getClassName());
		Robolectric.buildActivity(PlanTimeTipDialogActivity.class, tip).setup();
		assertEquals(-1, MCSharePreference.getLong(user, "planTime", -1));
	}

	/** The device's location service reports a fix (in the city CityGeocoder names). */
	private void locate() {
		// These coordinates are the ones the CityGeocoder shadow resolves to the expected city.
		// idle() afterwards lets the posted work, including the weather request, run.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** This app's screen is the top of its running task, and its process has that importance. */
	private void onTop(Class<?> screen, int importance) {
		// Both the running task list and the process list are faked, so the app appears with this
		// screen on top and with the given process importance.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(tasks);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = importance;
		shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
	}

	/** That day (0 = today) at hour:minute:00.000. */
	private static long daysOn(int days, int hour, int minute) {
		// Calendar.add rolls over month and year ends, so a negative or large day count still
		// gives a valid date at local midnight plus the given hour and minute.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static WheelView wheel(android.app.Activity screen, int id) {
		return (WheelView) screen.findViewById(id);
	}

	private static String dateLabel(EditPlanActivity editor, int index) {
		// Reads the text the date wheel's adapter holds for an index, without scrolling the wheel.
		return ((ArrayWheelAdapter<?>) wheel(editor, R.id.wheel_date).getViewAdapter()).getItemText(index).toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
