/*
 * Maps User objects to rows of DBHelper.T_USER, using the database handle inherited from DaoBase.
 * Rows are matched by the userId column rather than the table's own id key. getUser reads one row
 * back into a User, saveOrUpdate chooses insert or update after a lookup, and the update methods
 * change a few columns of an existing row. Most writers report success only when exactly one row
 * was affected.
 */
package com.belrevex.lepaoplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.model.user.UserDao;

public class UserDaoImpl extends DaoBase implements UserDao {

	/**
	 * Column names must match the CREATE TABLE text in DBHelper exactly, because getColumnIndex
	 * and ContentValues use them as literal keys.
	 */
	public final static String ID = "id";
	public final static String USER_ID = "userId";
	public final static String ACCOUNT = "account";
	public final static String PASSWORD = "password";
	public final static String NICKNAME = "nickname";
	public final static String SIGNATURE = "signature";
	public final static String TELEPHONE = "telephone";
	public final static String AVATAR = "avatar";
	public final static String PLATFORM_TYPE = "platformType";
	public final static String PLATFORM_ID = "platformId";
	public final static String SEX = "sex";
	public final static String HEIGHT = "height";
	public final static String WEIGHT = "weight";
	public final static String BIRTHDAY = "birthday";
	private final static String GOAL = "goal";
	public final static String CREATE_TIME = "createTime";
	public final static String LAST_LOGIN_TIME = "lastLoginTime";

	public UserDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	public User login(String name, String password) {
		return null;
	}

	@Override
	public User getUser(int userId) {
		// Passing null as the column list selects every column. The userId is bound as a string
		// argument, which SQLite converts when comparing against the integer column.
		Cursor cursor = db.query(DBHelper.T_USER, null, "userId = ?",
				new String[] { String.valueOf(userId) }, null, null, null);
		User user = null;
		// Only the first matching row is read. With no match, the method returns null, so callers
		// must handle a missing user.
		if (cursor.moveToFirst()) {
			user = new User();
			user.setUserId(cursor.getInt(cursor
					.getColumnIndex(USER_ID)));
			user.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
			user.setPassword(cursor
					.getString(cursor.getColumnIndex(PASSWORD)));
			user.setNickname(cursor
					.getString(cursor.getColumnIndex(NICKNAME)));
			user.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
			user.setTelephone(cursor.getString(cursor.getColumnIndex(TELEPHONE)));
			user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
			user.setPlatformType(cursor
					.getString(cursor.getColumnIndex(PLATFORM_TYPE)));
			user.setPlatformId(cursor.getString(cursor
					.getColumnIndex(PLATFORM_ID)));
			user.setSex(cursor.getInt(cursor.getColumnIndex(SEX)));
			user.setHeight(cursor.getInt(cursor
					.getColumnIndex(HEIGHT)));
			user.setWeight(cursor.getInt(cursor
					.getColumnIndex(WEIGHT)));
			user.setBirthday(cursor.getLong(cursor
					.getColumnIndex(BIRTHDAY)));
			user.setGoal(cursor.getInt(cursor
					.getColumnIndex(GOAL)));
			user.setCreateTime(cursor.getLong(cursor
					.getColumnIndex(CREATE_TIME)));
			user.setLastLoginTime(cursor.getLong(cursor
					.getColumnIndex(LAST_LOGIN_TIME)));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return user;
	}

	/**
	 * Every field is written, so null strings in user become NULL in the stored row on update as
	 * well as on insert. For example, for userId 7 with no existing row, the user is inserted, and
	 * the method returns true if insert gave a row id. With one matching row, that row is
	 * overwritten and the method returns true. If two rows share userId 7, both are updated and
	 * the method returns false.
	 */
	public boolean saveOrUpdate(User user) {		
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, user.getUserId());
		cv.put(ACCOUNT, user.getAccount());
		cv.put(PASSWORD, user.getPassword());
		cv.put(NICKNAME, user.getNickname());
		cv.put(TELEPHONE, user.getTelephone());
		cv.put(AVATAR, user.getAvatar());
		cv.put(PLATFORM_TYPE, user.getPlatformType());
		cv.put(PLATFORM_ID, user.getPlatformId());
		cv.put(SEX, user.getSex());
		cv.put(HEIGHT, user.getHeight());
		cv.put(WEIGHT, user.getWeight());
		cv.put(BIRTHDAY, user.getBirthday());
		cv.put(GOAL, user.getGoal());
		cv.put(CREATE_TIME, user.getCreateTime());
		cv.put(LAST_LOGIN_TIME, user.getLastLoginTime());
		cv.put(SIGNATURE, user.getSignature());
		Cursor cursor = null;
		try {
			cursor = db.query(DBHelper.T_USER,
					new String[] { USER_ID }, USER_ID + " = ?",
					new String[] { String.valueOf(user.getUserId()) }, null, null,
					null);
			if (cursor.getCount() == 0) {
				return db.insert(DBHelper.T_USER, null, cv) != -1;
			} else {
				return db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
						new String[] { String.valueOf(user.getUserId()) }) == 1;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns false when no row has this userId, and also when more than one row matches, because
	 * update reports the count of changed rows.
	 */
	public boolean updateNickname(int userId, String nickname){
		ContentValues cv = new ContentValues();
		cv.put(NICKNAME, nickname);
		int affectedRowCount = db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
				new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}

	public boolean updateSignature(int userId, String signature){
		ContentValues cv = new ContentValues();
		cv.put(SIGNATURE, signature);
		int affectedRowCount = db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
				new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	@Override
	public boolean updateNicknameAvatar(int userId, String nickname, String avatar) {
		ContentValues cv = new ContentValues();
		cv.put(NICKNAME, nickname);
		cv.put(AVATAR, avatar);
		int affectedRowCount = db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
				new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
	/**
	 * Writes only the five body and goal columns, so all other stored user fields keep their
	 * values.
	 */
	public boolean updateMeasureData(int userId,int sex,long birthday,int weight,int height,int goal){
		ContentValues cv = new ContentValues();
		cv.put(SEX, sex);
		cv.put(BIRTHDAY, birthday);
		cv.put(WEIGHT, weight);
		cv.put(HEIGHT, height);
		cv.put(GOAL, goal);
		int affectedRowCount = db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
				new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
	/**
	 * Unlike the other updaters, this discards the affected-row count, so callers get no signal
	 * when no row matches.
	 */
	@Override
	public void updateTelephone(String telephone,int userId) {
		ContentValues cv = new ContentValues();
		cv.put(TELEPHONE, telephone);
		db.update(DBHelper.T_USER, cv, USER_ID + " = ?",
				new String[] { String.valueOf(userId) });
	}
}
