/*
 * Exercises the local run store the way the screens reach it: runs are saved and queried through
 * the ExerciseMediator from MediatorManager. Some checks go straight to DBHelper's tables or the
 * ExerciseDao to count child rows. The helpers build a run with one track item, one pace and one
 * photo, turn calendar fields into milliseconds, and count the rows of a child table per
 * exerciseId. The tests cover the id scheme for local and synced runs, month filtering and paging,
 * per-user totals, handing a visitor's runs to a new user, cascading deletes, photo updates and
 * cursor closing.
 */
package com.belrevex.lepaoplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.lepaoplus.mediator.DaoManager;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseDao;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePace;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.model.sport.ExerciseStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The local store of runs, reached as the screens reach it: MediatorManager's ExerciseMediator over
 * DaoManager's ExerciseDaoImpl and DBHelper's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseDaoImplTest {

	private Context context;
	private ExerciseMediator mediator;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The SPORT_MEDIATOR key yields the ExerciseMediator that every test below uses for saving
		// and querying.
		mediator = (ExerciseMediator) MediatorManager.getInstance(context).get(MediatorManager.SPORT_MEDIATOR);
	}

	/**
	 * Calendar months are zero-based, hence month - 1. clear() also zeroes milliseconds and unset
	 * fields, so equal arguments always give equal instants; for example, time(2015, 9, 30, 23,
	 * 59) is the last minute of September in local time.
	 */
	private static long time(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Gives every child table exactly one row for the run. The photo has only a server path and no
	 * local path. The id is left unset so that saveExercise assigns it.
	 */
	private static Exercise run(int userId, long createTime, double metres) {
		Exercise run = new Exercise();
		run.setUserId(userId);
		run.setCreateTime(createTime);
		run.setDuration(30 * 60 * 1000L);
		run.setDistance(metres);
		run.getExerciseItems().add(new ExerciseItem(116.30, 39.98, 50.5, 1000, 9.5, 0, 0));
		run.getExercisePaces().add(new ExercisePace(330, 0, 0, 2.5, 1.0, 1000));
		run.getExercisePhotos().add(new ExercisePhoto(0, 0, 5000, 116.31, 39.981, 51, null, "http://img.example/p1.jpg"));
		return run;
	}

	/**
	 * Counts the rows of one child table that belong to the given run; the id is bound as a string
	 * argument.
	 */
	private int rows(String table, int exerciseId) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from " + table + " where exerciseId=?", new String[] { exerciseId + "" });
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void aFinishedRunIsStoredAndReadBackWithTrackPacesAndPhotos() {
		Exercise run = run(7, time(2015, 6, 10, 7, 30), 5234.56);
		run.setCalorie(312.7);
		run.setAvgSpeed(10.47);
		run.setAvgPace(344);
		run.setRemark("晨跑");
		run.setWeatherType(1);
		run.setTemperature("18~26");
		run.getExerciseItems().add(new ExerciseItem(116.31, 39.99, 52.0, 2000, 10.5, 1, 1));
		run.getExercisePaces().add(new ExercisePace(345, 15, 330000, 0, 3.0, 2000));

		// saveExercise writes the run row and its item, pace and photo rows.
		// getLocalPersonalSports(user, year, month, page, size) reads them back together.
		mediator.saveExercise(run);

		List<Exercise> june = mediator.getLocalPersonalSports(7, 2015, 6, 0, 10);
		assertEquals(1, june.size());
		Exercise back = june.get(0);
		// The first local run in an empty store gets id -1.
		assertEquals(-1, back.getId());
		assertEquals(5234.56, back.getDistance(), 1e-9);
		assertEquals(312.7, back.getCalorie(), 1e-9);
		assertEquals(30 * 60 * 1000L, back.getDuration());
		assertEquals(10.47, back.getAvgSpeed(), 1e-9);
		assertEquals(344, back.getAvgPace());
		assertEquals("晨跑", back.getRemark());
		assertEquals("18~26", back.getTemperature());
		assertEquals(1, back.getWeatherType());

		List<ExerciseItem> items = back.getExerciseItems();
		assertEquals(2, items.size());
		// Only the coordinates are non-default in the expected item, yet it equals the stored one,
		// so item equality ignores the other fields; those are checked one by one below.
		assertEquals(new ExerciseItem(116.30, 39.98, 0, 0, 0, 0, 0), items.get(0));
		assertEquals(1000, items.get(0).getTime());
		assertEquals(50.5, items.get(0).getAltitude(), 1e-9);
		assertEquals(10.5, items.get(1).getSpeed(), 1e-9);
		assertEquals(1, items.get(1).getIsPaused());
		assertEquals(1, items.get(1).getIsLostSignal());

		ArrayList<ExercisePace> paces = back.getExercisePaces();
		assertEquals(2, paces.size());
		assertEquals(330, paces.get(0).getPace());
		assertEquals(345, paces.get(1).getPace());
		assertEquals(15, paces.get(1).getFluctuationPace());
		assertEquals(330000, paces.get(1).getStartTime());
		assertEquals(3.0, paces.get(1).getAltitudeDown(), 1e-9);
		assertEquals(2000, paces.get(1).getDistance(), 1e-9);

		ArrayList<ExercisePhoto> photos = back.getExercisePhotos();
		assertEquals(1, photos.size());
		assertEquals("http://img.example/p1.jpg", photos.get(0).getServerPath());
		assertEquals(5000, photos.get(0).getTime());
		assertEquals(116.31, photos.get(0).getLongitude(), 1e-9);
	}

	@Test
	public void localRunsTakeEverLowerNegativeIdsAndSyncedRunsAreStoredOnce() {
		Exercise first = run(7, time(2015, 6, 1, 8, 0), 1000);
		mediator.saveExercise(first);
		Exercise second = run(7, time(2015, 6, 2, 8, 0), 1000);
		mediator.saveExercise(second);
		// saveExercise writes the assigned id back into the passed object, counting down: -1, then
		// -2.
		assertEquals(-1, first.getId());
		assertEquals(-2, second.getId());

		Exercise fromServer = run(7, time(2015, 6, 3, 8, 0), 2000);
		fromServer.setId(55);
		// saveIfNotExist keeps the server id 55. The second call with the same run adds nothing,
		// as the month count of 3 and the single item row for 55 show.
		mediator.saveIfNotExist(new ArrayList<Exercise>(Arrays.asList(fromServer)));
		mediator.saveIfNotExist(new ArrayList<Exercise>(Arrays.asList(fromServer)));
		assertEquals(3, mediator.getLocalPersonalSportsCont(7, 2015, 6));
		assertEquals(1, rows(DBHelper.T_EXERCISE_ITEM, 55));

		Exercise third = run(7, time(2015, 6, 4, 8, 0), 1000);
		mediator.saveExercise(third);
		// The positive synced id does not disturb the local sequence: the next local run still
		// gets -3.
		assertEquals(-3, third.getId());
	}

	@Test
	public void theMonthQueryKeepsToTheMonthNewestFirstAndPages() {
		// Runs sit on both sides of each month edge. Each distance is month * 100 + day, so a run
		// can be recognised by it: September 30 becomes 930 and January 1 becomes 101.
		int[][] days = { { 2015, 8, 31, 23, 59 }, { 2015, 9, 1, 0, 0 }, { 2015, 9, 30, 23, 59 }, { 2015, 10, 1, 0, 0 },
				{ 2015, 12, 31, 23, 59 }, { 2016, 1, 1, 0, 0 } };
		for (int[] d : days) {
			mediator.saveExercise(run(7, time(d[0], d[1], d[2], d[3], d[4]), d[1] * 100 + d[2]));
		}
		mediator.saveExercise(run(8, time(2015, 9, 15, 12, 0), 1));

		// Only September 1 00:00 and September 30 23:59 count. August 31 23:59 and October 1 00:00
		// fall outside, and user 8's September run is excluded by user id.
		assertEquals(2, mediator.getLocalPersonalSportsCont(7, 2015, 9));
		List<Exercise> september = mediator.getLocalPersonalSports(7, 2015, 9, 0, 10);
		assertEquals(2, september.size());
		// Newest first: the September 30 run (930) comes before the September 1 run (901).
		assertEquals(930, september.get(0).getDistance(), 1e-9);
		assertEquals(901, september.get(1).getDistance(), 1e-9);

		// Page 1 with a page size of 1 skips the newest run and yields only the September 1 run.
		List<Exercise> secondPage = mediator.getLocalPersonalSports(7, 2015, 9, 1, 1);
		assertEquals(1, secondPage.size());
		assertEquals(901, secondPage.get(0).getDistance(), 1e-9);

		// December 31 23:59 stays in December 2015 and is not counted in January 2016.
		assertEquals(1, mediator.getLocalPersonalSportsCont(7, 2015, 12));
		assertEquals(1231, mediator.getLocalPersonalSports(7, 2015, 12, 0, 10).get(0).getDistance(), 1e-9);
		assertEquals(1, mediator.getLocalPersonalSportsCont(7, 2015, 10));
		assertEquals(1, mediator.getLocalPersonalSportsCont(7, 2015, 8));
	}

	@Test
	public void statisticsSumUpOnlyTheUsersRuns() {
		Exercise a = run(7, time(2015, 6, 1, 8, 0), 1000.4);
		a.setCalorie(50.5);
		a.setDuration(600000);
		Exercise b = run(7, time(2015, 7, 1, 8, 0), 2000.4);
		b.setCalorie(60.6);
		b.setDuration(1200000);
		mediator.saveExercise(a);
		mediator.saveExercise(b);
		mediator.saveExercise(run(8, time(2015, 7, 1, 9, 0), 9999));

		// Distances 1000.4 + 2000.4 = 3000.8 come back as 3000, and calories 50.5 + 60.6 = 111.1
		// come back as 111. Cutting each run first would give 50 + 60 = 110, so the whole-number
		// cut happens after summing. Durations 600000 + 1200000 = 1800000. User 8's 9999 m is left
		// out.
		ExerciseStatistics stats = mediator.getStatistics(7);
		assertEquals(2, stats.getTimesCount());
		assertEquals(3000, stats.getDistanceCount());
		assertEquals(111, stats.getCalorieCount());
		assertEquals(1800000, stats.getDurationCount());

		// A user with no runs still gets a non-null statistics object with a zero count.
		ExerciseStatistics none = mediator.getStatistics(9);
		assertNotNull(none);
		assertEquals(0, none.getTimesCount());
	}

	@Test
	public void aVisitorsLocalRunsAreHandedToTheUserWhoLogsIn() {
		mediator.saveExercise(run(0, time(2015, 6, 1, 8, 0), 1000));
		mediator.saveExercise(run(0, time(2015, 6, 2, 8, 0), 2000));
		Exercise synced = run(0, time(2015, 6, 3, 8, 0), 3000);
		synced.setId(77);
		mediator.saveIfNotExist(new ArrayList<Exercise>(Arrays.asList(synced)));

		// Only the two runs with local ids are reassigned and returned. The synced run 77 stays
		// with user 0, as the count of 1 for user 0 below shows.
		ArrayList<Exercise> moved = mediator.updateVisitorData(42);

		assertEquals(2, moved.size());
		for (Exercise e : moved) {
			assertEquals(42, e.getUserId());
		}
		List<Exercise> mine = mediator.getLocalPersonalSports(42, 2015, 6, 0, 10);
		assertEquals(2, mine.size());
		// The reassigned runs keep their track items, so the child rows follow the run through the
		// user change.
		assertEquals(1, mine.get(0).getExerciseItems().size());
		assertEquals(1, mediator.getLocalPersonalSportsCont(0, 2015, 6));
		assertTrue(mediator.isDataExist(42));
	}

	@Test
	public void deletingARunTakesItsTrackPacesAndPhotosAlong() {
		Exercise keep = run(7, time(2015, 6, 1, 8, 0), 1000);
		Exercise drop = run(7, time(2015, 6, 2, 8, 0), 2000);
		mediator.saveExercise(keep);
		mediator.saveExercise(drop);
		ExerciseDao dao = (ExerciseDao) new DaoManager(context).get(DaoManager.PERSONAL_SPORT_DAO);

		// deleteExercise removes the run row and its item, pace and photo rows, while the other
		// run's children stay.
		dao.deleteExercise(drop.getId());

		List<Exercise> left = mediator.getLocalPersonalSports(7, 2015, 6, 0, 10);
		assertEquals(1, left.size());
		assertEquals(keep.getId(), left.get(0).getId());
		assertEquals(0, rows(DBHelper.T_EXERCISE_ITEM, drop.getId()));
		assertEquals(0, rows(DBHelper.T_EXERCISE_PACE, drop.getId()));
		assertEquals(0, rows(DBHelper.T_EXERCISE_PHOTO, drop.getId()));
		assertEquals(1, rows(DBHelper.T_EXERCISE_ITEM, keep.getId()));

		Exercise synced = run(7, time(2015, 6, 3, 8, 0), 3000);
		synced.setId(55);
		mediator.saveIfNotExist(new ArrayList<Exercise>(Arrays.asList(synced)));
		// deleteExercisesByUserId clears both local and synced runs of the user together with
		// their child rows.
		mediator.deleteExercisesByUserId(7);
		assertEquals(0, mediator.getLocalPersonalSportsCont(7, 2015, 6));
		assertEquals(0, rows(DBHelper.T_EXERCISE_PACE, keep.getId()));
		assertEquals(0, rows(DBHelper.T_EXERCISE_ITEM, 55));
		assertEquals(0, rows(DBHelper.T_EXERCISE_PHOTO, 55));
	}

	@Test
	public void aPhotoKeepsItsFileAndARemarkEditKeepsItsUpload() {
		Exercise run = run(7, time(2015, 6, 1, 8, 0), 1000);
		run.getExercisePhotos().set(0, new ExercisePhoto(0, 0, 5000, 116.31, 39.981, 51, "p1.jpg", null));
		// The local file path given at save time is stored and read back.
		mediator.saveExercise(run);
		ExercisePhoto photo = mediator.getLocalPersonalSports(7, 2015, 6, 0, 10).get(0).getExercisePhotos().get(0);
		assertEquals("p1.jpg", photo.getPath());

		ExerciseDao dao = (ExerciseDao) new DaoManager(context).get(DaoManager.PERSONAL_SPORT_DAO);
		// Giving the photo id 9 and a server path, then calling updateExercisePhoto, records the
		// upload in the store.
		photo.setId(9);
		photo.setServerPath("s1.jpg");
		dao.updateExercisePhoto(photo);
		// updateExercise takes only a remark and photos, so it acts on the run chosen by
		// setExercise; that call must come first.
		mediator.setExercise(run);
		mediator.updateExercise("晨跑", mediator.getLocalPersonalSports(7, 2015, 6, 0, 10).get(0).getExercisePhotos());

		ExercisePhoto back = mediator.getLocalPersonalSports(7, 2015, 6, 0, 10).get(0).getExercisePhotos().get(0);
		assertEquals(9, back.getId());
		assertEquals("s1.jpg", back.getServerPath());
		assertEquals("p1.jpg", back.getPath());
		// After the remark edit the photo still has its id, server path and local path, and
		// getLocalPhotos reports none.
		assertTrue(dao.getLocalPhotos().isEmpty());
	}

	@Test
	public void readingRunsLeavesNoCursorOpen() {
		final List<Cursor> opened = new ArrayList<Cursor>();
		// Opens a separate database file whose cursor factory records every cursor it creates, so
		// the test can check afterwards that each one was closed.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(context.getCacheDir(), "cursors.db"),
				(database, driver, table, query) -> {
					Cursor c = new SQLiteCursor(driver, table, query);
					opened.add(c);
					return c;
				});
		// DBHelper.onCreate builds the tables on this database directly, without going through the
		// helper's own file.
		new DBHelper(context).onCreate(db);
		ExerciseMediator runs = new ExerciseMediator(new ExerciseDaoImpl(db), null);
		runs.saveExercise(run(7, time(2015, 6, 1, 8, 0), 1000));
		runs.saveExercise(run(7, time(2015, 6, 2, 8, 0), 2000));

		// Both saves, the month read and queryLocal run on this database, so their cursors are
		// among those recorded.
		assertEquals(2, runs.getLocalPersonalSports(7, 2015, 6, 0, 10).size());
		assertEquals(2, new ExerciseDaoImpl(db).queryLocal(7).size());
		// Guards against the loop passing with nothing to check if the factory was never used.
		assertFalse(opened.isEmpty());
		for (Cursor c : opened) {
			assertTrue(c.isClosed());
		}
		db.close();
	}
}
