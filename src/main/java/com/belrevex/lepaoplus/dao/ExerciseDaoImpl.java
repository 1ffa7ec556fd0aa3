/*
 * Stores running records in a local SQLite database and reads them back. Each record is one
 * t_exercise row, and three child tables hold its track points, per-segment paces and photos, each
 * linked to the parent through an exerciseId column. Writes put in the parent row first and then
 * the children under the parent's id. Deletes remove the children before the parent. Reads build
 * the Exercise from its row and then fill its three lists with one query per child table. Records
 * made locally carry negative ids from getLowId until updateExerciseId moves them, and all their
 * children, to a new id.
 */
package com.belrevex.lepaoplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseDao;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePace;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.model.sport.ExerciseStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The database handle comes from DaoBase, and every query here runs on it. Only insert and
 * saveIfNotExist are synchronized, so a check for a record and its insert cannot interleave with
 * another such call on the same instance.
 */
public class ExerciseDaoImpl extends DaoBase implements ExerciseDao {
	/**
	 * Names of the parent table and its three child tables. Child rows point to a parent through
	 * exerciseId, and the SQL strings below repeat some of these names literally.
	 */
	public static final String T_EXERCISE = "t_exercise";
	public static final String T_EXERCISE_ITEM = "t_exercise_item";
	public static final String T_EXERCISE_PACE = "t_exercise_pace";
	public static final String T_EXERCISE_PHOTO = "t_exercise_photo";
	private static final String TAG = ExerciseDaoImpl.class.getSimpleName();

	public ExerciseDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public synchronized int insert(Exercise exercise) {
		Log.i(TAG, exercise.toString());
		ContentValues cv = makeContentValues(exercise);
		// SQLiteDatabase.insert returns a long row id. It is narrowed to int here, and that value
		// becomes the exerciseId of every child row written below.
		int id = (int) db.insert(T_EXERCISE, null, cv);
		insertExerciseItems(exercise, id);

		insertExercisePaces(exercise, id);

		insertExercisePhotos(exercise, id);

		return id;
	}

	/**
	 * Maps every scalar field of the record, its id included, to a column. Both insert and
	 * updateExerciseId use it, and the column names must match the ones makeExercise reads back.
	 */
	private ContentValues makeContentValues(Exercise exercise) {
		ContentValues cv = new ContentValues();
		cv.put("id", exercise.getId());
		cv.put("userId", exercise.getUserId());
		cv.put("createTime", exercise.getCreateTime());
		cv.put("duration", exercise.getDuration());
		cv.put("distance", exercise.getDistance());
		cv.put("calorie", exercise.getCalorie());
		cv.put("avgSpeed", exercise.getAvgSpeed());
		cv.put("avgPace", exercise.getAvgPace());
		cv.put("remark", exercise.getRemark());
		cv.put("minSpeed", exercise.getMinSpeed());
		cv.put("maxSpeed", exercise.getMaxSpeed());
		cv.put("maxAltitude", exercise.getMaxAltitude());
		cv.put("weatherType", exercise.getWeatherType());
		cv.put("temperature", exercise.getTemperature());
		cv.put("altitudeUp", exercise.getAltitudeUp());
		cv.put("altitudeDown", exercise.getAltitudeDown());

		return cv;
	}

	/**
	 * Writes one t_exercise_item row per track point. Each row takes the parent id passed in, not
	 * any exerciseId the item may hold itself.
	 */
	private void insertExerciseItems(Exercise exercise, int exerciseId) {
		List<ExerciseItem> eis = exercise.getExerciseItems();
		for (ExerciseItem ei : eis) {
			ContentValues cv = new ContentValues();
			cv.put("exerciseId", exerciseId);
			cv.put("longitude", ei.getLongitude());
			cv.put("latitude", ei.getLatitude());
			cv.put("altitude", ei.getAltitude());
			cv.put("speed", ei.getSpeed());
			cv.put("time", ei.getTime());
			cv.put("isPaused", ei.getIsPaused());
			cv.put("isLostSignal", ei.getIsLostSignal());
			db.insert(T_EXERCISE_ITEM, null, cv);
		}
	}

