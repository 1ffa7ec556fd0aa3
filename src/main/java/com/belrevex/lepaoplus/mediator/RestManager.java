/*
 * Creates REST client objects by name on first use and caches them, so every mediator that asks
 * for the same name shares one client. Each client is built with a no-argument constructor. An
 * unrecognised name logs an error and returns null. The stored null is found again on the next
 * lookup, so the creation and the log repeat on every call.
 */
package com.belrevex.lepaoplus.mediator;

import android.util.Log;

import com.belrevex.lepaoplus.rest.ExerciseRestImpl;
import com.belrevex.lepaoplus.rest.RankingRestImpl;
import com.belrevex.lepaoplus.rest.RestBase;
import com.belrevex.lepaoplus.rest.SettingRestImpl;
import com.belrevex.lepaoplus.rest.UserNotificationRestImpl;
import com.belrevex.lepaoplus.rest.UserRestImpl;
import com.belrevex.lepaoplus.rest.WeatherRestImpl;

import java.util.HashMap;
import java.util.Map;

public class RestManager {

	public static final String USER_REST = "UserRest";
	public static final String SETTING_REST = "SettingRest";
	public static final String PERSONAL_SPORT_REST = "PersonalSportRest";
	public static final String WEATHER_REST = "WeatherRest";
	public static final String RANKING_REST = "RankingRest";
	public static final String USERNOTIFICATION_REST = "UserNotificationRest";

	public String TAG = "RestManager";
	
	
	public RestManager() {
	}

	/**
	 * Keyed by the name constants above. It is a plain HashMap with no locking.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	public Object get(String name) {
		Object rest = map.get(name);
		if (rest == null) {
			rest = initRest(name);
			map.put(name, rest);
		}

		return rest;
	}
	
	/**
	 * MediatorManager passes these names. There is no client for VersionMediator.
	 */
	private Object initRest(String name){
		// Each branch is an exact string match. A new client needs a constant above and a branch
		// here, or get returns null for it.
		RestBase rest = null;
		if (name.equals(USER_REST)) {
			rest = new UserRestImpl();
		} else if (name.equals(PERSONAL_SPORT_REST)) {
			rest = new ExerciseRestImpl();
		}else if (name.equals(WEATHER_REST)) {
			rest = new WeatherRestImpl();
		}else if (name.equals(SETTING_REST)) {
			rest = new SettingRestImpl();
		}else if (name.equals(RANKING_REST)) {
			rest = new RankingRestImpl();
		}else if (name.equals(USERNOTIFICATION_REST)) {
			rest = new UserNotificationRestImpl();
		} else {
			Log.e(TAG, "cann't initRest" + name);
		}
		
		return rest;
	}

}
