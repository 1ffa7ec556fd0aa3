/*
 * Drives the result screen, its full-screen map, cloud sync and the share flow under Robolectric
 * against a test backend, then checks what the views, map overlays, dialogs and started intents
 * show for one fixed run. Each test builds its run through the mediators fetched in setUp and
 * leaves that run as the sports mediator's current exercise. open() then passes that exercise as
 * the intent extra. Background work is awaited with ResultRuns.waitFor. user() starts the backend
 * before it registers, and tearDown stops the backend after every test.
 */
package com.belrevex.lepaoplus.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.module.exercise.ExerciseResultActivity;
import com.belrevex.lepaoplus.module.exercise.ResultMapActivity;
import com.belrevex.lepaoplus.module.share.WeiboAuthActivity;
import com.belrevex.lepaoplus.rest.ExerciseRestImpl;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.GDMapTielProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 5: the result screen, the full map, cloud sync and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded and drawn for real (needs --add-opens java.base/java.io)
public class ResultActivityTest {

	/** 40 fixes a pace: 9, 12.6 and 16.2 km/h, 4.2 km in 20 minutes. */
	private static final double[] STEPS = new double[120];
	static {
		for (int i = 0; i < STEPS.length; i++) {
			// Each step is the eastward move between fixes 10 s apart, so 25, 35 and 45 m give
			// 2.5, 3.5 and 4.5 m/s; 40×25 + 40×35 + 40×45 = 4200 m, covered in 120×10 s = 1200 s.
			STEPS[i] = i < 40 ? 25 : i < 80 ? 35 : 45;
		}
	}

	private UserMediator users;
	private ExerciseMediator runs;

