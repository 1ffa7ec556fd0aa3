/*
 * Runs each job of the welcome screens end to end under Robolectric. The app talks over HTTP to
 * the server that Backend starts. Each step opens the activity the previous one started, fills in
 * and clicks its views, and checks the next start, the toasts and the signed-in user. Results
 * between activities are handed back by hand with receiveResult or callOnActivityResult. Every
 * test ends in tearDown, which dismisses the shared progress dialog and stops the server, so no
 * test sees another test's accounts.
 */
package com.belrevex.lepaoplus.welcome;

import static com.belrevex.lepaoplus.welcome.WelcomeFixture.click;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.next;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.pressDialog;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.smsCode;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.tap;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.text;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.toast;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.type;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.users;
import static com.belrevex.lepaoplus.welcome.WelcomeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.encrypt.MD5;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.setting.SettingActivity;
import com.belrevex.lepaoplus.module.welcome.CropImageActivity;
import com.belrevex.lepaoplus.module.welcome.FirstGuideActivity;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.module.welcome.MeasureActivity;
import com.belrevex.lepaoplus.module.welcome.QQLoginAuthActivity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep1Activity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep2Activity;
import com.belrevex.lepaoplus.module.welcome.RegisterStep3Activity;
import com.belrevex.lepaoplus.module.welcome.RegisterUnbindReminderActivity;
import com.belrevex.lepaoplus.module.welcome.RetrieveActivity;
import com.belrevex.lepaoplus.module.welcome.RetrieveByEmailActivity;
import com.belrevex.lepaoplus.module.welcome.RetrieveNewPasswordActivity;
import com.belrevex.lepaoplus.module.welcome.SetNickAvatarActivity;
import com.belrevex.lepaoplus.module.welcome.SplashActivity;
import com.belrevex.lepaoplus.rest.UserRestImpl;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.SportDataTransferUtil;
import com.belrevex.lepaoplus.util.TimeUtil;

