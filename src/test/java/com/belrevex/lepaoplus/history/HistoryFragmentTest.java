/*
 * Drives the history section of Home as a user would. Runs are stored through HistoryFixture, the
 * drawer entry is tapped, and the list is read back as header and day strings built with the
 * formats the screen shows. Tests then swipe rows, tap delete or sync, and wait for toasts or the
 * progress bar before checking the list, the local store and the server's data. tearDown restores
 * the network and stops the backend after every test, so an offline state cannot carry into the
 * next test.
 */
package com.belrevex.lepaoplus.history;

import static com.belrevex.lepaoplus.history.HistoryFixture.SECTION_HISTORY;
import static com.belrevex.lepaoplus.history.HistoryFixture.exercises;
import static com.belrevex.lepaoplus.history.HistoryFixture.logIn;
import static com.belrevex.lepaoplus.history.HistoryFixture.monthsAgo;
import static com.belrevex.lepaoplus.history.HistoryFixture.offline;
import static com.belrevex.lepaoplus.history.HistoryFixture.openSection;
import static com.belrevex.lepaoplus.history.HistoryFixture.rows;
import static com.belrevex.lepaoplus.history.HistoryFixture.run;
import static com.belrevex.lepaoplus.history.HistoryFixture.visitorSince;
import static com.belrevex.lepaoplus.history.HistoryFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgressBar;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.exception.MCNetworkException;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseRest;
import com.belrevex.lepaoplus.module.exercise.ExerciseResultActivity;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.rest.ExerciseRestImpl;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.testing.CityGeocoder;
import com.belrevex.lepaoplus.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class HistoryFragmentTest {

	/**
	 * Matches a run row's text, such as 1日 19:40 for a run on day 1 at 19:40.
	 */
	private static final SimpleDateFormat DAY_TIME = new SimpleDateFormat("d日 HH:mm", Locale.getDefault());

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		offline(false);
		Backend.stop();
	}

	@Test
	public void historyListsTheMonthsRunsNewestFirstUnderAMonthHeader() throws Exception {
		int user = visitorSince(0);
		// Both runs are on day 1 of the current month, so they share a month whatever today's date
		// is; the expected order is late first.
		long early = monthsAgo(0, 1, 7, 5);
		long late = monthsAgo(0, 1, 19, 40);
		run(user, early, 3000);
		run(user, late, 5000);

		// Waits for 3 rows: the month header plus the two runs.
		final ListView list = historyList(openSection(SECTION_HISTORY).get(), 3);

		assertEquals(Arrays.asList(header(0, 2), day(late), day(early)), rows(list));
	}

	@Test
	public void olderRunsShowPastEmptyMonthsDownToTheMonthTheAccountWasMade() throws Exception {
		// The account was made 3 months ago, so the run 5 months back is older than the account
		// and must not appear. The months 0 and 2 months back hold no runs and get no header.
		int user = visitorSince(3);
		long lastMonth = monthsAgo(1, 10, 8, 0);
		long accountMonth = monthsAgo(3, 20, 8, 0);
		run(user, lastMonth, 4000);
		run(user, accountMonth, 4000);
		run(user, monthsAgo(5, 10, 8, 0), 4000);

		ListView list = historyList(openSection(SECTION_HISTORY).get(), 4);
		// Lets loading run on after the first four rows appear, so any extra row would show up in
		// the assertion below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(Arrays.asList(header(1, 1), day(lastMonth), header(3, 1), day(accountMonth)), rows(list));
	}

	@Test
	public void tappingARunOpensItsResult() throws Exception {
		int user = visitorSince(0);
		Exercise run = run(user, monthsAgo(0, 1, 6, 30), 5200);
		ListView list = historyList(openSection(SECTION_HISTORY).get(), 2);

		// Child 0 is the header, so child 1 is the run; the click goes to the row's front layer.
		list.getChildAt(1).findViewById(R.id.front).performClick();

		Intent result = shadowOf(app).getNextStartedActivity();
		assertEquals(ExerciseResultActivity.class.getName(), result.getComponent().getClassName());
		// The started intent carries the run as the serializable extra "exercise", and the result
		// screen shows its time in TimeUtil's month-day-hour-minute format.
		assertEquals(run.getId(), ((Exercise) result.getSerializableExtra("exercise")).getId());
		ExerciseResultActivity screen = Robolectric.buildActivity(ExerciseResultActivity.class, result).setup().get();
		assertEquals(TimeUtil.formatDateByMDHM(new Date(run.getCreateTime())),
				((TextView) screen.findViewById(R.id.date_time)).getText().toString());
	}

	@Test
	public void swipingARowRevealsDeleteWhichRemovesTheRunFromServerAndPhone() throws Exception {
		int user = logIn("swipe@example.com");
		Exercise run = run(user, monthsAgo(0, 1, 7, 0), 5000);
		// Uploading gives the run a server copy, so deleting must reach the server as well as the
		// phone.
		exercises().uploadExercise(run);
		offline(true);
		ListView list = historyList(openSection(SECTION_HISTORY).get(), 2);
		offline(false);

		View row = list.getChildAt(1);
		swipeLeft(list, row);
		View delete = row.findViewById(R.id.delete);
		// After the swipe the front layer is shifted left by the delete button's width, to within
		// a pixel.
		assertEquals(-delete.getWidth(), row.findViewById(R.id.front).getTranslationX(), 1f);
		delete.performClick();

		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, exercises().getLocalPersonalSportsCont(user, year(0), month(0)));
		// The server's first download page then holds an empty exercises array, so the run is gone
		// there too.
		assertEquals(0, new JSONObject(exercises().getLoadExercisMessage(0, 0)).getJSONArray("exercises").length());
	}

	@Test
	public void deletingOfflineChangesNothingARefusedServerDeleteSaysSoAndANeverUploadedRunGoesOnThePhone()
			throws Exception {
		int user = logIn("refused@example.com");
		exercises().uploadExercise(run(user, monthsAgo(0, 1, 7, 0), 5000));
		run(user, monthsAgo(0, 2, 7, 0), 3000); // never uploaded: a local id only
		offline(true);
		// Newest first: child 1 is the never-uploaded run from day 2, and child 2 is the uploaded
		// run from day 1.
		final ListView list = historyList(openSection(SECTION_HISTORY).get(), 3);
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		// Offline, even deleting the never-uploaded run only shows the no-network toast and
		// changes nothing.
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		offline(false);

		MCSharePreference.put("token", "stale"); // the server refuses every delete
		list.getChildAt(2).findViewById(R.id.delete).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused server delete leaves all three rows.
		assertEquals(3, list.getAdapter().getCount());

		list.getChildAt(1).findViewById(R.id.delete).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		// Deleting the never-uploaded run succeeds with a working network and no accepted token,
		// leaving the header and the uploaded run, and one stored run.
		assertEquals(1, exercises().getLocalPersonalSportsCont(user, year(0), month(0)));
	}

	@Test
	public void syncUploadsThePhonesRunsAndDownloadsTheServersWithItsProgressLabels() throws Exception {
		int user = logIn("sync@example.com");
		Exercise elsewhere = Exercise.newInstance(user);
		elsewhere.setCreateTime(monthsAgo(0, 1, 6, 0));
		elsewhere.setDistance(8000);
		// This run goes to the server only and is never saved on the phone, while the next run is
		// saved on the phone only.
		exercises().uploadExercise(elsewhere); // run from another phone: only on the server
		run(user, monthsAgo(0, 1, 18, 0), 3000);
		offline(true);
		HomeActivity home = openSection(SECTION_HISTORY).get();
		ListView list = historyList(home, 2);
		offline(false);
		// Before syncing, the phone-only run shows the not_synced marker.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.not_synced).getVisibility());

		shadowOf(home).clickMenuItem(R.id.action_history_sync);
		final MCProgressBar bar = (MCProgressBar) home.findViewById(R.id.progressbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> bar.getVisibility() == View.GONE);

		assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
		// The bar's last label starts with the download step, so downloading came after uploading.
		assertTrue(bar.getText(), bar.getText().startsWith("下载数据"));
		// Both runs are now stored locally once each: the downloaded one and the uploaded local
		// one.
		assertEquals(2, exercises().getLocalPersonalSportsCont(user, year(0), month(0)));
		assertEquals(Arrays.asList(header(0, 2), day(monthsAgo(0, 1, 18, 0)), day(elsewhere.getCreateTime())),
				rows(list));
		// A fresh view from the adapter reflects the data after the sync; the marker is INVISIBLE,
		// not GONE.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.not_synced).getVisibility());
	}

	@Test
	public void aSyncWhoseUploadFailsOrWhoseFirstPageIsEmptySaysSoAndAnEmptyPageKeepsTheLastSyncTime()
			throws Exception {
		int user = logIn("broken@example.com");
		exercises().uploadExercise(run(user, monthsAgo(0, 1, 6, 0), 8000));
		run(user, monthsAgo(0, 1, 18, 0), 3000);
		offline(true);
		HomeActivity home = openSection(SECTION_HISTORY).get();
		historyList(home, 3);
		offline(false);

		sync(home, new ExerciseRestImpl() {
			@Override
			public int uploadExercise(Exercise exercise) throws MCException {
				throw new MCNetworkException(); // the network goes away during the upload
			}
		});
		// An upload that throws ends the sync with the failure toast.
		assertEquals("同步失败", ShadowToast.getTextOfLatestToast());
		long lastSync = MCSharePreference.getLong(MCSharePreference.LAST_SYNC_TIME, 0);
		// That failed sync still recorded a last sync time.
		assertTrue(lastSync > 0);

		sync(home, new ExerciseRestImpl() {
			@Override
			public String downloadExercise(long lastSyncTime, int pageIndex) throws MCException {
				return ""; // a reply without its page
			}
		});
		assertEquals("同步失败", ShadowToast.getTextOfLatestToast());
		// A download page of empty text also fails, and it leaves the recorded last sync time
		// unchanged.
		assertEquals(lastSync, MCSharePreference.getLong(MCSharePreference.LAST_SYNC_TIME, 0));
	}

	/** Taps sync on Home's history with the phone's server calls made by rest, until it ends. */
	private static void sync(HomeActivity home, ExerciseRest rest) throws Exception {
		// Replaces the private exerciseRest field of the shared mediator by reflection, so the
		// screen's sync goes through rest, which stays in place until it is replaced again. The
		// toasts are reset so the latest toast afterwards comes from this sync.
		Field field = ExerciseMediator.class.getDeclaredField("exerciseRest");
		field.setAccessible(true);
		field.set(exercises(), rest);
		ShadowToast.reset();
		shadowOf(home).clickMenuItem(R.id.action_history_sync);
		final View bar = home.findViewById(R.id.progressbar);
		waitFor(() -> bar.getVisibility() == View.GONE);
	}

	/** The history list once it holds that many rows. */
	private static ListView historyList(HomeActivity home, final int rows) throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.swipe_list_view);
		// Waits until the adapter exists and holds at least that many rows; more may still follow.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	/** A finger drags the row from its right end 200 px to the left. */
	private static void swipeLeft(ListView list, View row) {
		long down = SystemClock.uptimeMillis();
		// The touch starts 10 px inside the right edge, at the row's vertical centre.
		float x = row.getRight() - 10;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart, each 20 px further left, then an up at 200 px left after 330
			// ms; 500 ms of looper time then lets the row settle.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x - 200, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * For example, month 6 of 2015 with two runs gives 6月 2015年|2次.
	 */
	private static String header(int monthsAgo, int count) {
		return month(monthsAgo) + "月 " + year(monthsAgo) + "年|" + count + "次";
	}

	private static String day(long time) {
		return DAY_TIME.format(new Date(time));
	}

	private static int year(int monthsAgo) {
		Calendar c = Calendar.getInstance();
		// Noon on the 1st of that month is used, so the year is right even when monthsAgo crosses
		// a year boundary.
		c.setTimeInMillis(monthsAgo(monthsAgo, 1, 12, 0));
		return c.get(Calendar.YEAR);
	}

	private static int month(int monthsAgo) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(monthsAgo(monthsAgo, 1, 12, 0));
		// Calendar months are zero-based, hence + 1.
		return c.get(Calendar.MONTH) + 1;
	}
}
