/*
 * A process-wide singleton that builds each mediator by name on first request and caches it in a
 * map. Each mediator is wired to the DAO and REST client it needs, taken from this object's own
 * DaoManager and RestManager. getInstance(Context) must run first: the no-argument getInstance
 * only returns the stored field, which is null before that call or after clear. Creating the
 * instance also creates the DaoManager, which opens the writable database.
 */
package com.belrevex.lepaoplus.mediator;

import android.content.Context;
import android.util.Log;

import com.belrevex.lepaoplus.model.ranking.RankingRest;
import com.belrevex.lepaoplus.model.setting.SettingRest;
import com.belrevex.lepaoplus.model.sport.ExerciseDao;
import com.belrevex.lepaoplus.model.sport.ExerciseRest;
import com.belrevex.lepaoplus.model.user.UserDao;
import com.belrevex.lepaoplus.model.user.UserRest;
import com.belrevex.lepaoplus.model.user.notification.UserNotificationRest;
import com.belrevex.lepaoplus.model.weather.WeatherRest;

import java.util.HashMap;
import java.util.Map;

public class MediatorManager<T> {

	public static final String USER_MEDIATOR = "UserMediator";
	public static final String SPORT_MEDIATOR = "SportMediator";
	public static final String USERNOTIFICATION_MEDIATOR = "UserNotificationMediator";
	public static final String WEATHER_MEDIATOR = "WeatherMediator";
	public static final String RANKING_MEDIATOR = "RankingMediator";
	public static final String VERSION_MEDIATOR = "VersionMediator";
	public static final String SETTING_MEDIATOR = "SettingMediator";

	public String TAG = "MediatorManager";
	private static MediatorManager instance = null;
	private DaoManager daoManager;
	private RestManager restManager;

	private MediatorManager(Context context) {
		daoManager = new DaoManager(context);
		restManager = new RestManager();
	}

	/**
	 * Only the context of the call that creates the instance is used. Later calls return the
	 * existing instance whatever context they pass.
	 */
	public static MediatorManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MediatorManager.class) {
				if (instance == null) {
					instance = new MediatorManager(context);
				}
			}
		}

		return instance;
	}

	public static MediatorManager getInstance() {

		return instance;
	}

	/**
	 * An unknown name maps to null. Since the lookup then finds null again, initMediator runs and
	 * logs on every such call.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * 通过名字获取实例对象
	 * 
	 * @param name
	 *            名字，不能为Null
	 */
	public Object get(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name can not be null");
		}

		Object mediator = map.get(name);
		if (mediator == null) {
			mediator = initMediator(name);
			map.put(name, mediator);
		}

		return mediator;
	}

	/**
	 * Only the static reference is dropped. The old DaoManager's database is not closed here, and
	 * the next getInstance(Context) builds new managers and opens the database again.
	 */
	public static void clear() {
		instance = null;
	}

	private Object initMediator(String name) {
		

		Object mediator = null;
		if (name.equals(USER_MEDIATOR)) {
			mediator = new UserMediator((UserDao) daoManager.get(DaoManager.USER_DAO),
					(UserRest) restManager.get(RestManager.USER_REST));
		} else if (name.equals(SPORT_MEDIATOR)) {
			// The casts depend on DaoManager and RestManager returning the matching types for
			// these names. VersionMediator, further down, is the only mediator built with no
			// dependency.
			mediator = new ExerciseMediator((ExerciseDao) daoManager
					.get(DaoManager.PERSONAL_SPORT_DAO),
					(ExerciseRest) restManager.get(RestManager.PERSONAL_SPORT_REST));
		} else if (name.equals(WEATHER_MEDIATOR)) {
			mediator = new WeatherMediator(
					(WeatherRest) restManager.get(RestManager.WEATHER_REST));
		} else if (name.equals(RANKING_MEDIATOR)) {
			mediator = new RankingMediator(
					(RankingRest) restManager.get(RestManager.RANKING_REST));
		} else if (name.equals(USERNOTIFICATION_MEDIATOR)) {
			mediator = new UserNotificationMediator(
					(UserNotificationRest) restManager.get(RestManager.USERNOTIFICATION_REST));
		} else if (name.equals(VERSION_MEDIATOR)) {
			mediator = new VersionMediator();
		} else if (name.equals(SETTING_MEDIATOR)) {
			mediator = new SettingMediator(
					(SettingRest) restManager.get(RestManager.SETTING_REST));
		} else {
			Log.e(TAG, "cann't initMediator" + name);
		}

		return mediator;
	}

}
