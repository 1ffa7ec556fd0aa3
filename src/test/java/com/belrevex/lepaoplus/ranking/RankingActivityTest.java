/*
 * Drives RankingActivity end to end against the Backend. Each test registers runners with uploaded
 * runs through RankingFixture, opens the screen, and waits with until() for the asynchronous
 * requests that fill the header and the two pager tabs (0 for the week, 1 for the month). Each tab
 * is a PullToRefreshListView whose RankingListAdapter is wrapped in a HeaderViewListAdapter; the
 * helpers unwrap it and find the footer "more" row and its progress bar inside the list. setUp
 * gives every test a new Backend with no data file, and tearDown dismisses any MCProgress dialog
 * and stops the Backend.
 */
package com.belrevex.lepaoplus.ranking;

import static com.belrevex.lepaoplus.ranking.RankingFixture.backend;
import static com.belrevex.lepaoplus.ranking.RankingFixture.runner;
import static com.belrevex.lepaoplus.ranking.RankingFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.List;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.module.component.PullToRefreshListView;
import com.belrevex.lepaoplus.module.ranking.RankingActivity;
import com.belrevex.lepaoplus.module.ranking.RankingListAdapter;
import com.belrevex.lepaoplus.module.ranking.RankingPagerAdapter;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.rest.RankingRestImpl;
import com.belrevex.lepaoplus.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Set by open() or by a test directly. Every view helper reads it, so it must point at the
	 * current instance, including after recreate().
	 */
	private RankingActivity activity;

	@Before
	public void setUp() throws Exception {
		backend(null, null, null);
	}

	@After
	public void tearDown() {
		MCProgress.dismiss();
		Backend.stop();
	}

	private RankingActivity open() {
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		// Both tabs must have rows and must have stopped refreshing. Waiting on rows alone could
		// return while a list is still in its pull state.
		until("the first lists", () -> !rows(0).isEmpty() && !rows(1).isEmpty()
				&& !list(0).isPullRefreshing() && !list(1).isPullRefreshing());
		return activity;
	}

	private PullToRefreshListView list(int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.result_pager);
		// getView() on the page fragment is null until that fragment's view exists, so these
		// helpers work only after setup().
		View page = ((RankingPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return (PullToRefreshListView) page.findViewById(R.id.week_month_listview);
	}

	private RankingListAdapter adapter(int tab) {
		return (RankingListAdapter) ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
	}

	private List<Ranking> rows(int tab) {
		List<Ranking> rows = adapter(tab).getList();
		// The adapter's list is null before the first load. Returning an empty list lets the
		// conditions call isEmpty() and size() without a NullPointerException.
		return rows == null ? java.util.Collections.<Ranking>emptyList() : rows;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private TextView more(int tab) {
		return (TextView) list(tab).findViewById(R.id.mb_more_Btn);
	}

	/** The user scrolls the week list to its end until no "more" row is left. */
	private void scrollThroughEveryPage() {
		ListView listView = list(0);
		ProgressBar loading = (ProgressBar) listView.findViewById(R.id.refresh_progress);
		until("every page", () -> {
			// Scroll to the last row only while the more row shows and no load is running, so the
			// same page is not requested twice. until() repeats the step until the more row
			// disappears, which marks the last page as loaded.
			if (more(0).getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE) {
				listView.setSelection(listView.getCount() - 1);
			}
			return more(0).getVisibility() == View.GONE && loading.getVisibility() == View.GONE;
		});
	}

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 100, y, 0);
	}

	@Test
	public void theHeaderShowsTheWeekAndTheMonthSwitchedWithTheTabs() throws Exception {
		long now = System.currentTimeMillis();
		runner("老周", 5000, now - 7 * DAY); // never this week; this month after the 7th
		runner("小李", 3000, now);
		runner("我自己", 1234, now);

		open();
		// Week header: two runners ran this week, and the user with 1234 m is second behind 3000
		// m. 1234 m is shown as "1.23公里".
		assertEquals("2", text(R.id.ranking_count));
		assertEquals("2", text(R.id.current_ranking));
		assertEquals("1.23公里", text(R.id.distance));

		// The month figures depend on the day of the month, so the expected values are fetched
		// from the same REST call rather than fixed.
		Ranking month = new RankingRestImpl().getHeadRankingData().get(1);
		// The tab strip's first child holds the tab views; child 1 is the month tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.result_tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(month.getBest(), text(R.id.ranking_count));
		assertEquals(String.valueOf(month.getSort()), text(R.id.current_ranking));

		tabs.getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("2", text(R.id.ranking_count));
	}

	@Test
	public void theListsPageThroughEveryPageAndAPullReloadsTheFirst() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			// Distances are 1001, 2001 … 12001 m, so runner 12 leads with 12001 m, shown as
			// "12.00公里".
			runner("跑者" + i, 1000 * i + 1, now);
		}
		open();

		List<Ranking> week = rows(0);
		// The first page holds 10 of the 12 rows, and the more footer stays visible for the rest.
		assertEquals(10, week.size());
		assertEquals("跑者12", week.get(0).getNickname());
		View first = adapter(0).getView(0, null, list(0));
		assertEquals("1", ((TextView) first.findViewById(R.id.ranking_id)).getText().toString());
		assertEquals("12.00公里", ((TextView) first.findViewById(R.id.run_distance)).getText().toString());
		// The trophy shows on place 1 and is gone by place 4.
		assertEquals(View.VISIBLE, first.findViewById(R.id.trophy).getVisibility());
		View fourth = adapter(0).getView(3, null, list(0));
		assertEquals(View.GONE, fourth.findViewById(R.id.trophy).getVisibility());
		assertEquals(View.VISIBLE, more(0).getVisibility());

		scrollThroughEveryPage();
		// Page 2 added the last 2 rows, and the places run from 1 to 12 with no gap or repeat
		// across the page boundary.
		assertEquals(12, rows(0).size());
		for (int i = 0; i < 12; i++) {
			assertEquals(i + 1, rows(0).get(i).getSort());
		}

		// the user pulls the top of the list down and lets go
		PullToRefreshListView listView = list(0);
		listView.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The finger goes down at y 100, moves to 300 and then 600, and lifts: a 500 px drag from
		// the top that the list has to treat as a pull.
		listView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		listView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		listView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 600));
		listView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 600));
		assertTrue(listView.isPullRefreshing());
		until("the refresh", () -> !listView.isPullRefreshing());
		// A pull reloads only the first page: the list is back to 10 rows and the more footer is
		// visible again.
		assertEquals(10, rows(0).size());
		assertEquals(View.VISIBLE, more(0).getVisibility());
	}

	@Test
	public void theAvatarSwitchesToTheRunnersAroundTheUserAndBack() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 7; i++) {
			runner("跑者" + i, 1000 * i + 1, now);
		}
		runner("我自己", 500, now); // place 8 of 8: around it, places 3 to 8

		open();
		activity.findViewById(R.id.avatar).performClick();
		// The avatar tap shows a ProgressDialog while the lists around the user load.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		// Around the user means 6 rows per tab, places 3 to 8.
		until("the around lists", () -> rows(0).size() == 6 && rows(1).size() == 6);
		assertEquals("附近排行", activity.getActionBar().getTitle().toString());
		assertEquals(3, rows(0).get(0).getSort());
		// The view around the user has no more footer.
		assertEquals(View.GONE, more(0).getVisibility());
		View me = adapter(0).getView(5, null, list(0));
		// Row 5 is the user's own place 8, labelled "我" instead of the nickname.
		assertEquals("我", ((TextView) me.findViewById(R.id.username)).getText().toString());

		// a pull keeps the list that is shown
		list(0).pullRefresh();
		until("the refresh", () -> !list(0).isPullRefreshing());
		assertEquals(6, rows(0).size());
		// The list still starts at place 3, so the pull reloaded the list around the user, not the
		// total one.
		assertEquals(3, rows(0).get(0).getSort());

		activity.findViewById(R.id.avatar).performClick();
		// A second tap returns to the total lists: all 8 runners, starting from place 1.
		until("the total lists", () -> rows(0).size() == 8);
		assertEquals("总排行", activity.getActionBar().getTitle().toString());
		assertEquals(1, rows(0).get(0).getSort());
	}

	@Test
	public void aFailedLoadOfMoreLeavesThatPageForTheNextScroll() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			runner("跑者" + i, 1000 * i + 1, now);
		}
		open();
		// The real token is kept so it can be put back after the failure.
		String token = MCSharePreference.getString("token", null);
		MCSharePreference.put("token", "stale"); // the server refuses the next page
		ListView listView = list(0);
		ProgressBar loading = (ProgressBar) listView.findViewById(R.id.refresh_progress);
		ShadowToast.reset();
		// Scrolling to the last row requests page 2, which fails. The test waits for the error
		// toast and for the footer progress to hide.
		listView.setSelection(listView.getCount() - 1);
		until("the failed load", () -> ShadowToast.getTextOfLatestToast() != null
				&& loading.getVisibility() == View.GONE);

		// With the token restored, the next scroll must load the same page and reach all 12 rows,
		// so the failed page was not counted as loaded.
		MCSharePreference.put("token", token);
		scrollThroughEveryPage();
		assertEquals(12, rows(0).size());
	}

	@Test
	public void aRecreatedScreensAvatarSwitchesTheListsItShows() throws Exception {
		long now = System.currentTimeMillis();
		runner("跑者", 3001, now);
		runner("我自己", 500, now);
		ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class).setup();
		activity = controller.get();
		until("the first lists", () -> rows(0).size() == 2 && !list(0).isPullRefreshing());

		// recreate() returns a new activity instance. The field must be replaced so that list()
		// and the avatar click reach the new views.
		activity = controller.recreate().get(); // e.g. after a configuration change
		activity.findViewById(R.id.avatar).performClick();
		// The lists around the user fill on the recreated screen, so its avatar handler still
		// switches the lists shown.
		until("the around lists", () -> rows(0).size() == 2 && rows(1).size() == 2
				&& !list(0).isPullRefreshing());
		assertEquals("附近排行", activity.getActionBar().getTitle().toString());
	}

	@Test
	public void aVisitorTappingTheAvatarIsAskedToLogIn() throws Exception {
		RankingFixture.users().loginVisitor();
		activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
		// Waits until the first loads end with no rows and the progress dialog was shown and then
		// dismissed.
		until("the first requests", () -> !list(0).isPullRefreshing() && rows(0).isEmpty()
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.avatar).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The dialog is a prompt, not a progress dialog, and the title stays on the total list.
		assertFalse(prompt instanceof android.app.ProgressDialog);
		assertEquals("总排行", activity.getActionBar().getTitle().toString());

		// Tapping the prompt's right button starts LoginActivity.
		prompt.findViewById(R.id.right).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theHeaderWordsAPlaceOverAThousandAndACountOverAHundredThousand() throws Exception {
		runner("我自己", 1000, System.currentTimeMillis());
		open();
		// updateHeadData is private; reflection lets the test feed it edge values directly.
		Method update = RankingActivity.class.getDeclaredMethod("updateHeadData", Ranking.class);
		update.setAccessible(true);

		// Above the limits: best 100001 becomes "10万+" and place 1001 becomes "千名以外". A distance
		// of 500 m prints as "0.50公里".
		update.invoke(activity, JsonUtil.toObj("{\"type\":\"0\",\"best\":\"100001\",\"sort\":1001,\"distance\":\"500\"}", Ranking.class));
		assertEquals("10万+", text(R.id.ranking_count));
		assertEquals("千名以外", text(R.id.current_ranking));
		assertEquals("0.50公里", text(R.id.distance));

		// Exactly at the limits, 100000 and 1000 are shown as they are, and a distance of 0 shows
		// "暂无数据" instead of a number.
		update.invoke(activity, JsonUtil.toObj("{\"type\":\"0\",\"best\":\"100000\",\"sort\":1000,\"distance\":\"0\"}", Ranking.class));
		assertEquals("100000", text(R.id.ranking_count));
		assertEquals("1000", text(R.id.current_ranking));
		assertEquals("暂无数据", text(R.id.distance));
	}
}