	@Before
	public void setUp() {
		MediatorManager<?> manager = MediatorManager.getInstance(RuntimeEnvironment.getApplication());
		users = (UserMediator) manager.get(MediatorManager.USER_MEDIATOR);
		// open() fetches the sports mediator again through the manager and takes its current
		// exercise, so the run these helpers set as current is the one the screen receives.
		runs = (ExerciseMediator) manager.get(MediatorManager.SPORT_MEDIATOR);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Starts the backend first, because registering needs it, then returns the id of the user the
	 * mediator holds after registering.
	 */
	private int user(String email) throws Exception {
		Backend.start();
		users.register(email, "secret1");
		return users.getUser().getUserId();
	}

	/** A saved run whose remark screen kept these photos (files in the photo folder). */
	private Exercise runWithPhotos(int userId, String remark, ExercisePhoto... photos) throws Exception {
		// savedRun already saves the run and makes it current; the photos are then written as
		// files and attached, so the screen finds them on the run and in the photo folder.
		Exercise run = ResultRuns.savedRun(runs, userId, STEPS);
		ArrayList<ExercisePhoto> list = new ArrayList<ExercisePhoto>();
		for (ExercisePhoto photo : photos) {
			// Each photo's path names a yellow PNG created in the photo folder, so the screen can
			// decode that photo locally.
			ResultRuns.picture(new File(Constant.PATH_EXERCISE_PHOTO_DIR), photo.getPath(), Color.YELLOW);
			list.add(photo);
		}
		run.setExercisePhotos(list);
		run.setRemark(remark);
		// Remark and photos are set on the returned run object and also handed to the mediator, as
		// the remark screen would do.
		runs.updateExercise(remark, list);
		return run;
	}

	/**
	 * The intent extra is the sports mediator's current exercise; idling afterwards runs the work
	 * posted during setup before a test reads the views.
	 */
	private static ExerciseResultActivity open() {
		ExerciseResultActivity screen = Robolectric.buildActivity(ExerciseResultActivity.class,
				new Intent().putExtra("exercise", ((ExerciseMediator) MediatorManager.getInstance().get("SportMediator"))
						.getExercise())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Filters a copy of the map's overlay list by class and keeps the map's order, which the
	 * marker and colour checks rely on.
	 */
	private static <T> List<T> overlays(AMap map, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Object overlay : new ArrayList<Object>(map.getOverlays())) {
			if (type.isInstance(overlay)) {
				found.add(type.cast(overlay));
			}
		}
		return found;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void resultShowsTheTrackBySpeedTheFiguresRemarkAndLocalAndServerPhotos() throws Exception {
		int userId = user("result@example.com");
		Exercise saved = runWithPhotos(userId, "沿河跑",
				new ExercisePhoto(0, 0, 100000, ResultRuns.LNG + 250 * ResultRuns.LNG_PER_M, ResultRuns.LAT, 50, "near.png", null),
				new ExercisePhoto(0, 0, 200000, 0, 0, 0, "far.png", null));
		runs.uploadExercise(saved); // the photos go to the server too
		assertTrue(new File(Constant.PATH_EXERCISE_PHOTO_DIR, "far.png").delete()); // only the server keeps it
		runs.setExercise(ResultRuns.stored(runs, userId)); // opened from the history list
		ExerciseResultActivity screen = open();

		assertEquals("分享", text(screen, R.id.next));
		AMap map = ((MapView) screen.findViewById(R.id.result_map)).getMap();
		// Start, end and the near photo make three markers; the far photo at 0,0 gets none.
		ResultRuns.waitFor("the markers", () -> overlays(map, MarkerOptions.class).size() == 3);
		// The camera centres on the middle of the track, 2100 m east of the start, half of the
		// 4200 m run.
		assertEquals(ResultRuns.LNG + 2100 * ResultRuns.LNG_PER_M, map.getCameraTarget().longitude, 1e-5);
		assertEquals(13f, map.getCameraZoom(), 0);
		List<MarkerOptions> markers = overlays(map, MarkerOptions.class);
		int[] icons = { R.drawable.sport_map_start, R.drawable.sport_map_end, R.drawable.sport_map_photo };
		double[] east = { 0, 4200, 250 };
		// Markers are expected in the order start, end, photo; 250 m east is 250/85300 ≈ 0.00293°
		// of longitude.
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i], markers.get(i).getIcon().getResourceId());
			assertEquals(ResultRuns.LNG + east[i] * ResultRuns.LNG_PER_M, markers.get(i).getPosition().longitude, 1e-6);
		}
		List<Integer> colours = new ArrayList<Integer>();
		for (PolylineOptions line : overlays(map, PolylineOptions.class)) {
			// Single-point polylines are skipped and alpha is masked off, leaving one colour per
			// speed band in track order: red for the 9 km/h stretch, yellow for 12.6 and green for
			// 16.2.
			if (line.getPoints().size() > 1) {
				colours.add(line.getColor() & 0xFFFFFF);
			}
		}
		assertEquals(List.of(Color.RED & 0xFFFFFF, Color.YELLOW & 0xFFFFFF, Color.GREEN & 0xFFFFFF), colours);

		// 1200 s over 4.2 km is 285.7 s per km, shown as 4'45"; the top speed comes from the 45 m
		// steps, 16.2 km/h.
		assertEquals("4.20", text(screen, R.id.distance_value));
		assertEquals("00:20:00", text(screen, R.id.duration_value));
		assertEquals("4'45\"", text(screen, R.id.avg_pace_value));
		assertEquals("16.20", text(screen, R.id.max_speed_value));
		assertEquals("晴18℃", text(screen, R.id.weather));
		assertEquals("沿河跑", text(screen, R.id.remark_content));

		GridLayout grid = (GridLayout) screen.findViewById(R.id.grid_layout);
		// Both photos get a cell: the one still in the folder and the one whose file was deleted.
		assertEquals(2, grid.getChildCount());
		assertNotNull(grid.getChildAt(0).getBackground()); // from the photo folder
		View far = grid.getChildAt(1);
		String serverPath = ResultRuns.stored(runs, userId).getExercisePhotos().get(1).getServerPath();
		// The far cell's tag is its download URL, ending with the server path stored for that
		// photo, and its background appears once the download finishes.
		assertTrue(((String) far.getTag()).endsWith("/exercise-image/exerciseImage/" + serverPath));
		ResultRuns.waitFor("the server's copy", () -> far.getBackground() != null);
		// Tapping a photo opens the preview, and tapping the preview hides it again.
		grid.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_layout).getVisibility());
		screen.findViewById(R.id.preview_layout).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.preview_layout).getVisibility());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.result_pager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Altitudes run from 50 to 170 over 121 fixes, which averages 110.
		assertEquals("110", text(screen, R.id.avg_altitude_value));
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter sections = ((ListView) screen.findViewById(R.id.section_list)).getAdapter();
		// 4200 m splits into three whole kilometres and a 200 m remainder, giving four rows; the
		// first kilometre of 25 m steps takes 40×10 s = 400 s, shown as 6'40".
		assertEquals(4, sections.getCount());
		View first = sections.getView(0, null, null);
		assertEquals("1.0", text(first, R.id.item_distance));
		assertEquals("6'40\"", text(first, R.id.item_avg_pace));
	}

	@Test
	public void aRunDownloadedBySyncOpensItsFullMapWithLayersLocateAndClose() throws Exception {
		int userId = user("synced@example.com");
		Exercise other = ResultRuns.savedRun(runs, userId, STEPS);
		runs.deleteExercise(other.getId()); // recorded on another phone: only the server has it
		// Uploading straight through the REST client gives the server a run the phone no longer
		// holds, so only sync can bring it back.
		new ExerciseRestImpl().uploadExercise(other);
		runs.syncExercise(userId);
		// The run read back from storage is the downloaded one, and it shows the same figures and
		// sections as a run saved on this phone.
		Exercise run = ResultRuns.stored(runs, userId);
		runs.setExercise(run);
		ExerciseResultActivity result = open();
		assertEquals("4.20", text(result, R.id.distance_value));
		((MapView) result.findViewById(R.id.result_map)).performClick();
		// Tapping the small map starts the full map screen, which is then built from that same
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ResultMapActivity.class.getName(), intent.getComponent().getClassName());

		ResultMapActivity full = Robolectric.buildActivity(ResultMapActivity.class, intent).setup().get();
		AMap map = ((MapView) full.findViewById(R.id.result_big_map)).getMap();
		// With no photos on this run, the full map shows only the start and end markers.
		ResultRuns.waitFor("the track", () -> overlays(map, MarkerOptions.class).size() == 2);
		// 4200 m x 0.09 = 378: zoom 15
		assertEquals(15f, map.getCameraZoom(), 0);
		// The slowest and fastest stretches are the 25 and 45 m steps per 10 s.
		assertEquals("9.00", text(full, R.id.min_speed));
		assertEquals("16.20", text(full, R.id.max_speed));
		TileOverlayOptions tiles = overlays(map, TileOverlayOptions.class).get(0);
		assertTrue(tiles.getTileProvider() instanceof GDMapTielProvider);
		// The tile provider puts x, y and zoom into the query of its URL.
		assertTrue(((GDMapTielProvider) tiles.getTileProvider()).getTileUrl(3, 5, 7).toString().contains("x=3&y=5&z=7"));

		// The layer button toggles the layer panel, and the two buttons inside it switch between
		// the satellite and normal map types.
		full.findViewById(R.id.btn_layer).performClick();
		assertEquals(View.VISIBLE, full.findViewById(R.id.layer_layout).getVisibility());
		full.findViewById(R.id.btn_satellite).performClick();
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		full.findViewById(R.id.btn_default).performClick();
		assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
		full.findViewById(R.id.btn_layer).performClick();
		assertEquals(View.GONE, full.findViewById(R.id.layer_layout).getVisibility());

		((ViewGroup) full.findViewById(R.id.bottom_bar)).getChildAt(1).performClick(); // locate
		// Locate centres the map on the last fix, index 120 of the 121 items, at zoom 18.
		ExerciseItem last = run.getExerciseItems().get(120);
		assertEquals(last.getLongitude(), map.getCameraTarget().longitude, 1e-9);
		assertEquals(18f, map.getCameraZoom(), 0);
		// The close control is found by its label, and tapping it finishes the full map.
		ResultRuns.findText(full.getWindow().getDecorView(), "关闭").performClick();
		assertTrue(full.isFinishing());

		((ViewPager) result.findViewById(R.id.result_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ListView) result.findViewById(R.id.section_list)).getAdapter().getCount());
	}

	@Test
	public void cloudSyncTellsAVisitorAnAccountIsNeededAndUploadsAUsersRunAndPhotos() throws Exception {
		// A visitor's run is saved under user id 0; the button reads 云同步, and tapping it only
		// shows the dialog asking the visitor to register.
		users.loginVisitor();
		ResultRuns.savedRun(runs, 0, STEPS);
		ExerciseResultActivity visitorScreen = open();
		assertEquals("云同步", text(visitorScreen, R.id.next));
		visitorScreen.findViewById(R.id.next).performClick();
		assertNotNull(ResultRuns.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "此功能需要注册为正式用户"));

		// Registering a real user then gives the second screen a run with one photo.
		int userId = user("cloud@example.com");
		Exercise run = runWithPhotos(userId, "", new ExercisePhoto(0, 0, 1000, 0, 0, 0, "cloud.png", null));
		ExerciseResultActivity screen = open();
		Button next = (Button) screen.findViewById(R.id.next);
		assertEquals("云同步", next.getText().toString());
		next.performClick();
		// The upload ends with the 上传成功 toast; afterwards the run has a positive id matching the
		// stored run, the stored photo has a server path, and the button reads 分享.
		ResultRuns.waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(run.getId() > 0);
		assertEquals(run.getId(), ResultRuns.stored(runs, userId).getId());
		assertNotNull(ResultRuns.stored(runs, userId).getExercisePhotos().get(0).getServerPath());
		assertEquals("分享", next.getText().toString());
	}

	@Test
	public void shareMakesTheResultPictureAndHandsItWithTheTextToTheChosenApp() throws Exception {
		int userId = user("share@example.com");
		Exercise run = ResultRuns.savedRun(runs, userId, STEPS);
		runs.uploadExercise(run);
		ExerciseResultActivity screen = open();
		// Two share-target packages are installed, so their rows lead to those apps; the package
		// behind row 2 is not installed.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(screen.getPackageManager()).installPackage(weChat);
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(screen.getPackageManager()).installPackage(weibo);

		AlertDialog dialog = share(screen, null);
		// The screenshot is written before the dialog appears, and it is a PNG: the standard
		// signature has PNG in bytes 1 to 3.
		byte[] picture = Files.readAllBytes(new File(Constant.PATH_SCREENSHOT).toPath());
		assertEquals("PNG", new String(picture, 1, 3, StandardCharsets.US_ASCII));
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(5, rows.getCount());
		assertEquals("微信好友", rows.getItem(0));
		assertEquals("新浪微博", rows.getItem(4));

		shadowOf(dialog).clickOnItem(0); // WeChat friends
		// The first row's intent targets its package and carries the screenshot as the stream,
		// plus a text with distance, time and 4.2 km / (1/3 h) = 12.60 km/h.
		Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		assertEquals(Uri.fromFile(new File(Constant.PATH_SCREENSHOT)), toWeChat.getParcelableExtra(Intent.EXTRA_STREAM));
		String content = toWeChat.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(content, content.contains("#跑步助手#跑步4.20公里，用时00:20:00，平均速度12.60公里/小时"));

		shadowOf(share(screen, dialog)).clickOnItem(2); // QQ, not on this phone
		// A missing app gives a toast and starts nothing.
		assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(share(screen, dialog)).clickOnItem(4); // Weibo
		// The last row goes through WeiboAuthActivity first, with the text plus a suffix; once set
		// up, that activity starts the app with the same text and picture, and then it finishes.
		Intent toAuth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeiboAuthActivity.class.getName(), toAuth.getComponent().getClassName());
		assertEquals(content + "@跑步助手", toAuth.getStringExtra("content"));
		WeiboAuthActivity auth = Robolectric.buildActivity(WeiboAuthActivity.class, toAuth).setup().get();
		Intent toWeibo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.sina.weibo", toWeibo.getPackage());
		assertEquals(content + "@跑步助手", toWeibo.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(Constant.PATH_SCREENSHOT)), toWeibo.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(auth.isFinishing());
	}

	@Test
	public void aRecreatedResultScreenSharesTheRunItShows() throws Exception {
		runs.uploadExercise(ResultRuns.savedRun(runs, user("again@example.com"), STEPS));
		// The uploaded run stays the mediator's current exercise, so a screen built without an
		// extra and then recreated still offers the five share rows.
		ActivityController<ExerciseResultActivity> screen = Robolectric.buildActivity(ExerciseResultActivity.class).setup();
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, share(screen.get(), null).getListView().getAdapter().getCount());
	}

	/** Taps 分享 and waits for the share dialog that follows the picture. */
	private static AlertDialog share(ExerciseResultActivity screen, AlertDialog previous) {
		screen.findViewById(R.id.next).performClick();
		// Skips the previous dialog and waits for a new one that has a list, because the share
		// dialog only appears after the picture has been made.
		ResultRuns.waitFor("the share dialog", () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != previous && latest.getListView() != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
