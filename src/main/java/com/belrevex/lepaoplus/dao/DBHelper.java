/*
 * Creates and migrates the app's local SQLite database. On first open, onCreate builds the user
 * table and the four exercise tables. When an installed copy has an older schema version,
 * onUpgrade adds the columns introduced in version 2. The T_* names are public so that DAOs such
 * as UserDaoImpl address the same tables.
 */
package com.belrevex.lepaoplus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lepaoplus.db";
	/**
	 * A fresh install at this version runs only onCreate and never onUpgrade, so the CREATE
	 * statements must already contain every column that _1to2 adds, as they do.
	 */
	private static final int DATABASE_VERSION = 2; 
	
	public static final String T_EXERCISE = "t_exercise";
	public static final String T_EXERCISE_ITEM = "t_exercise_item";
	public static final String T_EXERCISE_PACE = "t_exercise_pace";
	public static final String T_EXERCISE_PHOTO = "t_exercise_photo";
	public static final String T_USER = "t_user";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTable(db);
		createExerciseTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted, so each call replays the four ALTER
		// statements. SQLite rejects ADD COLUMN for a column that already exists, and
		// SQLiteOpenHelper then rolls back the upgrade transaction.
		_1to2(db);  
	}

	private void _1to2(SQLiteDatabase db) {  
		//v2 新加列
		db.execSQL("alter table "+T_USER+" add column telephone VARCHAR(100)");
		db.execSQL("ALTER TABLE "+T_USER+" add COLUMN signature VARCHAR(100)");
		db.execSQL("ALTER TABLE "+T_EXERCISE_ITEM+" add COLUMN isLostSignal INTEGER");
		db.execSQL("ALTER TABLE "+T_EXERCISE_PACE+" add COLUMN fluctuationPace INTEGER");
	}
 
	/**
	 * 用户表
	 */
	private void createUserTable(SQLiteDatabase db) {
		// SQLite gives VARCHAR(100) TEXT affinity without enforcing the length, and treats LONG
		// and DOUBLE as numeric and real affinity. userId is not declared unique; only id is the
		// key.
		String sql = "CREATE TABLE IF NOT EXISTS "+T_USER+" (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, account VARCHAR(100), password VARCHAR(100), nickname VARCHAR(100), telephone VARCHAR(100), signature VARCHAR(100), avatar VARCHAR(100), platformType VARCHAR(100), platformId VARCHAR(100), sex INTEGER, height INTEGER, weight INTEGER, birthday LONG, goal INTEGER, createTime LONG, lastLoginTime LONG)";
		db.execSQL(sql);
	}
	
	/**
	 * Exercise rows use id INTEGER PRIMARY KEY without AUTOINCREMENT, so an id supplied on insert
	 * becomes the row key. Items, paces and photos refer back through exerciseId with no declared
	 * foreign key, and photos keep their own _id key, with id defaulting to 0.
	 */
	private void createExerciseTable(SQLiteDatabase db){
		//运动记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_EXERCISE+" (id INTEGER PRIMARY KEY , userId INTEGER, createTime LONG, duration LONG, distance DOUBLE, calorie DOUBLE, avgSpeed DOUBLE, avgPace INTEGER, remark VARCHAR(100), minSpeed DOUBLE, maxSpeed DOUBLE, maxAltitude DOUBLE,weatherType INTEGER,temperature VARCHAR(100),altitudeUp DOUBLE,altitudeDown DOUBLE)");
		//运动轨迹点
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_EXERCISE_ITEM+" (id INTEGER PRIMARY KEY AUTOINCREMENT, exerciseId INTEGER, longitude DOUBLE, latitude DOUBLE, altitude DOUBLE, speed DOUBLE, time LONG, isPaused INTEGER,isLostSignal INTEGER)");
		//运动配速
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_EXERCISE_PACE+" (id INTEGER PRIMARY KEY AUTOINCREMENT, exerciseId INTEGER, pace INTEGER, fluctuationPace INTEGER,startTime LONG, altitudeUp DOUBLE, altitudeDown DOUBLE, distance DOUBLE)");
		//运动照片
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_EXERCISE_PHOTO+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER default 0, exerciseId INTEGER, longitude DOUBLE, latitude DOUBLE, altitude DOUBLE, path VARCHAR(100), serverPath VARCHAR(100), time LONG)");
	}
}
