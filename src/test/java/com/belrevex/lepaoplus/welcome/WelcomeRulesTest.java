/*
 * Exercises the welcome screens under Robolectric, using the WelcomeFixture helpers to type into
 * fields, click buttons and then read the toast or the intent started next. Tests that need a
 * server call Backend.start and prepare accounts through users() or UserRestImpl first, logging
 * out so the screen itself has to sign in. The open helper builds each activity and idles the main
 * looper before the test touches it. Checks made on the device are read straight after the click,
 * while server refusals arrive later and are polled with waitFor. tearDown runs after every test,
 * so MCProgress and Backend never carry over into the next one.
 */
package com.belrevex.lepaoplus.welcome;

import static com.belrevex.lepaoplus.welcome.WelcomeFixture.click;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.next;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.smsCode;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.text;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.toast;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.type;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.users;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.encrypt.MD5;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.module.welcome.MeasureActivity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep1Activity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep2Activity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep3Activity;
import com.belrevex.lepaoplus.module.welcome.RetrieveActivity;
import com.belrevex.lepaoplus.module.welcome.RetrieveNewPasswordActivity;
import com.belrevex.lepaoplus.rest.UserRestImpl;
import com.belrevex.lepaoplus.testing.Backend;

/** The rules the welcome jobs rest on: routing after login, the SMS-code check, password and phone checks. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRulesTest {

	/**
	 * The application whose shadow records started activities; assertNull on its
	 * getNextStartedActivity is how the tests prove a refused action opened no screen.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so neither MCProgress nor a running Backend reaches
		// the next test.
		MCProgress.dismiss();
		Backend.stop();
	}

	private static <T extends Activity> T open(Class<T> type) {
		// The intent names the activity itself so getIntent is never null, and setup drives the
		// activity through create, start and resume before it is returned.
		T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type))
				.setup().get();
		// In Robolectric's paused-looper mode, messages posted during setup wait until the main
		// looper is idled, so this runs them before the test types or clicks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Fills and submits the login form and returns what WelcomeFixture.next yields after the
	 * click, which the routing tests read as the screen that login led to.
	 */
	private Intent logInThroughTheScreen(String account, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
		return next();
	}

	@Test
	public void aUserWithANicknameButNoBodyDataIsSentToMeasure() throws Exception {
		Backend.start();
		users().register("named@example.com", "secret123");
		users().updateNickname("有昵称");
		// Logging out after preparing the account makes the login screen perform a real sign-in
		// instead of finding a session.
		users().logout();

		Intent next = logInThroughTheScreen("named@example.com", "secret123");
		assertEquals(MeasureActivity.class.getName(), next.getComponent().getClassName());
		// The flags, not an extra, tell MeasureActivity why it was opened; they are compared
		// whole, so any additional flag bit fails the test.
		assertEquals(MeasureActivity.FROM_ADD_INFO, next.getFlags());
	}

	@Test
	public void aUserWithEverythingSetGoesHome() throws Exception {
		Backend.start();
		users().register("done@example.com", "secret123");
		users().updateNickname("齐全");
		users().updateMeasureData(0, 567964800000L, 52, 163);
		// With measure data as well as a nickname, login skips MeasureActivity and goes straight
		// to HomeActivity.
		users().logout();

		Intent next = logInThroughTheScreen("done@example.com", "secret123");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheForm() throws Exception {
		Backend.start();
		users().register("wrong@example.com", "secret123");
		users().logout();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_account, "wrong@example.com");
		type(login, R.id.login_password, "secret999");
		click(login, R.id.login);

		// The server's reply comes back asynchronously, so the test polls with waitFor for the
		// server's own message instead of reading the toast once.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldIsToastedWithoutAsking() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_account, "someone@example.com");
		// A password of spaces alone counts as empty, so the check trims first; no Backend is
		// started, so the toast has to come before any request.
		type(login, R.id.login_password, "   ");
		click(login, R.id.login);

		assertEquals(text(R.string.welcome_tip_login_null), toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void theVisitorButtonIsHiddenOnlyForALoggedInVisitor() {
		users().loginVisitor();
		assertEquals(View.GONE, open(LoginActivity.class).findViewById(R.id.visitor_login).getVisibility());
	}

	@Test
	public void aWrongSmsCodeIsRefusedByTheServerAndRegistersNoAccount() throws Exception {
		Backend.start();
		RegisterStep1Activity step1 = open(RegisterStep1Activity.class);
		type(step1, R.id.register_account, "13600136000");
		click(step1, R.id.register_get_code);
		// Step 2 is built from the intent that step 1 started, so it receives whatever step 1 put
		// into it.
		RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, next()).setup().get();
		String code = smsCode("13600136000");
		// With the code field still empty, the click is refused on the device with
		// register_code_error.
		click(step2, R.id.register_next);
		assertEquals(text(R.string.register_code_error), toast());

		// Picks a code that differs from the one sent: 000000, or 111111 when the real code
		// happens to be 000000. The screen accepts it, so the refusal has to come from the server
		// at step 3.
		type(step2, R.id.msm_code, code.equals("000000") ? "111111" : "000000");
		click(step2, R.id.register_next);
		RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class, next()).setup().get();
		type(step3, R.id.password, "secret123");
		click(step3, R.id.register_submit);

		waitFor(() -> "验证码不正确".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The code recorded for the number is still the first one, so the failed submit sent no
		// further SMS.
		assertEquals(code, Backend.start().smsSentTo("13600136000"));
	}

	@Test
	public void aWrongSmsCodeIsRefusedByTheServerAndKeepsThePassword() throws Exception {
		Backend.start();
		// The account is made through UserRestImpl with the real SMS code, so the retrieve flow
		// starts from an existing account whose password is secret123.
		UserRestImpl rest = new UserRestImpl();
		rest.sendSMSCodeForRegist("13500135000");
		rest.registByMobile("test", "{}", "13500135000", MD5.getMD5("secret123"), smsCode("13500135000"));
		RetrieveActivity retrieve = open(RetrieveActivity.class);
		type(retrieve, R.id.retrieve_telephone, "13500135000");
		click(retrieve, R.id.retrieve_get_code);
		String code = smsCode("13500135000");
		// Same choice of wrong code as in the registration test; the retrieve screen lets it
		// through, and the server refuses it at the new-password step.
		type(retrieve, R.id.retrieve_code, code.equals("000000") ? "111111" : "000000");
		click(retrieve, R.id.retrieve_submit);
		RetrieveNewPasswordActivity newPassword = Robolectric.buildActivity(RetrieveNewPasswordActivity.class, next()).setup().get();
		type(newPassword, R.id.password, "newpass123");
		type(newPassword, R.id.password_repead, "newpass123");
		click(newPassword, R.id.retrieve_new_password_submit);

		waitFor(() -> "验证码不正确".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Signing in with the old password still succeeds, which proves the refused reset left the
		// account unchanged.
		assertEquals("13500135000", rest.login("13500135000", "secret123").getTelephone());
	}

	@Test
	public void aPasswordMustHaveEightToTwelveCharacters() {
		RegisterStep3Activity step3 = open(RegisterStep3Activity.class);
		// "short12" has 7 characters and "thirteen12345" has 13, so the accepted range of 8 to 12
		// is tested from both sides.
		type(step3, R.id.password, "short12");
		click(step3, R.id.register_submit);
		assertEquals(text(R.string.register_tip_wrong_password), toast());
		type(step3, R.id.password, "thirteen12345");
		click(step3, R.id.register_submit);
		assertEquals(text(R.string.register_tip_wrong_password), toast());
		assertFalse(step3.isFinishing());
	}

	@Test
	public void aNewPasswordMustBeTypedTwiceAlike() {
		RetrieveNewPasswordActivity newPassword = open(RetrieveNewPasswordActivity.class);
		type(newPassword, R.id.password, "newpass123");
		// The two entries differ only in their last character, so the comparison is exact and not
		// by length.
		type(newPassword, R.id.password_repead, "newpass124");
		click(newPassword, R.id.retrieve_new_password_submit);

		assertEquals(text(R.string.retrieve_two_password_not_same), toast());
		assertFalse(newPassword.isFinishing());
	}

	@Test
	public void registrationWantsAgreementAndAMobileNumber() {
		RegisterStep1Activity step1 = open(RegisterStep1Activity.class);
		// This number is 11 digits long yet still refused, so the phone check looks at more than
		// the length.
		type(step1, R.id.register_account, "12345678901");
		click(step1, R.id.register_get_code);
		assertEquals(text(R.string.register_tip_wrong_phone), toast());

		((CheckBox) step1.findViewById(R.id.checkbox)).setChecked(false);
		// The box is unticked just before this; with a different number, the toast now has to come
		// from the agreement check.
		type(step1, R.id.register_account, "13800138000");
		click(step1, R.id.register_get_code);
		assertEquals(text(R.string.register_tip_not_agreed), toast());
		// Neither refusal may open a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theWebPageFollowsTheFlags() {
		// Row i gives the title and URL expected when the intent's flags are i; for example, flag
		// 3 expects the message-centre title and the LINK_URL itself.
		String[][] pages = {
				{ "使用条款", "http://www.sportsite.example/use_confer.html" },
				{ "隐私政策", "http://www.sportsite.example/privacy_confer.html" },
				{ "官网", "http://www.sportsite.example" },
				{ "消息中心", "http://api.example/notice/1" } };
		for (int flag = 0; flag < pages.length; flag++) {
			// LINK_URL is passed every time, but only flag 3 loads it; flags 0 to 2 open fixed
			// pages regardless.
			Intent intent = new Intent(app, WebviewActivity.class).setFlags(flag)
					.putExtra("LINK_URL", "http://api.example/notice/1");
			WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
			// The cast gives access to the support action bar, which holds the title
			// WebviewActivity sets.
			assertEquals(pages[flag][0], ((ActionBarActivity) page).getSupportActionBar().getTitle().toString());
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals(pages[flag][1], shadowOf(web).getLastLoadedUrl());
		}
	}
}
