/*
 * Exercises the live run flow under Robolectric: the countdown, how location fixes change
 * distance, speed, pace and calories, pausing, the live detail screen, chart and progress-ring
 * drawing, goal alerts, and finishing and saving. Each test drives the screens through a
 * RunFixture, which is closed after every test. It then reads views, shadows, preferences and the
 * sports mediator to check the outcome. Timing checks sleep for real time and then idle the main
 * looper so scheduled ticks run.
 */
package com.belrevex.lepaoplus.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.component.lineChart.Line;
import com.belrevex.lepaoplus.module.component.lineChart.LineGraph;
import com.belrevex.lepaoplus.module.component.lineChart.LinePoint;
import com.belrevex.lepaoplus.module.component.progressBar.CircleProgressBar;
import com.belrevex.lepaoplus.module.exercise.CountdownActivity;
import com.belrevex.lepaoplus.module.exercise.ExerciseDetailActivity;
import com.belrevex.lepaoplus.module.exercise.ExerciseRemarkActivity;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
	private final RunFixture f = new RunFixture();

	@After
	public void tearDown() {
		f.close();
	}

	@Test
	public void theCountdownCountsDownAndCancelGoesBackToTheDashboard() {
		ShadowActivity.IntentForResult countdown = f.open();
		// The countdown is built from the intent the dashboard asked a result for; it shows 3
		// after 300 ms and 2 after another second.
		Activity cd = Robolectric.buildActivity(CountdownActivity.class, countdown.intent).setup().get();
		ImageView timer = (ImageView) cd.findViewById(R.id.timer);
		RunFixture.sleep(300);
		RunFixture.idle();
		assertEquals(R.drawable.countdown_3, shadowOf(timer.getDrawable()).getCreatedFromResId());
		RunFixture.sleep(1000);
		RunFixture.idle();
		assertEquals(R.drawable.countdown_2, shadowOf(timer.getDrawable()).getCreatedFromResId());

		cd.findViewById(R.id.cancel).performClick();
		// Cancel returns RESULT_CANCELED, and delivering that back finishes the launching screen
		// and leaves no exercise current.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cd).getResultCode());
		shadowOf(f.activity).receiveResult(countdown.intent, shadowOf(cd).getResultCode(), null);
		assertTrue(f.activity.isFinishing());
		assertNull(f.sports.getExercise());
	}

	@Test
	public void fixesMoveDistancePaceSpeedAndCalories() {
		Exercise run = f.start();
		f.fix(0, 3);
		f.tick();
		f.fix(50, 3);
		f.tick();
		f.fix(50, 3);
		f.tick();

		// Three items are stored, about 100 m in total, and the distance label shows kilometres to
		// two places.
		assertEquals(3, run.getExerciseItems().size());
		assertEquals(100, run.getDistance(), 0.2);
		assertEquals("0.10", f.text(f.activity, R.id.distance_value));
		long segment = run.getExerciseItems().get(2).getTime() - run.getExerciseItems().get(1).getTime();
		// The expected current speed comes from the last segment: 50 m over segment ms is
		// 3600×50/segment km/h, for example 18 km/h for a 10,000 ms gap; the pace shown is 3600
		// divided by that speed, in seconds per km.
		double kmh = 3600 * 50.0 / segment;
		assertEquals(kmh, run.getCurrentSpeed(), kmh / 1000);
		assertEquals(Utils.formatDecimal2(run.getCurrentSpeed()), f.text(f.activity, R.id.speed_value));
		assertEquals(TimeUtil.formatPace((int) (3600 / run.getCurrentSpeed())), f.text(f.activity, R.id.pace_value));
		assertTrue(run.getCalorie() > 0);
		assertEquals(Utils.formatCalorie(run.getCalorie()), f.text(f.activity, R.id.calorie_value));
		assertEquals(TimeUtil.formatTimeFromMillisecond(run.getDuration()), f.text(f.activity, R.id.duration_value));

		// standing still: no point, speed and pace cleared
		f.fix(20, 0);
		f.tick();
		assertEquals(3, run.getExerciseItems().size());
		assertEquals("0.00", f.text(f.activity, R.id.speed_value));
	}

	@Test
	public void pausedTimeIsNotCountedNorTheWayWalkedWhilePaused() {
		Exercise run = f.start();
		f.fix(0, 3);
		f.tick();
		f.activity.findViewById(R.id.btn_pause).performClick();
		assertEquals(View.VISIBLE, f.activity.findViewById(R.id.paused_tip).getVisibility());
		// The duration is taken at the pause and has not moved 2.2 s of real time later; the fix
		// taken while paused is stored at index 1, flagged as paused.
		long atPause = run.getDuration();
		f.fix(50, 3);
		RunFixture.sleep(2200);
		RunFixture.idle();
		assertEquals(atPause, run.getDuration());
		assertEquals(1, run.getExerciseItems().get(1).getIsPaused());

		f.activity.findViewById(R.id.btn_resume).performClick();
		f.tick();
		long after = run.getDuration();
		// One tick after resuming adds less than 1.6 s, so the paused stretch is left out.
		assertTrue(after > atPause && after - atPause < 1600);
		double distance = run.getDistance();
		// The first fix after resuming adds no distance, so ground covered while paused is not
		// counted.
		f.fix(50, 3);
		assertEquals(distance, run.getDistance(), 1e-9);
	}

	@Test
	public void theLiveDetailFollowsTheRunAndTheRunGetsItsFixesBack() {
		Exercise run = f.start();
		f.fix(0, 3);
		f.tick();
		f.activity.findViewById(R.id.btn_detail).performClick();
		Intent intent = shadowOf(f.app).getNextStartedActivity();
		assertEquals(ExerciseDetailActivity.class.getName(), intent.getComponent().getClassName());
		ExerciseDetailActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();
		// The first child of the tab strip holds the two labels.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.detail_tabs)).getChildAt(0);
		assertEquals("实时", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("分段", ((TextView) tabs.getChildAt(1)).getText().toString());
		LineGraph chart = (LineGraph) detail.findViewById(R.id.linegraph);
		assertEquals(2, chart.getLine(0).getPoints().size()); // origin and the first fix

		// Eleven more fixes take the run past 1 km, giving one finished kilometre and a current
		// one.
		for (int i = 0; i < 11; i++) {
			f.fix(100, 3);
		}
		// ten seconds into the run: the chart takes the newest point
		run.setStartTime(System.currentTimeMillis() - 9900);
		// Sleeping just over a second lets the detail screen's refresh run once with the moved
		// start time.
		RunFixture.sleep(1050);
		RunFixture.idle();
		assertEquals(3, chart.getLine(0).getPoints().size());
		ListView sections = (ListView) detail.findViewById(R.id.section_list);
		assertEquals(2, sections.getAdapter().getCount()); // the finished kilometre and the current one
		View firstRow = sections.getAdapter().getView(0, null, sections);
		assertEquals("1.0", ((TextView) firstRow.findViewById(R.id.item_distance)).getText().toString());

		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// After a pause and resume the run keeps recording: the next fix makes 1 + 11 + 1 = 13
		// items.
		f.run.pause().resume();
		f.fix(100, 3);
		assertEquals(13, run.getExerciseItems().size());
	}

	@Test
	public void aRecreatedLiveDetailGoesOnShowingTheRunAndTheOldScreenStopsTicking() {
		f.start();
		ActivityController<ExerciseDetailActivity> detail = Robolectric.buildActivity(ExerciseDetailActivity.class).setup();
		// The first screen's time view is kept, to check that it stops changing after recreation.
		TextView oldTime = (TextView) detail.get().findViewById(R.id.time);
		detail.recreate();
		RunFixture.idle();
		String oldShown = oldTime.getText().toString();
		TextView time = (TextView) detail.get().findViewById(R.id.time);
		String shown = time.getText().toString();
		f.tick();
		f.tick();
		// Two ticks change the new screen's time but leave the old screen's text as it was.
		assertNotEquals(shown, time.getText().toString());
		assertEquals(oldShown, oldTime.getText().toString());
		detail.get().onBackPressed();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLevelLineIsDrawnAcrossTheMiddleOfTheChart() {
		LineGraph chart = new LineGraph(f.app);
		Line line = new Line();
		line.setColor(Color.RED);
		// Five points, all at height 5, make a flat line; a chart 101 pixels tall has its middle
		// at row 50.
		for (int x = 0; x <= 40; x += 10) {
			line.addPoint(new LinePoint(x, 5));
		}
		chart.setLines(null, line);
		chart.layout(0, 0, 100, 101);
		Bitmap picture = Bitmap.createBitmap(100, 101, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(picture));
		// A pixel on row 50 must carry the line colour.
		assertEquals(Color.RED, picture.getPixel(20, 50));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theProgressRingAnimatesUpAgainAfterItsProgressWasSetLower() {
		ImageView ring = new ImageView(f.app);
		ring.layout(0, 0, 200, 200);
		// The ring is drawn into an ImageView laid out at 200×200.
		CircleProgressBar bar = new CircleProgressBar(f.app, null, ring);
		bar.setSportType("次");
		bar.setDesc("本周");
		bar.setDiameter(200);
		bar.layout(0, 0, 200, 200);
		// Animate to 80, lower the progress to 50, then animate to 80 again: the second animation
		// must run, and the drawn label must end at 80.
		animate(bar, 80);
		bar.setProgress(50);
		animate(bar, 80);
		assertFalse(bar.getmCartoomEngine().getmBCartoom()); // done: the next animation is taken
		bar.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("80", bar.getPre());
	}

	private static void animate(CircleProgressBar bar, float goal) {
		bar.startCartoom(100, goal, 100);
		// Polls for up to 40 × 50 ms = 2 s while the engine reports an animation running.
		for (int i = 0; i < 40 && bar.getmCartoomEngine().getmBCartoom(); i++) {
			RunFixture.sleep(50);
			RunFixture.idle();
		}
	}

	@Test
	public void reachingTheDistanceGoalSpeaksVibratesAndToastsOnceAndEachKilometreIsSpoken() {
		// Preferences for user 0 select the distance goal with a value of 1 before start reads
		// them, and the 1100 m run passes it.
		MCSharePreference.put(0, "sportMode", 3);
		MCSharePreference.put(0, "DistanceValue", "1");
		f.start();
		f.fix(0, 3);
		f.tick();
		for (int i = 0; i < 11; i++) {
			f.fix(100, 3);
		}
		f.tick();
		assertGoalHitOnce();
		// Speech index 0 is the goal message, and index 1 is the first-kilometre announcement.
		assertTrue(f.voice.getSpokenTextList().get(1).startsWith("已跑1公里"));
	}

	@Test
	public void reachingTheTimedGoalSpeaksVibratesAndToastsOnce() {
		MCSharePreference.put(0, "sportMode", 2);
		MCSharePreference.put(0, "DurationValue", "1");
		Exercise run = f.start();
		f.tick();
		// No toast appears before the goal; moving the start 61,000 ms back makes the next tick
		// pass it.
		assertEquals(0, ShadowToast.shownToastCount());
		run.setStartTime(System.currentTimeMillis() - 61000);
		f.tick();
		assertGoalHitOnce();
	}

	/**
	 * Checks that the goal message is spoken first, the phone vibrates for 3000 ms and the goal
	 * toast shows; then one more tick must add no toast and no speech.
	 */
	private void assertGoalHitOnce() {
		String spoken = f.app.getString(R.string.tts_sport_complete);
		assertEquals(spoken, f.voice.getSpokenTextList().get(0));
		Vibrator vibrator = (Vibrator) f.app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(3000, shadowOf(vibrator).getMilliseconds());
		assertEquals(f.app.getString(R.string.sport_tip_goal_hit), ShadowToast.getTextOfLatestToast());
		int spokenCount = f.voice.getSpokenTextList().size();
		f.tick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(spokenCount, f.voice.getSpokenTextList().size());
	}

	@Test
	public void finishingSavesTheRunWithItsRecordsAndOpensTheRemark() {
		Exercise run = f.start();
		f.fix(0, 3);
		f.tick();
		for (int i = 0; i < 11; i++) {
			f.fix(100, 3);
		}
		f.tick();
		f.activity.findViewById(R.id.btn_finish).performClick();
		// The right button of the confirm dialog ends the run.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

		assertTrue(f.activity.isFinishing());
		Intent next = shadowOf(f.app).getNextStartedActivity();
		assertEquals(ExerciseRemarkActivity.class.getName(), next.getComponent().getClassName());
		// The finished run stays current for the remark screen.
		assertEquals(run, f.sports.getExercise());

		Calendar now = Calendar.getInstance();
		ArrayList<Exercise> saved = f.sports.getLocalPersonalSports(0, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 0, 10);
		assertEquals(1, saved.size());
		// Twelve items (the first fix plus eleven), one pace for the one whole kilometre, and 1100
		// m both in the run and in the statistics.
		assertEquals(12, saved.get(0).getExerciseItems().size());
		assertEquals(1, saved.get(0).getExercisePaces().size());
		assertEquals(1100, saved.get(0).getDistance(), 0.5);
		assertEquals(1, f.sports.getStatistics(0).getTimesCount());
		assertEquals(1100, f.sports.getStatistics(0).getDistanceCount(), 1);

		// As the only run, its distance and its duration in whole seconds are stored in
		// preferences as both the last and the best values.
		int seconds = (int) (run.getDuration() / 1000);
		assertEquals(run.getDistance(), Double.parseDouble(MCSharePreference.getString(0, "lastDistance", "0")), 1e-9);
		assertEquals(run.getDistance(), Double.parseDouble(MCSharePreference.getString(0, "maxDistance", "0")), 1e-9);
		assertEquals(String.valueOf(seconds), MCSharePreference.getString(0, "lastDuration", "0"));
		assertEquals(String.valueOf(seconds), MCSharePreference.getString(0, "maxDuration", "0"));
	}

	@Test
	public void aRunOfOnePointIsNotSaved() {
		f.start();
		f.fix(0, 3);
		// Back with a single fix also asks for confirmation; after confirming, the screen closes
		// without starting the remark screen, and nothing is saved.
		f.activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

		assertTrue(f.activity.isFinishing());
		assertNull(shadowOf(f.app).getNextStartedActivity());
		assertEquals(0, f.sports.getStatistics(0).getTimesCount());
		assertFalse(f.sports.isDataExist(0));
	}
}
