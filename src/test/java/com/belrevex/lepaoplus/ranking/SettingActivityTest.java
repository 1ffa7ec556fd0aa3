/*
 * Exercises the settings screen and the screens it opens, against the Backend: the voice and
 * screen-on switches, Recommend and About, the measurement menu item, the update check with its
 * tip dialog and download service, and feedback. Each test starts with a new Backend and a
 * registered, logged-in account. Tests that need release data call backend() again with properties
 * text and register again on that new Backend. Launches are checked through the shadow
 * application's started-activity queue, and the target activity is then built from that intent and
 * driven.
 */
package com.belrevex.lepaoplus.ranking;

import static com.belrevex.lepaoplus.ranking.RankingFixture.backend;
import static com.belrevex.lepaoplus.ranking.RankingFixture.until;
import static com.belrevex.lepaoplus.ranking.RankingFixture.users;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.setting.AppVersion;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.module.setting.AboutActivity;
import com.belrevex.lepaoplus.module.setting.FeedbackActivity;
import com.belrevex.lepaoplus.module.setting.RecommendActivity;
import com.belrevex.lepaoplus.module.setting.SettingActivity;
import com.belrevex.lepaoplus.module.setting.UpdateService;
import com.belrevex.lepaoplus.module.setting.UpdateTipDialogActivity;
import com.belrevex.lepaoplus.module.welcome.MeasureActivity;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.ScreenUtil;
import com.belrevex.lepaoplus.util.TtsUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Release fields shared by the update tests. Each test adds its own versionCode and forced
	 * flag in front. release.file names the APK that backend() writes next to the data file.
	 */
	private static final String RELEASE = "release.versionName=1.1.0\nrelease.file=app-1.1.0.apk\n"
			+ "release.createTime=2015-09-01 10:00:00\nrelease.desc.1=新增周榜与月榜\nrelease.desc.2=定位更准确\n";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend(null, null, null);
		users().register("me@example.com", "secret1");
	}

	@After
	public void tearDown() {
		MCProgress.dismiss();
		Backend.stop();
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theVoiceAndScreenSwitchesAreStoredAndTakeEffect() throws Exception {
		// ScreenUtil keeps its wake lock in a static field. Clearing it makes this test start from
		// a new lock whatever earlier tests left.
		Field wakeLock = ScreenUtil.class.getDeclaredField("wakeLock");
		wakeLock.setAccessible(true);
		wakeLock.set(null, null);
		new ScreenUtil(app); // as the splash screen does, the switch being on
		// Holding the lock lets the test see it released when the switch is turned off.
		ScreenUtil.acquire();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Completing the TTS init by hand makes the engine ready, so speak() would reach it if
		// voice were on.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		SettingActivity settings = open();
		ToggleButton voice = (ToggleButton) settings.findViewById(R.id.switch_tts);
		ToggleButton screen = (ToggleButton) settings.findViewById(R.id.switch_sa);
		// Both switches start on.
		assertTrue(voice.isChecked());
		assertTrue(screen.isChecked());
		voice.performClick();
		screen.performClick();
		TtsUtil.getInstance().speak("一公里");
		// With voice off, speak() sends nothing to the engine; with the screen switch off, the
		// wake lock is no longer held.
		assertNull(engine.getLastSpokenText());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A second screen reads the switches back from storage, so both show off.
		SettingActivity again = open();
		assertFalse(((ToggleButton) again.findViewById(R.id.switch_tts)).isChecked());
		ToggleButton screenAgain = (ToggleButton) again.findViewById(R.id.switch_sa);
		assertFalse(screenAgain.isChecked());
		screenAgain.performClick();
		// Turning the screen switch back on holds the lock again straight away.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void recommendAndAboutOpenTheirScreensAndAboutOpensTheSite() {
		SettingActivity settings = open();
		settings.findViewById(R.id.recommend_layout).performClick();
		// The click only queues an intent; building the activity from it checks that the intent
		// really opens the screen.
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, nextStarted()).setup().get();
		assertEquals("应用推荐", recommend.getSupportActionBar().getTitle().toString());

		settings.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted()).setup().get();
		assertEquals(app.getString(R.string.app_name), text(about, R.id.about_app_name));
		assertEquals("版本：1.0.0", text(about, R.id.about_version));

		about.findViewById(R.id.about_official_site).performClick();
		Intent site = nextStarted();
		assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
		// The site intent carries WebviewActivity.FLAG_LEPAO_COM as its flags, and the activity
		// built from it must load the site with the about_bracelet title.
		assertEquals(WebviewActivity.FLAG_LEPAO_COM, site.getFlags());
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, site).setup().get();
		ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview));
		assertEquals("http://www.sportsite.example", webView.getLastLoadedUrl());
		assertEquals(app.getString(R.string.about_bracelet), web.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void theMenuOpensTheMeasurementsForSettings() {
		SettingActivity settings = open();
		shadowOf(settings).clickMenuItem(R.id.action_measure);
		Intent measure = nextStarted();
		assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
		// The MeasureActivity intent has flags of exactly 2, and the settings screen stays open.
		assertEquals(2, measure.getFlags());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void aNewerReleaseIsOfferedThenDownloadedAndHandedToTheInstaller() throws Exception {
		// 5000 bytes, each being (byte) i, so a truncated or reordered download fails the byte
		// comparison.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// versionCode 2 makes an update available here, while 1 in the next test does not.
		backend("release.versionCode=2\nrelease.forced=0\n" + RELEASE, "app-1.1.0.apk", apk);
		users().register("me@example.com", "secret1");

		open().findViewById(R.id.update_layout).performClick();
		// The check runs in the background, so the test waits for the tip activity to be started.
		until("the update tip", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent offer = nextStarted();
		assertEquals(UpdateTipDialogActivity.class.getName(), offer.getComponent().getClassName());
		UpdateTipDialogActivity tip = Robolectric.buildActivity(UpdateTipDialogActivity.class, offer).setup().get();
		assertEquals("新增周榜与月榜\n定位更准确", text(tip, R.id.msg).trim());
		assertEquals("下次再说", text(tip, R.id.left));
		// Not forced: the left and right buttons show and the center button is hidden.
		assertEquals(View.GONE, tip.findViewById(R.id.center).getVisibility());

		tip.findViewById(R.id.right).performClick();
		// Choosing download sets RESULT_CODE_DOWNLOAD_NOW and starts UpdateService with the file
		// URL built from release.file.
		assertEquals(UpdateTipDialogActivity.RESULT_CODE_DOWNLOAD_NOW, shadowOf(tip).getResultCode());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("http://api.example/download/app-1.1.0.apk", download.getStringExtra(UpdateService.KEY_FILE_URL));

		// startCommand(0, 1) delivers the intent with start id 1; the service downloads the file
		// and then opens the installer.
		UpdateService service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
		until("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must match the served bytes exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Notification 1 is set to auto-cancel, and the service has stopped itself.
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withoutANewerReleaseTheCheckSaysSo() throws Exception {
		backend("release.versionCode=1\nrelease.forced=0\n" + RELEASE, null, null);
		users().register("me@example.com", "secret1");

		open().findViewById(R.id.update_layout).performClick();
		until("the answer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
		assertEquals("已是最新版本", dialogText(ShadowDialog.getLatestDialog(), R.id.msg));
		// No activity is started when there is no newer release.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void aForcedUpdateOffersOnlyTheDownload() {
		AppVersion forced = JsonUtil.toObj("{\"versionCode\":2,\"isForcedUpdating\":1,"
				+ "\"updateUrl\":\"http://api.example/download/app.apk\",\"updateDescList\":[{\"desc\":\"必须更新\"}]}",
				AppVersion.class);
		// Built directly from an AppVersion, so no Backend is needed; isForcedUpdating 1 is the
		// forced case.
		Intent intent = new Intent(app, UpdateTipDialogActivity.class).putExtra("appVersion", forced);
		UpdateTipDialogActivity tip = Robolectric.buildActivity(UpdateTipDialogActivity.class, intent).setup().get();

		assertEquals(View.GONE, tip.findViewById(R.id.left).getVisibility());
		assertEquals(View.GONE, tip.findViewById(R.id.right).getVisibility());
		assertEquals("立即下载", text(tip, R.id.center));
		// Back returns true, meaning the key is consumed, and the activity stays open.
		assertTrue(tip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(tip.isFinishing());

		tip.findViewById(R.id.center).performClick();
		assertEquals(UpdateTipDialogActivity.RESULT_CODE_DOWNLOAD_NOW_FORCE, shadowOf(tip).getResultCode());
		assertEquals("http://api.example/download/app.apk",
				shadowOf(app).getNextStartedService().getStringExtra(UpdateService.KEY_FILE_URL));
	}

	@Test
	public void theFeedbackRowOpensTheAppsOwnFeedbackScreen() {
		open().findViewById(R.id.feedback_layout).performClick();
		Intent intent = nextStarted();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

		feedback.findViewById(R.id.submit).performClick();
		// Empty feedback is rejected with a toast.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.msg_layout)).setText("跑步时偶尔没有语音播报");
		feedback.findViewById(R.id.submit).performClick();
		// Sending runs in the background; the test waits for a dialog that has a msg view.
		until("the thanks", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.feedback_thanks), dialogText(thanks, R.id.msg));
		// The left button of the thanks dialog closes the feedback screen.
		thanks.findViewById(R.id.left).performClick();
		assertTrue(feedback.isFinishing());
	}
}
