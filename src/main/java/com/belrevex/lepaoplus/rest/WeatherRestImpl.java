/*
 * Fetches weather for a place and date by posting both values to the weather endpoint. The JSON
 * reply is mapped straight onto a Weather object with JsonUtil.toObj, without first passing
 * through Http.decode.
 */
package com.belrevex.lepaoplus.rest;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.model.weather.WeatherRest;

public class WeatherRestImpl extends RestBase implements WeatherRest {

	@Override
	public Weather getWeatherData(String place, String date) throws MCException {
		String url = "https://www.runapp.example/h/v2/weather/getWeatherByPlace";
		String[] keys = {"place", "date"};
		Object[] values = {place, date};
		String json = Http.post(url, keys, values);
		return JsonUtil.toObj(json, Weather.class);
	}

}
