/*
 * Tests HomeActivity's shell: the navigation drawer and title, the drawer header for visitors and
 * logged-in users, the prompt to sync or delete a visitor's runs after logging in, background
 * upload of a user's runs, the speech-engine install prompt, and the press-back-twice exit. State
 * comes from HomeFixture (visitor, logIn, run) and the local backend, which is stopped after each
 * test. Started screens are read from the application shadow one at a time, so each check takes
 * the next started intent.
 */
package com.belrevex.lepaoplus.home;

import static com.belrevex.lepaoplus.home.HomeFixture.dialogSaying;
import static com.belrevex.lepaoplus.home.HomeFixture.exercises;
import static com.belrevex.lepaoplus.home.HomeFixture.logIn;
import static com.belrevex.lepaoplus.home.HomeFixture.openHome;
import static com.belrevex.lepaoplus.home.HomeFixture.run;
import static com.belrevex.lepaoplus.home.HomeFixture.users;
import static com.belrevex.lepaoplus.home.HomeFixture.visitor;
import static com.belrevex.lepaoplus.home.HomeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.time.Duration;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.module.exercise.ExerciseFragment;
import com.belrevex.lepaoplus.module.history.HistoryFragment;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.plan.PlanFragment;
import com.belrevex.lepaoplus.module.ranking.RankingActivity;
import com.belrevex.lepaoplus.module.setting.SettingActivity;
import com.belrevex.lepaoplus.module.user.notification.UserNotificationActivity;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.module.welcome.SetNickAvatarActivity;
import com.belrevex.lepaoplus.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static final String VISITOR_DATA = "检测到存在游客数据,您可以同步或者删除数据";

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void theDrawerOpensEachSectionOrScreenAndTheTitleFollows() {
		visitor();
		HomeActivity home = openHome().get();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("ExerciseFragment") instanceof ExerciseFragment);
		assertEquals("运动", home.getSupportActionBar().getTitle());

		ListView list = (ListView) home.findViewById(R.id.drawer_list);
		// Items 1 and 2 swap the fragment in the container and the title follows it.
		shadowOf(list).performItemClick(1);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
		assertEquals("历史", home.getSupportActionBar().getTitle());
		shadowOf(list).performItemClick(2);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlanFragment);
		assertEquals("计划", home.getSupportActionBar().getTitle());

		// Items 3 to 5 start separate screens and leave the plan fragment in the container.
		shadowOf(list).performItemClick(3);
		assertEquals(RankingActivity.class.getName(), startedScreen());
		shadowOf(list).performItemClick(4);
		assertEquals(UserNotificationActivity.class.getName(), startedScreen());
		shadowOf(list).performItemClick(5);
		assertEquals(SettingActivity.class.getName(), startedScreen());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlanFragment);

		// For a visitor the header shows the login prompt, and tapping it opens the login screen.
		assertEquals("游客，点击登录", ((TextView) home.findViewById(R.id.drawer_nickname)).getText().toString());
		home.findViewById(R.id.drawer_header).performClick();
		assertEquals(LoginActivity.class.getName(), startedScreen());
	}

	@Test
	public void theDrawerHeaderShowsTheUsersNicknameAndOpensTheProfileToModify() throws Exception {
		logIn("header@example.com");
		users().updateNickname("晨跑小王");
		ActivityController<HomeActivity> controller = openHome();
		HomeActivity home = controller.get();

		assertEquals("晨跑小王", ((TextView) home.findViewById(R.id.drawer_nickname)).getText().toString());
		home.findViewById(R.id.drawer_header).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SetNickAvatarActivity.class.getName(), intent.getComponent().getClassName());
		// The modify marker travels as the intent's flags, not as an extra.
		assertEquals(SetNickAvatarActivity.FROM_MODIFY, intent.getFlags());

		// Home is stopped before the profile opens and restarted afterwards, so the header shows
		// the nickname saved in between.
		controller.pause().stop();
		SetNickAvatarActivity profile = Robolectric.buildActivity(SetNickAvatarActivity.class, intent).setup().get();
		((TextView) profile.findViewById(R.id.nickname)).setText("夜跑老王");
		shadowOf(profile).clickMenuItem(R.id.action_save);
		// Saving finishes the profile screen only after the save completes, so the test waits for
		// it.
		waitFor(profile::isFinishing);
		controller.restart().start().resume();
		assertEquals("夜跑老王", ((TextView) home.findViewById(R.id.drawer_nickname)).getText().toString());
	}

	@Test
	public void visitorRunsAreDeletedWhenTheUserChoosesDelete() throws Exception {
		visitor();
		// A run stored under user 0 before logging in is what triggers the visitor-data dialog on
		// home.
		run(0, 3000, 200);
		int userId = logIn("delete@example.com");
		openHome();

		// The left button deletes: neither the visitor nor the new user has any runs afterwards.
		dialogSaying(VISITOR_DATA).findViewById(R.id.left).performClick();
		assertFalse(exercises().isDataExist(0));
		assertFalse(exercises().isDataExist(userId));
	}

	@Test
	public void visitorRunsBecomeTheUsersAndAreUploadedWhenTheUserChoosesSync() throws Exception {
		visitor();
		run(0, 3000, 200);
		final int userId = logIn("sync@example.com");
		HomeActivity home = openHome().get();

		// The right button moves the visitor's run to the user, so the count shows 1 at once,
		// while the upload finishes later.
		dialogSaying(VISITOR_DATA).findViewById(R.id.right).performClick();
		assertFalse(exercises().isDataExist(0));
		assertEquals("1", ((TextView) home.findViewById(R.id.count_value)).getText().toString());
		waitFor(() -> exercises().getLastPersonalSport(userId).isSynced());
	}

	@Test
	public void aUsersRunsSyncInTheBackgroundWhenHomeOpens() throws Exception {
		final int userId = logIn("background@example.com");
		assertFalse(run(userId, 5000, 300).isSynced());
		openHome();

		// dialogSaying returns null when no such dialog is showing; with no visitor runs there is
		// no prompt, yet the user's own run is still uploaded.
		assertNull(dialogSaying(VISITOR_DATA));
		waitFor(() -> exercises().getLastPersonalSport(userId).isSynced());
	}

	@Test
	public void withoutASpeechEngineTheInstallIsOfferedAndItsFailureToasted() {
		visitor();
		HomeActivity home = openHome().get();

		// The right button of the install prompt tries the install; the test expects the failure
		// toast and no started screen.
		dialogSaying(home.getString(R.string.tts_tip_not_installed)).findViewById(R.id.right).performClick();
		assertEquals("语音服务安装失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeavesTheAppOnceOnlyToasts() {
		visitor();
		HomeActivity home = openHome().get();

		assertTrue(pressBack(home));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 3.1 s lets the window lapse, so the second press only shows the toast again, for
		// a total of two toasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		pressBack(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(app).getNextStartedActivity());

		SecurityManager before = System.getSecurityManager();
		// Replaces the security manager so the exit call throws instead of ending the test JVM;
		// the permission checks are no-ops so everything else keeps working, and the finally block
		// restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This press comes within three seconds of the last one, so the app exits with status
			// 0.
			pressBack(home);
			fail("the second Back did not end the process");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the app starts the launcher's home screen.
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
	}

	private boolean pressBack(HomeActivity home) {
		// Calls onKeyDown directly; the result says whether the activity consumed the key.
		return home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String startedScreen() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}
}
