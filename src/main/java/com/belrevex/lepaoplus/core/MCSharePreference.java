/*
 * Wraps SharedPreferences as static typed put, get and remove calls. Each call opens a private
 * file through MainApplication.Instance(), so none of these calls works before the application's
 * onCreate has run. The file is named properties for global values, or properties followed by a
 * user id for per-user values. Writes use commit, which writes synchronously and returns whether
 * it succeeded.
 */
package com.belrevex.lepaoplus.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.lepaoplus.MainApplication;

public class MCSharePreference {
	
	/**
	 * These key names are used with both the global and the per-user files; a read only finds data
	 * written to the same file.
	 */
	public static final String USER_ID = "userId";
	public static final String TOKEN = "token";
	public static final String MAX_DURATION = "maxDuration";
	public static final String MAX_DISTANCE = "maxDistance";
	public static final String LAST_DURATION = "lastDuration";
	public static final String LAST_DISTANCE = "lastDistance";
	public static final String PLAN_TIME = "planTime";
	public static final String MESSAGE_JPUSH_REGID = "jpushRegId";
	public static final String IS_FIRST_LAUNCH_APP = "isFirstLaunchApp";
	public static String IS_FIRST_SYNC_PERSONAL_SPORT = "isFirstSyncPersonalSport";
	public static String LAST_SYNC_TIME = "last_sync_time";
	
	public static final String SPORT_MODE = "sportMode";
	public static final String SPORT_MODE_DISTANCE_VALUE = "DistanceValue";
	public static final String SPORT_MODE_DURATION_VALUE = "DurationValue";
	
	public static final String IS_TTS_OPEN = "is_tts_open";
	public static final String IS_SA_OPEN = "is_sa_open";
	
	/**
	 * Resets the global user id to 0 and the token to an empty string instead of removing them.
	 * Later reads therefore return these values, not the caller's defaults.
	 */
	public static void free(){
		put(USER_ID, 0);
		put(TOKEN, "");
	}
	
	/**
	 * Writes to the global file. Commit blocks until the write finishes and returns false on
	 * failure, so a caller on the main thread waits for the disk.
	 */
	public static Boolean put(String key, long value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.edit().putLong(key, value).commit();
	}

	/**
	 * In the per-user variant, user 42 writes to file properties42, so values for different users
	 * never collide. User id 0 writes to properties0, not to the global file.
	 */
	public static Boolean put(int userId, String key, long value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.edit().putLong(key, value).commit();
	}

	public static Boolean put(String key, String value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}

	public static Boolean put(int userId, String key, String value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}
	
	/**
	 * Int and long values are stored as different types. Reading an int-stored key with getLong,
	 * or the reverse, makes SharedPreferences throw ClassCastException.
	 */
	public static Boolean put(String key, int value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.edit().putInt(key, value).commit();
	}
	
	public static Boolean put(int userId, String key, int value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.edit().putInt(key, value).commit();
	}
	
	/**
	 * The value must not be null: putBoolean takes a primitive, and unboxing null throws
	 * NullPointerException.
	 */
	public static Boolean put(String key, Boolean value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.edit().putBoolean(key, value).commit();
	}
	
	public static Boolean put(int userId, String key, Boolean value){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns defValue when the key is absent from the global file.
	 */
	public static long getLong(String key, long defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	public static long getLong(int userId, String key, long defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	public static String getString(String key, String defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * Looks only in properties plus userId and never falls back to the global file, so a value
	 * stored globally is not seen here.
	 */
	public static String getString(int userId, String key, String defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static int getInt(String key, int defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	public static int getInt(int userId, String key, int defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	public static boolean getBoolean(String key, boolean defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public static boolean getBoolean(int userId, String key, boolean defValue){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * After removal, the getters return their defValue for this key; the result tells whether the
	 * commit succeeded.
	 */
	public static boolean remove(String key){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return sp.edit().remove(key).commit();
	}
	
	public static boolean remove(int userId, String key){
		SharedPreferences sp = MainApplication.Instance().getSharedPreferences("properties"+userId, Context.MODE_PRIVATE);
		return sp.edit().remove(key).commit();
	}
	
}
