/*
 * Sends the user's exercise and personal sport records to the server and fetches or deletes them
 * there. Each method reads the stored token (null when absent) and posts form keys paired by
 * position with the values array. Most then read one field from the JSON reply. A JSONException
 * becomes MCJSONException, and MCException from Http.post propagates to the caller unchanged.
 */
package com.belrevex.lepaoplus.rest;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.exception.MCJSONException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseRest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseRestImpl extends RestBase implements ExerciseRest {

	/**
	 * Sent as versionTag and appType only by uploadPersonalSport.
	 */
	private static final int VERSION_TAG = 1;
	private static final int APP_TYPE = 1;
	/**
	 * Fixed page size that downloadExercise sends with every page request.
	 */
	private static final int PAGE_SIZE = 10;

	public ExerciseRestImpl() {

	}

	/**
	 * 获取个人运动记录
	 */

	@Override
	public ArrayList<Exercise> getPersonalSports(int year, int month) throws MCException {
		String json = Http.post("https://magic.sportapp.example/magic/s/v1/sports/getPersonalSportList", new String[] { "year", "month", "token" },
				new Object[] { year, month, MCSharePreference.getString(MCSharePreference.TOKEN, null) });
		try {
			JSONObject jobj = new JSONObject(json);
			// The personalSports field is read as a string and parsed by JsonUtil.toList into
			// Exercise objects.
			return JsonUtil.toList(jobj.getString("personalSports"), Exercise.class);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * 上传个人运动记录
	 */
	@Override
	public int uploadPersonalSport(Exercise personalSport) throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		// The record is serialized with JsonUtil.toJson and sent as one form field. The reply's
		// personalSportId is the id the server assigned.
		String json = Http.post("https://magic.sportapp.example/magic/s/v1/sports/uploadPersonalSport", new String[] { "token", "personalSport",
				"versionTag", "appType" }, new Object[] { token, JsonUtil.toJson(personalSport), VERSION_TAG, APP_TYPE });
		try {
			JSONObject jobj = new JSONObject(json);
			return jobj.getInt("personalSportId");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * 上传运动记录
	 */
	@Override
	public int uploadExercise(Exercise exercise) throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		String json = Http.post("https://magic.sportapp.example/magic/s/v1/exercise/uploadExercise", new String[] { "token", "exercise" }, new Object[] {
				token, JsonUtil.toJson(exercise) });
		try {
			JSONObject jobj = new JSONObject(json);
			// Returns the server-assigned exerciseId. A reply without that key raises
			// JSONException, which surfaces as MCJSONException.
			return jobj.getInt("exerciseId");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * 下载历史跑步列表
	 */
	@Override
	public String downloadExercise(long lastSyncTime, int pageIndex) throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		// Unlike the other methods, this returns the raw reply body unparsed, so the caller does
		// the JSON handling. begin carries lastSyncTime.
		return Http.post("https://magic.sportapp.example/magic/s/v1/exercise/getExercises", new String[] { "token", "begin", "pageIndex",
				"pageSize" }, new Object[] { token, lastSyncTime, pageIndex, PAGE_SIZE });
	}

	@Override
	public void deleteExercise(int exerciseId) throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		// The reply body is discarded. The method returns normally whenever Http.post returns.
		Http.post("https://magic.sportapp.example/magic/s/v1/exercise/deleteExercise", new String[] { "token", "exerciseId" }, new Object[] { token, exerciseId });
	}

}