	/**
	 * Writes one t_exercise_pace row per pace entry, linked to the given parent id.
	 */
	private void insertExercisePaces(Exercise exercise, int exerciseId) {
		List<ExercisePace> eps = exercise.getExercisePaces();
		for (ExercisePace ep : eps) {
			ContentValues cv = new ContentValues();
			cv.put("exerciseId", exerciseId);
			cv.put("pace", ep.getPace());
			cv.put("startTime", ep.getStartTime());
			cv.put("altitudeUp", ep.getAltitudeUp());
			cv.put("altitudeDown", ep.getAltitudeDown());
			cv.put("distance", ep.getDistance());
			cv.put("fluctuationPace", ep.getFluctuationPace());
			db.insert(T_EXERCISE_PACE, null, cv);
		}
	}

	/**
	 * Writes one photo row per entry and keeps the photo's own id column. updateExercise builds
	 * the same columns for its replacement photos.
	 */
	private void insertExercisePhotos(Exercise exercise, int exerciseId) {
		List<ExercisePhoto> eps = exercise.getExercisePhotos();
		for (ExercisePhoto ep : eps) {
			ContentValues cv = new ContentValues();
			cv.put("id", ep.getId());
			cv.put("exerciseId", exerciseId);
			cv.put("longitude", ep.getLongitude());
			cv.put("latitude", ep.getLatitude());
			cv.put("altitude", ep.getAltitude());
			cv.put("path", ep.getPath());
			cv.put("serverPath", ep.getServerPath());
			cv.put("time", ep.getTime());
			db.insert(T_EXERCISE_PHOTO, null, cv);
		}
	}

	@Override
	public synchronized void saveIfNotExist(List<Exercise> exercises) {
		// A null or empty list returns at once, before any query is made.
		if (exercises == null || exercises.size() == 0) {
			return;
		}

		for (Exercise exercise : exercises) {
			if (!exist(exercise.getId())) {
				insert(exercise);
			}
		}
	}

	/**
	 * 删除该用户的跑步数据
	 * 
	 * @param userId
	 */
	@Override
	public void deleteExercisesByUserId(int userId) {
		// Child rows of every record of the user go first, local (negative id) and synced alike;
		// the final delete removes every t_exercise row of the user.
		String ofUser = "exerciseId in (select id from " + T_EXERCISE + " where userId=?)";
		db.delete(T_EXERCISE_ITEM, ofUser, new String[] { userId + "" });
		db.delete(T_EXERCISE_PACE, ofUser, new String[] { userId + "" });
		db.delete(T_EXERCISE_PHOTO, ofUser, new String[] { userId + "" });
		db.delete(T_EXERCISE, "userId=?", new String[] { userId + "" });

	}

	/**
	 * 删除本条跑步记录
	 * 
	 * @param exerciseId
	 */
	@Override
	public void deleteExercise(int exerciseId) {
		// Children go before the parent, so no child row is left pointing to a removed record. An
		// id with no rows makes all four deletes do nothing.
		db.delete(T_EXERCISE_ITEM, "exerciseId=?", new String[] { exerciseId + "" });
		db.delete(T_EXERCISE_PACE, "exerciseId=?", new String[] { exerciseId + "" });
		db.delete(T_EXERCISE_PHOTO, "exerciseId=?", new String[] { exerciseId + "" });
		db.delete(T_EXERCISE, "id=?", new String[] { exerciseId + "" });

	}

