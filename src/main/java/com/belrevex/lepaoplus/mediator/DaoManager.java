/*
 * Opens one writable SQLite database through DBHelper when it is constructed, then hands out DAO
 * objects built on that connection. Each get call looks the name up in a map and creates the DAO
 * only on the first request. An unknown name logs an error and returns null. That null is stored,
 * but the lookup finds null again, so every call rebuilds it and logs again.
 */
package com.belrevex.lepaoplus.mediator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrevex.lepaoplus.dao.DBHelper;
import com.belrevex.lepaoplus.dao.DaoBase;
import com.belrevex.lepaoplus.dao.ExerciseDaoImpl;
import com.belrevex.lepaoplus.dao.UserDaoImpl;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {

	public static final String USER_DAO = "UserDao";
	public static final String PERSONAL_SPORT_DAO = "PersonalSportDao";

	public String TAG = "DaoManager";
	private Context context;
	private DBHelper helper;
	public DaoManager(Context context) {
		this.context = context;
		helper = new DBHelper(context);
		// The database is opened here, so every DAO that initDao later creates shares this single
		// connection.
		db = helper.getWritableDatabase();
	}

	Map<String, Object> map = new HashMap<String, Object>();

	private SQLiteDatabase db;

	/**
	 * Closes the connection that every cached DAO was built with. The map is not cleared, so get
	 * keeps returning those same DAO objects afterwards.
	 */
	public void closeDB(){
		db.close();
	}
	
	
	public Object get(String name) {
		Object dao = map.get(name);
		if (dao == null) {
			dao = initDao(name);
			map.put(name, dao);
		}

		return dao;
	}
	
	/**
	 * Matching is an exact string comparison against the two name constants.
	 */
	private Object initDao(String name){
		DaoBase dao = null;
		if (name.equals(USER_DAO)) {
			dao = new UserDaoImpl(db);
		} else if (name.equals(PERSONAL_SPORT_DAO)) {
			dao = new ExerciseDaoImpl(db);
		} else {
			Log.e(TAG, "cann't initDao" + name);
		}
		
		return dao;
	}
	

}
