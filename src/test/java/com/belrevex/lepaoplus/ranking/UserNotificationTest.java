/*
 * Drives the notification screens end to end through Robolectric, against the Backend helper that
 * the fixture's backend call fills with data. The first test seeds twelve notifications and checks
 * that the list shows ten. It then loads the rest when the last position is selected, and opens
 * the newest one, following the intent into WebviewActivity while the read mark, unread count and
 * broadcast update. The second test sends push broadcasts to a running HomeActivity and follows
 * the opened push through SplashActivity into the notification centre. Every check on background
 * work polls with until instead of asserting at once.
 */
package com.belrevex.lepaoplus.ranking;

import static com.belrevex.lepaoplus.ranking.RankingFixture.backend;
import static com.belrevex.lepaoplus.ranking.RankingFixture.until;
import static com.belrevex.lepaoplus.ranking.RankingFixture.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserNotificationMediator;
import com.belrevex.lepaoplus.model.user.notification.UserNotification;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.module.component.PullToRefreshListView;
import com.belrevex.lepaoplus.module.home.DrawerFragment;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.user.notification.UserNotificationActivity;
import com.belrevex.lepaoplus.module.user.notification.UserNotificationListAdapter;
import com.belrevex.lepaoplus.module.welcome.SplashActivity;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.Constant;

@RunWith(RobolectricTestRunner.class)
public class UserNotificationTest {

	/**
	 * Shared by both tests for the mediator lookup, for sending broadcasts and for the shadow that
	 * records started activities and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Any progress dialog a test leaves open is dismissed before the backend stops, so it
		// cannot carry over into the next test.
		MCProgress.dismiss();
		Backend.stop();
	}

	@Test
	public void theCentreListsPageByPageAndOpensANotificationAsRead() throws Exception {
		StringBuilder data = new StringBuilder();
		// Twelve notifications fill one page of ten plus two. Id n is sent on day 10 + n, so id 12
		// (day 22) is the newest and must be the first row.
		for (int id = 1; id <= 12; id++) {
			data.append("notification.").append(id).append(".title=通知").append(id).append('\n')
					.append("notification.").append(id).append(".description=内容").append(id).append('\n')
					.append("notification.").append(id).append(".sendTime=2015-09-").append(10 + id).append(" 08:00:00\n")
					.append("notification.").append(id).append(".linkUrl=http://www.sportapp.example/notice/")
					.append(id).append(".html\n");
		}
		// Only the notification data is passed; the fixture's other two inputs stay null.
		backend(data.toString(), null, null);
		users().register("me@example.com", "secret1");
		UserNotificationMediator notifications = (UserNotificationMediator) MediatorManager.getInstance(app)
				.get(MediatorManager.USERNOTIFICATION_MEDIATOR);

		UserNotificationActivity centre = Robolectric.buildActivity(UserNotificationActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) centre.findViewById(R.id.notification_listview);
		UserNotificationListAdapter adapter = (UserNotificationListAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		TextView more = (TextView) list.findViewById(R.id.mb_more_Btn);
		// The list loads asynchronously, so the test polls until the first ten rows are there
		// before it reads any view.
		until("the first page", () -> adapter.getCount() == 10);
		assertEquals("消息中心", centre.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		View newest = adapter.getView(0, null, list);
		assertEquals("通知12", ((TextView) newest.findViewById(R.id.notifi_title)).getText().toString());
		assertEquals("2015-09-22", ((TextView) newest.findViewById(R.id.msg_date)).getText().toString());

		// Selecting the last position asks for the next page. The remaining two rows bring the
		// count to 12, and with nothing left to load the more button is hidden.
		list.setSelection(list.getCount() - 1);
		until("the second page", () -> adapter.getCount() == 12);
		assertEquals(View.GONE, more.getVisibility());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the wrapped adapter, id 12, is the row that opens, because the header takes
		// list position 0.
		list.performItemClick(newest, 1, 0); // the first row under the pull header
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(WebviewActivity.FLAG_NOTIFICATION, open.getFlags());
		UserNotification first = (UserNotification) adapter.getItem(0);
		String link = "http://www.sportapp.example/notice/12.html";
		assertEquals(link, open.getStringExtra("LINK_URL"));
		// The read mark is set in the background. Afterwards the unread count drops from 12 to 11,
		// and a not-read broadcast goes out so other screens can refresh.
		until("the read mark", () -> first.getIsRead() == 1);
		assertEquals(11, notifications.getCountNotReadNotification());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Constant.ACTION_NOT_READ_NOTIFICATION.equals(i.getAction())));

		// Building WebviewActivity from the same intent checks that the link extra and the
		// notification flag make it load the page and show the centre's title.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
		assertEquals(link, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.notification_center), web.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void aPushMessageRefreshesTheUnreadCountAndAnOpenedPushLeadsToTheCentre() throws Exception {
		// No notifications are seeded, yet the backend still reports three unread, which the
		// drawer text below expects.
		backend(null, null, null);
		users().register("me@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_list);

		// A received push message should make the drawer fetch the unread count again and rewrite
		// its notification item.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息"));
		until("the unread count", () -> "消息（3条未读）".equals(drawer.getItemAtPosition(DrawerFragment.ITEM_NOTIFICATION)));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash;
		// If no splash intent was ever started, getNextStartedActivity runs out and returns null,
		// and the loop then throws, failing the test.
		do {
			splash = shadowOf(app).getNextStartedActivity(); // after what Home started on opening
		} while (!SplashActivity.class.getName().equals(splash.getComponent().getClassName()));
		// The extra tells the splash screen to go straight to the notification centre.
		assertEquals(UserNotificationActivity.TAG, splash.getStringExtra("ACTIVITY_NAME"));

		SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		until("the centre", opened::isFinishing);
		assertEquals(UserNotificationActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After the centre starts, 1.5 s pass with no further started activity. This shows the
		// splash screen did not go on to its usual start-up steps.
		long end = System.currentTimeMillis() + 1500;
		until("the other start steps, had they run", () -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