	@Override
	public void updateExerciseId(Exercise exercise, int newId) {
		// 更新exercise表
		int id = exercise.getId();
		exercise.setId(newId);
		List<ExerciseItem> itemList = exercise.getExerciseItems();
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).setExerciseId(newId);
		}
		ArrayList<ExercisePace> paceList = exercise.getExercisePaces();
		for (int i = 0; i < paceList.size(); i++) {
			paceList.get(i).setExerciseId(newId);
		}
		ArrayList<ExercisePhoto> exercisePhotoList = exercise.getExercisePhotos();
		for (int i = 0; i < exercisePhotoList.size(); i++) {
			exercisePhotoList.get(i).setExerciseId(newId);
		}
		ContentValues exerciseCV = makeContentValues(exercise);
		// The whole row is rewritten from the updated object, new id included, and the WHERE
		// clause still matches the old id.
		db.update(T_EXERCISE, exerciseCV, "id=?", new String[] { id + "" });

		ContentValues cvId = new ContentValues();
		cvId.put("exerciseId", newId);
		// One ContentValues serves all three child tables, since each of them only needs its
		// exerciseId changed from the old id to the new one.
		db.update(T_EXERCISE_ITEM, cvId, "exerciseId=?", new String[] { id + "" });
		db.update(T_EXERCISE_PACE, cvId, "exerciseId=?", new String[] { id + "" });
		db.update(T_EXERCISE_PHOTO, cvId, "exerciseId=?", new String[] { id + "" });
	}

	@Override
	public void updateExercise(int exerciseId, String remark, List<ExercisePhoto> exercisePhotos) {
		// The remark is set with bound arguments. The other columns of the record are not touched.
		db.execSQL("update t_exercise set remark=? where id=?", new Object[] { remark, exerciseId });
		// Photos are replaced as a whole. All existing rows for the exercise are dropped and the
		// given list is inserted anew, so an empty list leaves none. An uploaded photo keeps its
		// server id and path.
		db.delete(T_EXERCISE_PHOTO, "exerciseId=?", new String[] { exerciseId + "" });

		for (ExercisePhoto exercisePhoto : exercisePhotos) {
			ContentValues cv = new ContentValues();
			cv.put("id", exercisePhoto.getId());
			cv.put("exerciseId", exerciseId);
			cv.put("longitude", exercisePhoto.getLongitude());
			cv.put("latitude", exercisePhoto.getLatitude());
			cv.put("altitude", exercisePhoto.getAltitude());
			cv.put("path", exercisePhoto.getPath());
			cv.put("serverPath", exercisePhoto.getServerPath());
			cv.put("time", exercisePhoto.getTime());
			db.insert(T_EXERCISE_PHOTO, null, cv);
		}
	}

	/**
	 * 把游客（userId为0）的本地跑步数据改成userId
	 */
	@Override
	public ArrayList<Exercise> updateVisitorData(int userId) {
		ArrayList<Exercise> exercises = queryLocal(0);
		for (int i = 0; i < exercises.size(); i++) {
			exercises.get(i).setUserId(userId);
			ContentValues cv = new ContentValues();
			cv.put("userId", userId);
			// Only the userId column changes. Child rows need no update because they are linked by
			// exercise id, and that stays the same.
			db.update(T_EXERCISE, cv, "id=?", new String[] { exercises.get(i).getId() + "" });
		}
		return exercises;
	}

	/**
	 * 本地跑步记录使用负数id
	 * 
	 * @return 比当前最小负数id小1的id，没有负数id时返回-1
	 */
	@Override
	public int getLowId() {
		int lowId = -1;
		// Sorting by id in ascending order puts the smallest id in the first row, so only that row
		// is read. For example, with ids -3, -1 and 42 the result is -4. With only non-negative
		// ids, or an empty table, the result stays -1.
		Cursor c = db.query(T_EXERCISE, new String[] { "id" }, null, null, null, null, "id");
		if (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			if (id < 0) {
				lowId = id - 1;
			}
		}
		c.close();
		return lowId;
	}

	/**
	 * 分页加载某月的跑步数据
	 */
	@Override
	public ArrayList<Exercise> query(int userId, int year, int month, int start, int end) {
		String fromStr = null;
		String toStr = null;
		// Builds the first instant of the month and of the month after it as text. Month 9 is
		// handled apart so that it gives "<year>0901" up to "<year>1001" rather than a three-digit
		// month. Months 1 to 8 keep the leading zero on both ends. Month 12 rolls over to January
		// of the next year. Months 10 and 11 need no padding.
		if (month == 9) {
			fromStr = year + "0" + month + "01 00:00:00";
			toStr = year + "" + (month + 1) + "01 00:00:00";
		} else if (month < 10) {
			fromStr = year + "0" + month + "01 00:00:00";
			toStr = year + "0" + (month + 1) + "01 00:00:00";
		} else if (month == 12) {
			fromStr = year + "" + month + "01 00:00:00";
			toStr = (year + 1) + "0101 00:00:00";
		} else {
			fromStr = year + "" + month + "01 00:00:00";
			toStr = year + "" + (month + 1) + "01 00:00:00";
		}
		// The strings are parsed in the device's default time zone, so the bounds are local
		// midnights turned into epoch milliseconds. createTime is compared against these.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date fromDate = null;
		Date toDate = null;
		try {
			fromDate = format.parse(fromStr);
			toDate = format.parse(toStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long from = fromDate.getTime();
		long to = toDate.getTime();

		Cursor exerciseCursor = null;
		Cursor itemCursor = null;
		Cursor paceCursor = null;
		Cursor photoCursor = null;
		try {
			// The lower bound is inclusive and the upper one exclusive, so a record at exactly
			// midnight on the first counts only in its own month. SQLite reads LIMIT a,b as an
			// offset of a and then at most b rows, so end works as the page size.
			exerciseCursor = db.rawQuery("SELECT * FROM t_exercise WHERE userId=? and createTime>=? and createTime<? order by createTime desc LIMIT ?,?", new String[] { userId + "", from + "", to + "", start + "", end + "" });
			ArrayList<Exercise> exercises = new ArrayList<Exercise>();
			while (exerciseCursor.moveToNext()) {
				Exercise exercise = makeExercise(exerciseCursor);

				int exerciseId = exercise.getId();

				// Track points come back in time order, paces in startTime order and photos in
				// time order.
				itemCursor = db.query(T_EXERCISE_ITEM, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExerciseItems(makeExerciseItems(itemCursor));
				// Each child cursor is closed as soon as its list is built. The finally block
				// closes whichever cursors are still held if an exception breaks the loop.
				itemCursor.close();

				paceCursor = db.query(T_EXERCISE_PACE, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "startTime");
				exercise.setExercisePaces(makeExercisePaces(paceCursor));
				paceCursor.close();

				photoCursor = db.query(T_EXERCISE_PHOTO, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExercisePhotos(makeExercisePhotos(photoCursor));
				photoCursor.close();

				exercises.add(exercise);
			}

			return exercises;
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
			if (itemCursor != null) {
				itemCursor.close();
			}
			if (paceCursor != null) {
				paceCursor.close();
			}
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
	}

	@Override
	public int queryExerciseMonthConts(int userId, int year, int month) {
		String fromStr = null;
		String toStr = null;
		if (month == 9) {
			fromStr = year + "0" + month + "01 00:00:00";
			toStr = year + "" + (month + 1) + "01 00:00:00";
		} else if (month < 10) {
			fromStr = year + "0" + month + "01 00:00:00";
			toStr = year + "0" + (month + 1) + "01 00:00:00";
		} else if (month == 12) {
			fromStr = year + "" + month + "01 00:00:00";
			toStr = (year + 1) + "0101 00:00:00";
		} else {
			fromStr = year + "" + month + "01 00:00:00";
			toStr = year + "" + (month + 1) + "01 00:00:00";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date fromDate = null;
		Date toDate = null;
		try {
			fromDate = format.parse(fromStr);
			toDate = format.parse(toStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long from = fromDate.getTime();
		long to = toDate.getTime();

		Cursor exerciseCursor = null;
		try {
			exerciseCursor = db.rawQuery("SELECT count(*) FROM t_exercise where userId=? and createTime>=? and createTime<? order by createTime desc ",
					new String[] { userId + "", from + "", to + "" });
			int c = 0;
			// A count query yields a single row. If none is read, the method returns 0.
			if (exerciseCursor != null && exerciseCursor.moveToFirst()) {
				c = exerciseCursor.getInt(0);
			}
			return c;
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
		}
	}

	/**
	 * Reads the scalar columns into a new Exercise. Its three child lists are left to the caller
	 * to fill.
	 */
	private Exercise makeExercise(Cursor cursor) {
		Exercise exercise = new Exercise();
		exercise.setId(cursor.getInt(cursor.getColumnIndex("id")));
		exercise.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		exercise.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
		exercise.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
		exercise.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
		exercise.setCalorie(cursor.getDouble(cursor.getColumnIndex("calorie")));
		exercise.setAvgSpeed(cursor.getDouble(cursor.getColumnIndex("avgSpeed")));
		exercise.setAvgPace(cursor.getInt(cursor.getColumnIndex("avgPace")));
		exercise.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		exercise.setMinSpeed(cursor.getDouble(cursor.getColumnIndex("minSpeed")));
		exercise.setMaxSpeed(cursor.getDouble(cursor.getColumnIndex("maxSpeed")));
		exercise.setMaxAltitude(cursor.getDouble(cursor.getColumnIndex("maxAltitude")));
		exercise.setWeatherType(cursor.getInt(cursor.getColumnIndex("weatherType")));
		exercise.setTemperature(cursor.getString(cursor.getColumnIndex("temperature")));
		exercise.setAltitudeUp(cursor.getDouble(cursor.getColumnIndex("altitudeUp")));
		exercise.setAltitudeDown(cursor.getDouble(cursor.getColumnIndex("altitudeDown")));

		return exercise;
	}

	/**
	 * Reads the cursor from its current position to the end, so the caller's ORDER BY sets the
	 * list order. An empty cursor gives an empty list.
	 */
	private ArrayList<ExerciseItem> makeExerciseItems(Cursor cursor) {
		ArrayList<ExerciseItem> exerciseItems = new ArrayList<ExerciseItem>();

		while (cursor.moveToNext()) {
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			double speed = cursor.getDouble(cursor.getColumnIndex("speed"));
			int isPaused = cursor.getInt(cursor.getColumnIndex("isPaused"));
			int isLostSignal = cursor.getInt(cursor.getColumnIndex("isLostSignal"));
			exerciseItems.add(new ExerciseItem(longitude, latitude, altitude, time, speed, isPaused, isLostSignal));
		}

		return exerciseItems;
	}

	/**
	 * Builds one ExercisePace per row, in the order the cursor gives.
	 */
	private ArrayList<ExercisePace> makeExercisePaces(Cursor cursor) {
		ArrayList<ExercisePace> exercisePaces = new ArrayList<ExercisePace>();
		while (cursor.moveToNext()) {
			int pace = cursor.getInt(cursor.getColumnIndex("pace"));
			int fluctuationPace = cursor.getInt(cursor.getColumnIndex("fluctuationPace"));
			long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
			double altitudeUp = cursor.getDouble(cursor.getColumnIndex("altitudeUp"));
			double altitudeDown = cursor.getDouble(cursor.getColumnIndex("altitudeDown"));
			double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
			exercisePaces.add(new ExercisePace(pace, fluctuationPace, startTime, altitudeUp, altitudeDown, distance));
		}

		return exercisePaces;
	}

	/**
	 * Each photo carries two keys. _id is the local row key that updateExercisePhoto matches on,
	 * and id is read separately below.
	 */
	private ArrayList<ExercisePhoto> makeExercisePhotos(Cursor cursor) {
		ArrayList<ExercisePhoto> exercisePhotos = new ArrayList<ExercisePhoto>();
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			int exerciseId = cursor.getInt(cursor.getColumnIndex("exerciseId"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String serverPath = cursor.getString(cursor.getColumnIndex("serverPath"));
			ExercisePhoto exercisePhoto = new ExercisePhoto(_id, exerciseId, time, longitude, latitude, altitude, path, serverPath);
			// The server's id, 0 until uploaded.
			exercisePhoto.setId(cursor.getInt(cursor.getColumnIndex("id")));
			exercisePhotos.add(exercisePhoto);
		}

		return exercisePhotos;
	}

	@Override
	public ArrayList<Exercise> queryLocal(int userId) {
		Cursor exerciseCursor = null;
		Cursor itemCursor = null;
		Cursor paceCursor = null;
		Cursor photoCursor = null;
		ArrayList<Exercise> exercises = new ArrayList<Exercise>();
		try {
			// The concatenation gives "userId = ?  and id < 0". Only userId is bound, and the id
			// condition is fixed text.
			exerciseCursor = db.query(T_EXERCISE, null, "userId = ? " + " and id < 0", new String[] { userId + "" }, null, null, "createTime desc");
			while (exerciseCursor.moveToNext()) {
				Exercise exercise = makeExercise(exerciseCursor);

				int exerciseId = exercise.getId();

				itemCursor = db.query(T_EXERCISE_ITEM, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExerciseItems(makeExerciseItems(itemCursor));
				itemCursor.close();

				paceCursor = db.query(T_EXERCISE_PACE, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "startTime");
				exercise.setExercisePaces(makeExercisePaces(paceCursor));
				paceCursor.close();

				photoCursor = db.query(T_EXERCISE_PHOTO, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExercisePhotos(makeExercisePhotos(photoCursor));
				photoCursor.close();

				exercises.add(exercise);
			}

			return exercises;
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
			if (itemCursor != null) {
				itemCursor.close();
			}
			if (paceCursor != null) {
				paceCursor.close();
			}
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
	}

	/**
	 * Tells whether any t_exercise row has this id, whichever user owns it.
	 */
	private boolean exist(int id) {
		Cursor exerciseCursor = null;
		try {
			exerciseCursor = db.query(T_EXERCISE, null, "id = ?", new String[] { id + "" }, null, null, null);
			return exerciseCursor.moveToNext();
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
		}
	}

	@SuppressWarnings("unused")
	private Exercise get(int id) {
		Cursor exerciseCursor = null;
		Cursor itemCursor = null;
		Cursor paceCursor = null;
		Cursor photoCursor = null;

		try {
			exerciseCursor = db.query(T_EXERCISE, null, "id = ?", new String[] { id + "" }, null, null, null);
			if (exerciseCursor.moveToNext()) {
				Exercise exercise = makeExercise(exerciseCursor);

				int exerciseId = exercise.getId();

				// Unlike query and queryLocal, the child cursors here stay open until the finally
				// block runs.
				itemCursor = db.query(T_EXERCISE_ITEM, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExerciseItems(makeExerciseItems(itemCursor));

				paceCursor = db.query(T_EXERCISE_PACE, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "startTime");
				exercise.setExercisePaces(makeExercisePaces(paceCursor));

				photoCursor = db.query(T_EXERCISE_PHOTO, null, "exerciseId = ?", new String[] { exerciseId + "" }, null, null, "time");
				exercise.setExercisePhotos(makeExercisePhotos(photoCursor));

				return exercise;
			}
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
			if (itemCursor != null) {
				itemCursor.close();
			}
			if (paceCursor != null) {
				paceCursor.close();
			}
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
		return null;
	}

	@Override
	public ExerciseStatistics getStatistics(int userId) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*),sum(distance),sum(calorie),sum(duration) from t_exercise where userId=?", new String[] {
					userId + "" });
			if (cursor.moveToFirst()) {
				int timesCount = cursor.getInt(0);
				long distanceCount = cursor.getLong(1);
				long calorieCount = cursor.getLong(2);
				int durationCount = cursor.getInt(3);

				return new ExerciseStatistics(timesCount, distanceCount, calorieCount, durationCount);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public Exercise getLastExercise(int userId) {
		Cursor cursor = null;
		try {
			cursor = db.query(T_EXERCISE, null, "userId = ? ", new String[] { userId + "" }, null, null, "createTime desc", "1");
			if (cursor.moveToFirst()) {
				return makeExercise(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 判断当前账号在本地是否有数据
	 * 
	 * @param userId
	 * @return true：有数据
	 */
	@Override
	public boolean isDataExist(int userId) {
		Cursor exerciseCursor = null;
		try {
			exerciseCursor = db.query(T_EXERCISE, null, "userId = ?", new String[] { userId + "" }, null, null, null);
			return exerciseCursor.moveToNext();
		} finally {
			if (exerciseCursor != null) {
				exerciseCursor.close();
			}
		}
	}

	@Override
	public ArrayList<ExercisePhoto> getLocalPhotos() {
		Cursor photoCursor = null;
		try {
			photoCursor = db.query(T_EXERCISE_PHOTO, null, "id = ? and exerciseId <> ?", new String[] { "0", "0" }, null, null, null);
			return makeExercisePhotos(photoCursor);
		} finally {
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
	}

	@Override
	public void updateExercisePhoto(ExercisePhoto exercisePhoto) {
		ContentValues cv = new ContentValues();
		cv.put("id", exercisePhoto.getId());
		cv.put("path", exercisePhoto.getPath());
		cv.put("serverPath", exercisePhoto.getServerPath());
		db.update(T_EXERCISE_PHOTO, cv, "_id = ?", new String[] { exercisePhoto.get_id() + "" });
	}

}