/** One test a job of the welcome screens, from the screen where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// MCProgress is dismissed through a static call, so a progress dialog left open by one
		// test does not carry into the next.
		MCProgress.dismiss();
		Backend.stop();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails with both class names when the started activity is not the expected one, before
		// anything is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what onCreate and onResume posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private LoginActivity openLogin() {
		return open(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	/** Chooses a sex on the measurement screen and goes through every page to the end. */
	private static void measure(MeasureActivity measure, int body) {
		// The sex is chosen by touch, so this taps rather than clicks.
		tap(measure.findViewById(body));
		for (int page = 0; page < 5; page++) { // weight, height, birthday, habit, BMI, complete
			// A second of looper time lets each page's transition finish before next is clicked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			click(measure, R.id.btn_next);
		}
	}

	@Test
	public void job1_logInWithAccountAndPassword() throws Exception {
		Backend.start();
		// The account is made through the mediator and signed out again, so the login screen
		// starts with no user while the server knows the account.
		users().register("runner@example.com", "secret123");
		users().logout();

		LoginActivity login = openLogin();
		type(login, R.id.login_account, "runner@example.com");
		type(login, R.id.login_password, "secret123");
		click(login, R.id.login);

		Intent profile = next();
		assertEquals(SetNickAvatarActivity.class.getName(), profile.getComponent().getClassName());
		// The mode of SetNickAvatarActivity travels in the intent flags.
		assertEquals(SetNickAvatarActivity.FROM_REGISTER, profile.getFlags());
		assertTrue(login.isFinishing());
		assertEquals("runner@example.com", users().getUser().getAccount());
	}

	@Test
	public void job2_aVisitorMeasuresOfflineAndGoesHome() throws Exception {
		// No Backend.start(): the visitor path needs no server.
		LoginActivity login = openLogin();
		assertEquals(View.VISIBLE, login.findViewById(R.id.visitor_login).getVisibility());
		click(login, R.id.visitor_login);

		Intent intent = next();
		assertEquals(MeasureActivity.FROM_REGISTER, intent.getFlags());
		// R.id.female_body leads to sex 0, which is checked below.
		measure(open(MeasureActivity.class, intent), R.id.female_body);

		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		User visitor = users().getUser();
		assertEquals(0, visitor.getUserId());
		assertEquals(0, visitor.getSex());
		// The wheels are left where they start, so weight and height end at their initial values,
		// within these bounds.
		assertTrue(visitor.getWeight() >= 49 && visitor.getWeight() <= 50);
		assertTrue(visitor.getHeight() >= 164 && visitor.getHeight() <= 165);
		// The goal is the step count SportDataTransferUtil gives for the age taken from the saved
		// birthday.
		assertEquals(SportDataTransferUtil.getStepByAge(TimeUtil.parseAgeFromBirthdayTime(visitor.getBirthday())),
				visitor.getGoal());
	}

	@Test
	public void job3_qqLoginWithoutQqGoesThroughTheWebSignIn() throws Exception {
		Backend.start();
		LoginActivity login = openLogin();
		// No app is installed under the package name the later qq_login test installs, so the
		// login falls back to QQLoginAuthActivity.
		click(login, R.id.qq_login);

		QQLoginAuthActivity qq = open(QQLoginAuthActivity.class, next());
		IntentForResult auth = shadowOf(login).getNextStartedActivityForResult();
		// Request code 0 is the one the next test passes to callOnActivityResult.
		assertEquals(0, auth.requestCode);
		WebView web = (WebView) qq.findViewById(R.id.qq_auth_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=token"));
		// Feeds in the redirect the sign-in page would load; its fragment carries the token
		// values.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"auth://tauth.qq.com/?#access_token=AB12CD&expires_in=7776000&openid=0F0F0F");
		assertTrue(qq.isFinishing());
		// Result code 10 is what the login screen is handed next.
		assertEquals(10, shadowOf(qq).getResultCode());
		assertEquals("0F0F0F", shadowOf(qq).getResultIntent().getStringExtra("openid"));

		// Passes the web activity's own result intent back to the login that asked for it.
		shadowOf(login).receiveResult(auth.intent, 10, shadowOf(qq).getResultIntent());
		Intent measure = next();
		assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
		// Measurement follows in FROM_ADD_INFO mode rather than FROM_REGISTER.
		assertEquals(MeasureActivity.FROM_ADD_INFO, measure.getFlags());
		assertEquals("qq", users().getUser().getPlatformType());
	}

	@Test
	public void job3_theQqWebSignInEndsOnALoginScreenBuiltAnew() throws Exception {
		Backend.start();
		// Built with no intent of its own, unlike openLogin.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		click(controller.get(), R.id.qq_login);
		assertEquals(QQLoginAuthActivity.class.getName(), next().getComponent().getClassName());

		// recreate() replaces the instance, so the result must reach the new one.
		LoginActivity login = controller.recreate().get(); // e.g. turned while QQ's page is open
		// The result extras are built by hand, with the same request code 0 and result code 10 as
		// the previous test.
		shadowOf(login).callOnActivityResult(0, 10, new Intent().putExtra("access_token", "AB12CD")
				.putExtra("expires_in", "7776000").putExtra("openid", "0F0F0F"));
		assertEquals(MeasureActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("qq", users().getUser().getPlatformType());
	}

	@Test
	public void job3_qqLoginWithQqInstalledGoesThroughTheApp() throws Exception {
		Backend.start();
		PackageInfo qqApp = new PackageInfo();
		qqApp.packageName = "com.tencent.mobileqq";
		// With a package of this name installed, the login goes through the installed app instead
		// of the web sign-in.
		shadowOf(app.getPackageManager()).installPackage(qqApp);

		click(openLogin(), R.id.qq_login);

		assertEquals(MeasureActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("qq", users().getUser().getPlatformType());
		int account = users().getUser().getUserId();
		// Saving body data for the account makes the second login skip measurement and go home.
		users().updateMeasureData(1, 567964800000L, 70, 175);
		users().logout();

		click(openLogin(), R.id.qq_login);
		// The second login has the same account id as the first, so the server matched the
		// returning user.
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(account, users().getUser().getUserId());
	}

	@Test
	public void job4_registerByMobileThenProfileThenMeasure() throws Exception {
		Backend.start();
		click(openLogin(), R.id.register);
		RegisterStep1Activity step1 = open(RegisterStep1Activity.class, next());
		type(step1, R.id.register_account, "13800138000");
		click(step1, R.id.register_get_code);

		Intent toStep2 = next();
		// Plain registration carries no "from" extra; binding from the reminder carries its TAG,
		// as job5 checks.
		assertNull(toStep2.getStringExtra("from"));
		RegisterStep2Activity step2 = open(RegisterStep2Activity.class, toStep2);
		// The tip masks the middle of the typed number.
		assertEquals("验证码已发送至 138****000", ((TextView) step2.findViewById(R.id.phone_tips)).getText().toString());
		// The code is read from what the server recorded for that number.
		type(step2, R.id.msm_code, smsCode("13800138000"));
		click(step2, R.id.register_next);

		RegisterStep3Activity step3 = open(RegisterStep3Activity.class, next());
		type(step3, R.id.password, "secret123");
		click(step3, R.id.register_submit);

		Intent toProfile = next();
		assertEquals(SetNickAvatarActivity.FROM_REGISTER, toProfile.getFlags());
		assertEquals("13800138000", users().getUser().getTelephone());
		SetNickAvatarActivity profile = open(SetNickAvatarActivity.class, toProfile);
		type(profile, R.id.nickname, "新跑者");
		// Saving is a menu item, clicked through the activity shadow.
		shadowOf(profile).clickMenuItem(R.id.action_save);

		Intent measure = next();
		assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
		assertEquals(MeasureActivity.FROM_REGISTER, measure.getFlags());
		assertTrue(profile.isFinishing());
		assertEquals("新跑者", users().getUser().getNickname());
	}

	@Test
	public void job5_aUserWithoutAPhoneBindsOneFromSettings() throws Exception {
		Backend.start();
		// The account is made by email, so it has no phone and settings shows the label for an
		// unbound account.
		users().register("bind@example.com", "secret123");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		assertEquals("未绑定", ((TextView) settings.findViewById(R.id.unbind_text)).getText().toString());
		click(settings, R.id.bind_layout);
		// Pausing and stopping settings puts it in the background while the bind flow runs;
		// restart() below brings it back.
		controller.pause().stop();

		RegisterUnbindReminderActivity reminder = open(RegisterUnbindReminderActivity.class, next());
		click(reminder, R.id.bind);
		Intent toStep1 = next();
		assertEquals(RegisterUnbindReminderActivity.TAG, toStep1.getStringExtra("from"));
		RegisterStep1Activity step1 = open(RegisterStep1Activity.class, toStep1);
		type(step1, R.id.register_account, "13900139000");
		click(step1, R.id.register_get_code);

		RegisterStep2Activity step2 = open(RegisterStep2Activity.class, next());
		type(step2, R.id.msm_code, smsCode("13900139000"));
		click(step2, R.id.register_next);

		// Binding ends on step 2 itself: it finishes with a toast and starts nothing, whereas
		// registration goes on to step 3.
		waitFor(step2::isFinishing);
		assertEquals(text(R.string.register_bind_success), toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("13900139000", users().getUser().getTelephone());
		// Logging in with the new phone and the email account's password returns that account, so
		// the server stored the binding.
		assertEquals("bind@example.com", new UserRestImpl().login("13900139000", "secret123").getAccount());

		controller.restart().start().resume();
		assertEquals("已绑定", ((TextView) settings.findViewById(R.id.unbind_text)).getText().toString());
		// Once the account is bound, the row opens a dialog instead of starting an activity.
		click(settings, R.id.bind_layout);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job6_retrieveAPasswordByPhoneThenLogInWithIt() throws Exception {
		Backend.start();
		UserRestImpl rest = new UserRestImpl();
		// A code is sent before registering by mobile; the password goes to the server as its MD5.
		rest.sendSMSCodeForRegist("13700137000");
		rest.registByMobile("test", "{}", "13700137000", MD5.getMD5("oldpass123"), smsCode("13700137000"));

		click(openLogin(), R.id.forget_password);
		RetrieveActivity retrieve = open(RetrieveActivity.class, next());
		type(retrieve, R.id.retrieve_telephone, "13700137000");
		click(retrieve, R.id.retrieve_get_code);
		type(retrieve, R.id.retrieve_code, smsCode("13700137000"));
		click(retrieve, R.id.retrieve_submit);

		RetrieveNewPasswordActivity newPassword = open(RetrieveNewPasswordActivity.class, next());
		type(newPassword, R.id.password, "newpass123");
		type(newPassword, R.id.password_repead, "newpass123");
		click(newPassword, R.id.retrieve_new_password_submit);

		// Setting the new password returns to a login screen, which shows the success toast.
		LoginActivity login = open(LoginActivity.class, next());
		assertEquals(text(R.string.retrieve_success), toast());
		type(login, R.id.login_account, "13700137000");
		type(login, R.id.login_password, "newpass123");
		click(login, R.id.login);
		// The new password works, and the login goes on to the profile screen.
		assertEquals(SetNickAvatarActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void job6_retrieveByEmailTellsWhereTheMailGoesAndTheLinksOpenTheTerms() throws Exception {
		Backend.start();
		users().register("mail@example.com", "secret123");
		users().logout();

		RetrieveActivity retrieve = open(RetrieveActivity.class, new Intent(app, RetrieveActivity.class));
		click(retrieve, R.id.clause);
		// Each link starts WebviewActivity with its own flag.
		assertEquals(WebviewActivity.FLAG_CLAUSE, next().getFlags());
		click(retrieve, R.id.privacy);
		assertEquals(WebviewActivity.FLAG_PRIVACY, next().getFlags());

		// Switches the form to email before the address is typed.
		click(retrieve, R.id.retrieve_tab_email);
		type(retrieve, R.id.retrieve_email, "mail@example.com");
		click(retrieve, R.id.retrieve_submit);

		Intent toMail = next();
		assertEquals("mail@example.com", toMail.getStringExtra("email"));
		RetrieveByEmailActivity mail = open(RetrieveByEmailActivity.class, toMail);
		assertTrue(((TextView) mail.findViewById(R.id.retrieve_email_tips)).getText().toString()
				.contains("mail@example.com"));
		// Going back starts the login screen afresh and finishes the mail screen.
		click(mail, R.id.retrieve_back_to_login);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(mail.isFinishing());
	}

	@Test
	public void job7_editTheProfileWithANewAvatarAndSave() throws Exception {
		Backend.start();
		users().register("me@example.com", "secret123");
		users().updateNickname("老跑者");
		users().updateMeasureData(1, 567964800000L, 70, 175);

		SetNickAvatarActivity profile = open(SetNickAvatarActivity.class,
				new Intent(app, SetNickAvatarActivity.class).setFlags(SetNickAvatarActivity.FROM_MODIFY));
		// The height saved by updateMeasureData shows as 175CM.
		assertEquals("175CM", ((TextView) profile.findViewById(R.id.height)).getText().toString());
		type(profile, R.id.nickname, "新名字");
		type(profile, R.id.signature, "每天五公里");
		click(profile, R.id.sex_woman);
		// Opens the height wheel; item 80 gives 180CM, so the wheel's items start at 100.
		click(profile, R.id.height);
		((WheelView) profile.findViewById(R.id.ZHeight)).setCurrentItem(80);
		click(profile, R.id.submit_height);
		assertEquals("180CM", ((TextView) profile.findViewById(R.id.height)).getText().toString());

		// The picked file goes through the gallery pick and then to the crop that the profile asks
		// for.
		IntentForResult crop = pickAvatar(profile, Uri.fromFile(photo()));
		CropImageActivity cropper = open(CropImageActivity.class, crop.intent);
		click(cropper, R.id.crop_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The drawable is compared by identity: a new object shows that the cropped image has been
		// loaded.
		Drawable before = ((ImageView) profile.findViewById(R.id.avatar)).getDrawable();
		// Hands the cropper's own result back to the profile.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		waitFor(() -> ((ImageView) profile.findViewById(R.id.avatar)).getDrawable() != before);

		shadowOf(profile).clickMenuItem(R.id.action_save);
		// Saving uploads and closes; the checks below read the user once the activity has
		// finished.
		waitFor(profile::isFinishing);
		User user = users().getUser();
		assertEquals("新名字", user.getNickname());
		assertEquals("每天五公里", user.getSignature());
		assertEquals(0, user.getSex());
		assertEquals(180, user.getHeight());
		// The avatar is now the URL the server gave for the upload.
		assertTrue(user.getAvatar().startsWith("http://"));
	}

	private File photo() throws Exception {
		File photo = new File(app.getCacheDir(), "photo.png");
		// A 120 by 80 solid red bitmap written as PNG; try-with-resources closes the stream even
		// if compress throws.
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	/** Chooses the picture from the gallery for the avatar; the crop the profile asks for then, if any. */
	private static IntentForResult pickAvatar(SetNickAvatarActivity profile, Uri picture) {
		click(profile, R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_choose_photo).performClick();
		// Choosing a photo asks the gallery for a result with ACTION_PICK.
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// Null when the profile started nothing after the pick, as for a picture it cannot find.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	@Test
	public void job7_aNewAvatarAloneIsOfferedForSavingOnBack() throws Exception {
		Backend.start();
		users().register("face@example.com", "secret123");
		users().updateNickname("换头像");
		SetNickAvatarActivity profile = open(SetNickAvatarActivity.class,
				new Intent(app, SetNickAvatarActivity.class).setFlags(SetNickAvatarActivity.FROM_MODIFY));

		Uri gone = Uri.parse("content://media.example/images/1"); // the gallery has no row for it
		// A cursor with the DATA column and no rows, so moveToFirst returns false.
		MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// setCursor takes a BaseCursor, so these four methods are forwarded to the MatrixCursor.
		shadowOf(app.getContentResolver()).setCursor(gone, new BaseCursor() {
			@Override public boolean moveToFirst() { return rows.moveToFirst(); }
			@Override public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
			@Override public String getString(int column) { return rows.getString(column); }
			@Override public void close() { rows.close(); }
		});
		assertNull(pickAvatar(profile, gone));
		assertEquals(text(R.string.profile_photo_notfound), toast());

		File photo = photo();
		IntentForResult crop = pickAvatar(profile, Uri.fromFile(photo));
		Drawable before = ((ImageView) profile.findViewById(R.id.avatar)).getDrawable();
		// The crop step is skipped here: the result carries the file path directly.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		waitFor(() -> ((ImageView) profile.findViewById(R.id.avatar)).getDrawable() != before);
		// A second upload that fails leaves the first one to be saved.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/no/such.png"));
		// Waits for the failure toast; the avatar already shown is kept.
		waitFor(() -> text(R.string.profile_upload_failed).equals(toast()));

		profile.onBackPressed();
		// Back offers to save the changed avatar, and the right button accepts.
		pressDialog(WelcomeFixture.RIGHT);
		waitFor(profile::isFinishing);
		assertTrue(users().getUser().getAvatar().startsWith("http://"));
	}

	@Test
	public void job7_logOutFromTheProfile() throws Exception {
		Backend.start();
		users().register("out@example.com", "secret123");
		users().updateNickname("要走了");
		SetNickAvatarActivity profile = open(SetNickAvatarActivity.class,
				new Intent(app, SetNickAvatarActivity.class).setFlags(SetNickAvatarActivity.FROM_MODIFY));

		click(profile, R.id.logout);
		// The right button confirms the logout.
		pressDialog(WelcomeFixture.RIGHT);

		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(profile.isFinishing());
		// No user is left signed in.
		assertNull(users().getUser());
	}

	@Test
	public void job8_aUserMeasuresFromSettingsAndTheBackendKeepsIt() throws Exception {
		Backend.start();
		users().register("body@example.com", "secret123");
		Calendar born = Calendar.getInstance();
		born.set(1990, Calendar.JUNE, 15);
		// The starting body data holds weight 72 and height 180, which the wheels below keep.
		users().updateMeasureData(1, born.getTimeInMillis(), 72, 180);

		MeasureActivity measure = open(MeasureActivity.class,
				new Intent(app, MeasureActivity.class).setFlags(MeasureActivity.FROM_SETTING));
		// Measurement from settings with the male figure chosen, which is sex 1.
		tap(measure.findViewById(R.id.male_body));
		for (int page = 0; page < 5; page++) { // weight, height, birthday, habit, BMI, complete
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Loop index 2 is where the birthday is set, before that page's next click. The month
			// wheel goes to Calendar.MARCH, and day item 19 gives day 20, so the day wheel counts
			// from 1 at item 0.
			if (page == 2) {
				((WheelView) measure.findViewById(R.id.month)).setCurrentItem(Calendar.MARCH);
				((WheelView) measure.findViewById(R.id.day)).setCurrentItem(19);
			}
			click(measure, R.id.btn_next);
		}

		waitFor(measure::isFinishing);
		// Opened from settings, the screen finishes with RESULT_OK instead of starting the home
		// screen.
		assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
		User user = users().getUser();
		assertEquals(1, user.getSex());
		assertEquals(72, user.getWeight());
		assertEquals(180, user.getHeight());
		// Only the month and day were changed; the year stays as stored.
		born.setTimeInMillis(user.getBirthday());
		assertEquals("1990-3-20", born.get(Calendar.YEAR) + "-" + (born.get(Calendar.MONTH) + 1) + "-"
				+ born.get(Calendar.DAY_OF_MONTH));
		// A fresh login from the server returns the same values, so they were sent and not only
		// kept locally.
		User kept = new UserRestImpl().login("body@example.com", "secret123");
		assertEquals(user.getWeight(), kept.getWeight());
		assertEquals(user.getHeight(), kept.getHeight());
		assertEquals(user.getBirthday(), kept.getBirthday());
	}

	@Test
	public void job9_theFirstLaunchShowsTheGuideOverLogin() throws Exception {
		// The splash starts with no active network and with GPS enabled.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// One second of looper time lets the splash's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The guide is started last, so it is on top of Login.
		FirstGuideActivity guide = open(FirstGuideActivity.class, next());
		// Login was started too, beneath the guide, and the splash finished.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(4);
		// After moving to the fifth page, index 4, idling shows the enter layout.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.enter_layout).getVisibility());
		click(guide, R.id.enter);
		// Entering only finishes the guide: Login is already underneath, so nothing new starts.
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
