/*
 * Checks that JsonUtil turns an Exercise, with its track items, paces and photos, into JSON that
 * carries every column of the matching local tables, and that it parses that JSON back into the
 * same values. The round-trip test builds one run, serializes it and checks the keys against the
 * columns that a fresh DBHelper database reports. It then parses the text wrapped in a one-element
 * array. A second test checks that text of the wrong shape yields null rather than an exception.
 */
package com.belrevex.lepaoplus.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.lepaoplus.dao.DBHelper;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePace;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * An Exercise travels to and from the server as JSON whose keys are the local DB columns.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	/**
	 * Reads the column names from a query that returns no rows, so only the schema matters, and
	 * fails on the first column missing from json. The id column is required only for the exercise
	 * and photo tables; item and pace JSON may leave it out.
	 */
	private static void assertHasColumns(SQLiteDatabase db, String table, JSONObject json) {
		Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
		try {
			for (String column : c.getColumnNames()) {
				if (!column.equals("id") || table.equals(DBHelper.T_EXERCISE) || table.equals(DBHelper.T_EXERCISE_PHOTO)) {
					assertTrue(table + "." + column + " in " + json, json.has(column));
				}
			}
		} finally {
			// The cursor is closed in finally, so it is closed even when an assertion throws.
			c.close();
		}
	}

	@Test
	public void anExerciseGoesToJsonWithTheColumnNamesAndComesBackWhole() throws Exception {
		Exercise run = new Exercise();
		// The negative id is asserted again after parsing, so the sign must survive the round
		// trip.
		run.setId(-1);
		run.setUserId(7);
		run.setCreateTime(1433000000000L);
		run.setDuration(1800000);
		run.setDistance(5234.56);
		run.setCalorie(312.7);
		run.setRemark("晨跑");
		run.setTemperature("18~26");
		// Only this second item has nonzero last two arguments, which is why the isPaused and
		// getIsLostSignal checks read index 1.
		run.getExerciseItems().add(new ExerciseItem(116.30, 39.98, 50.5, 1000, 9.5, 0, 0));
		run.getExerciseItems().add(new ExerciseItem(116.31, 39.99, 52.0, 2000, 10.5, 1, 1));
		run.getExercisePaces().add(new ExercisePace(330, 0, 0, 2.5, 1.0, 1000));
		// The photo's first argument comes back through get_id at the end of the test.
		run.getExercisePhotos().add(new ExercisePhoto(3, -1, 5000, 116.31, 39.981, 51, "p1.jpg", "http://img.example/p1.jpg"));

		String json = JsonUtil.toJson(run);

		JSONObject obj = new JSONObject(json);
		// The expected key sets come from the schema that DBHelper creates under Robolectric, so a
		// column added to a table but not to the JSON mapping fails here.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertHasColumns(db, DBHelper.T_EXERCISE, obj);
		assertHasColumns(db, DBHelper.T_EXERCISE_ITEM, obj.getJSONArray("exerciseItems").getJSONObject(1));
		assertHasColumns(db, DBHelper.T_EXERCISE_PACE, obj.getJSONArray("exercisePaces").getJSONObject(0));
		assertHasColumns(db, DBHelper.T_EXERCISE_PHOTO, obj.getJSONArray("exercisePhotos").getJSONObject(0));
		assertEquals(5234.56, obj.getDouble("distance"), 1e-9);
		assertEquals(1, obj.getJSONArray("exerciseItems").getJSONObject(1).getInt("isPaused"));

		// toList expects array text, so the single object is wrapped in brackets.
		ArrayList<Exercise> list = JsonUtil.toList("[" + json + "]", Exercise.class);
		assertEquals(1, list.size());
		Exercise back = list.get(0);
		assertEquals(-1, back.getId());
		assertEquals(1433000000000L, back.getCreateTime());
		assertEquals(5234.56, back.getDistance(), 1e-9);
		assertEquals(312.7, back.getCalorie(), 1e-9);
		assertEquals("晨跑", back.getRemark());
		// Item equality ignores at least altitude, time, speed and the flags (the DAO test shows
		// this), so the time and lost-signal flag of item 1 are asserted separately below.
		assertEquals(run.getExerciseItems(), back.getExerciseItems());
		assertEquals(1, back.getExerciseItems().get(1).getIsLostSignal());
		assertEquals(2000, back.getExerciseItems().get(1).getTime());
		assertEquals(330, back.getExercisePaces().get(0).getPace());
		assertEquals("http://img.example/p1.jpg", back.getExercisePhotos().get(0).getServerPath());
		assertEquals(3, back.getExercisePhotos().get(0).get_id());
	}

	@Test
	public void textThatIsNoJsonListGivesNull() {
		// A truncated object gives null from toList, and array text given to toObj gives null,
		// instead of either call throwing.
		assertNull(JsonUtil.toList("{\"exercises\":", Exercise.class));
		assertNull(JsonUtil.toObj("[1,2]", Exercise.class));
	}
}
