/*
 * Drives ExerciseRemarkActivity, the screen after a saved run where the user writes a remark and
 * picks up to nine photos, and checks what it stores, copies and uploads. Photos come from Album,
 * a content provider registered in setUp whose rows point at PNG files; pick writes each file with
 * ResultRuns.picture before it simulates the gallery's result. Each test first saves a run with
 * ResultRuns, opens the screen with open, and edits the grid through clicks and long clicks. It
 * then presses next and inspects the run, the photo folder and, for a registered user, the
 * backend.
 */
package com.belrevex.lepaoplus.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.module.exercise.ExerciseRemarkActivity;
import com.belrevex.lepaoplus.module.exercise.ExerciseResultActivity;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Job 1: the remark screen after a run, and the photo list it keeps. */
@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest {

	/** The album the user picks from: content://test.album/NAME is the file NAME in this folder. */
	public static class Album extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; setUp sets it to an album folder
		 * under the app's files dir before any query runs.
		 */
		static File dir;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row with only the DATA column, the local file path that the screen reads for the
			// picked image.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// "online" stands for a picture the album only links to: it has no local file path
			String name = uri.getLastPathSegment();
			// A null path leaves the screen nothing to copy; the third test checks that such a
			// pick leaves the grid unchanged.
			cursor.addRow(new Object[] { "online".equals(name) ? null : new File(dir, name).getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not used by these tests and do nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private UserMediator users;
	private ExerciseMediator runs;

	@Before
	public void setUp() {
		MediatorManager<?> manager = MediatorManager.getInstance(RuntimeEnvironment.getApplication());
		users = (UserMediator) manager.get(MediatorManager.USER_MEDIATOR);
		runs = (ExerciseMediator) manager.get(MediatorManager.SPORT_MEDIATOR);
		// Registered again for every test so the content URIs handed back in pick results resolve
		// to this folder.
		Album.dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album");
		Robolectric.setupContentProvider(Album.class, "test.album");
	}

	@After
	public void tearDown() {
		// Stopped after every test, including those that never start the backend.
		Backend.stop();
	}

	private ExerciseRemarkActivity open() {
		ExerciseRemarkActivity screen = Robolectric.buildActivity(ExerciseRemarkActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the first layout builds the photo grid
		return screen;
	}

	private static void pick(Activity screen, GridLayout grid, String name) throws Exception {
		// Writes the picture into the album first; the colour depends on the name's length, so
		// names of different lengths give different files. The last cell is then tapped, which is
		// the add button while fewer than nine photos are shown.
		ResultRuns.picture(Album.dir, name, Color.rgb(name.length() * 20, 90, 160));
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		// The screen must ask for an ACTION_PICK of images; the test then answers as the gallery
		// would, with the album URI.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.album/" + name)));
	}

	private static String name(View cell) {
		// Each photo cell holds its file path as its tag, and only the file name is compared.
		return new File((String) cell.getTag()).getName();
	}

	@Test
	public void aUsersRemarkAndPhotosAreStoredAndTheRunAndPhotosUploaded() throws Exception {
		Backend.start();
		users.register("remark@example.com", "secret1");
		int userId = users.getUser().getUserId();
		// The screen shows the run saved just before it opens, so the run must be saved first.
		Exercise run = ResultRuns.savedRun(runs, userId, ResultRuns.steps(20, 30));
		ExerciseRemarkActivity screen = open();
		assertEquals("0.60公里", ((TextView) screen.findViewById(R.id.distance)).getText().toString());
		GridLayout grid = (GridLayout) screen.findViewById(R.id.grid_layout);
		assertEquals(1, grid.getChildCount()); // only the add button

		// Each pick adds one photo cell ahead of the add button, so two picks give three cells.
		pick(screen, grid, "lake.png");
		pick(screen, grid, "bridge.png");
		assertEquals(3, grid.getChildCount());

		grid.getChildAt(0).performLongClick(); // selects the lake and enters edit mode
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_mode_head).getVisibility());
		((ViewGroup) screen.findViewById(R.id.edit_mode_head)).getChildAt(1).performClick(); // 删除
		assertEquals(View.GONE, screen.findViewById(R.id.edit_mode_head).getVisibility());
		assertEquals(2, grid.getChildCount());
		// Deleting the lake shifts the bridge into the first cell.
		assertEquals("bridge.png", name(grid.getChildAt(0)));

		((EditText) screen.findViewById(R.id.remark_content)).setText("雨后跑步很舒服");
		// Next saves the remark, copies the remaining photos into the run photo folder, starts the
		// result screen and finishes; a deleted photo is never copied.
		screen.findViewById(R.id.next_step).performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExerciseResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(new File(Constant.PATH_EXERCISE_PHOTO_DIR, "bridge.png").isFile());
		assertFalse(new File(Constant.PATH_EXERCISE_PHOTO_DIR, "lake.png").exists());

		// Both uploads run in the background: the saved run object gets its server id and the
		// stored photo gets a server path, so each is polled.
		ResultRuns.waitFor("the run's upload", () -> run.getId() > 0);
		ResultRuns.waitFor("the photo's upload", () -> {
			List<ExercisePhoto> photos = ResultRuns.stored(runs, userId).getExercisePhotos();
			return photos.size() == 1 && photos.get(0).getServerPath() != null;
		});
		Exercise stored = ResultRuns.stored(runs, userId);
		assertEquals(run.getId(), stored.getId());
		assertEquals("雨后跑步很舒服", stored.getRemark());
		// The stored path is the bare file name inside the photo folder, not the album path.
		assertEquals("bridge.png", stored.getExercisePhotos().get(0).getPath());
	}

	@Test
	public void aVisitorsEmptyRemarkIsConfirmedFirstThenStored() {
		// A visitor's run is stored under user id 0, so no backend is needed.
		users.loginVisitor();
		ResultRuns.savedRun(runs, 0, ResultRuns.steps(5, 30));
		ExerciseRemarkActivity screen = open();

		// An empty remark first raises a confirm dialog, and nothing starts until it is answered.
		screen.findViewById(R.id.next_step).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull(ResultRuns.findText(prompt.getWindow().getDecorView(), "备注内容为空，是否继续下一步？"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		((Button) prompt.findViewById(R.id.right)).performClick();
		// Idling after the right button lets the posted work save the run and start the result
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExerciseResultActivity.class.getName(), next.getComponent().getClassName());
		Exercise stored = ResultRuns.stored(runs, 0);
		// The empty remark is saved as an empty string, not as null.
		assertEquals("", stored.getRemark());
	}

	@Test
	public void photoListHoldsNineKeepsTheRunsOwnPhotosAndCopiesOnlyTheNewOnes() throws Exception {
		users.loginVisitor();
		Exercise run = ResultRuns.savedRun(runs, 0, ResultRuns.steps(5, 30));
		// This photo is already the run's own and sits in the photo folder before the screen
		// opens, so it is shown first and must not be copied again.
		ResultRuns.picture(new File(Constant.PATH_EXERCISE_PHOTO_DIR), "own.png", Color.GREEN);
		ExercisePhoto own = new ExercisePhoto(1, run.getId(), 5000, ResultRuns.LNG, ResultRuns.LAT, 50, "own.png", null);
		// The screen works on this same run object, which the later assertSame on
		// run.getExercisePhotos() relies on.
		run.getExercisePhotos().add(own);
		ExerciseRemarkActivity screen = open();
		GridLayout grid = (GridLayout) screen.findViewById(R.id.grid_layout);
		assertEquals("own.png", name(grid.getChildAt(0)));
		grid.getChildAt(1).performClick();
		// The online entry has no local path, so the pick is dropped.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.album/online")));
		assertEquals(2, grid.getChildCount()); // no photo added, the add button stays
		assertTrue(grid.getChildAt(1) instanceof Button);

		// Eight picks plus the run's own photo reach the limit of nine.
		for (int i = 1; i <= 8; i++) {
			pick(screen, grid, "a" + i + ".png");
		}
		// At nine photos the add button is removed, so no further pick is possible.
		assertEquals(9, grid.getChildCount()); // nine photos, no add button left
		for (int i = 0; i < 9; i++) {
			assertFalse(grid.getChildAt(i) instanceof Button);
		}

		// The long click enters edit mode and selects a1; plain clicks then toggle selection,
		// leaving only a2 selected for the delete that follows.
		grid.getChildAt(1).performLongClick(); // a1 selected
		grid.getChildAt(2).performClick(); // a2 selected
		grid.getChildAt(1).performClick(); // a1 unselected again
		((ViewGroup) screen.findViewById(R.id.edit_mode_head)).getChildAt(1).performClick();
		// Deleting one of nine photos brings the add button back as the last cell.
		assertEquals(9, grid.getChildCount()); // eight photos and the add button, last
		assertTrue(grid.getChildAt(8) instanceof Button);
		assertEquals("a3.png", name(grid.getChildAt(2)));

		((EditText) screen.findViewById(R.id.remark_content)).setText("九张以内");
		screen.findViewById(R.id.next_step).performClick();

		// Next rewrites the run's photo list in grid order: the run's own photo, then the seven
		// remaining new picks.
		List<ExercisePhoto> kept = run.getExercisePhotos();
		assertEquals(8, kept.size());
		assertSame(own, kept.get(0)); // the run's own photo keeps its place and position
		String[] names = { "own.png", "a1.png", "a3.png", "a4.png", "a5.png", "a6.png", "a7.png", "a8.png" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], kept.get(i).getPath());
		}
		// New photos are copied into the run photo folder; a2, deleted before next, never is.
		assertTrue(new File(Constant.PATH_EXERCISE_PHOTO_DIR, "a1.png").isFile());
		assertFalse(new File(Constant.PATH_EXERCISE_PHOTO_DIR, "a2.png").exists());
		// The stored run holds the same eight photos as the run in memory.
		assertEquals(8, ResultRuns.stored(runs, 0).getExercisePhotos().size());
	}
}
