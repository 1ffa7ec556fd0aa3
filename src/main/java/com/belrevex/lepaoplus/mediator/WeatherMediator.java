/*
 * Gets the weather for the device's current city and turns it into short display strings.
 * requestNewWeather starts a location request, and on the first fix with a non-empty city it
 * detaches its callback and stops locating. It then loads today's weather on a background
 * AsyncTask and, back on the UI thread, caches the result, records the time and passes it to the
 * caller's OnNewWeatherGet. The formatting helpers read either a Weather (the cached one by
 * default) or a saved Exercise.
 */
package com.belrevex.lepaoplus.mediator;

import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;
import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.weather.Forecast;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.model.weather.WeatherRest;
import com.belrevex.lepaoplus.module.exercise.LocationRequest;
import com.belrevex.lepaoplus.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherMediator {

	private static final String TAG = "WeatherMediator";
	
	private WeatherRest weatherRest;
	private Weather weather;
	/**
	 * Set to wall-clock milliseconds each time a fetch succeeds.
	 */
	private long lastRequestTime;
	
	public WeatherMediator(WeatherRest weatherRest) {
		this.weatherRest = weatherRest;
	}

	public Weather getWeatherData(){
		return weather;
	}
	
	/**
	 * synchronized only covers binding and starting the request, because the callbacks run later.
	 * The listener is called only on success, never on a failed fix or a failed fetch.
	 */
	public synchronized void requestNewWeather(final OnNewWeatherGet onNewWeatherGet){
		
		MCLog.i(TAG,"requestNewWeather");
		LocationRequest.getInstance(MainApplication.Instance()).bindLocationGetCallback(new LocationRequest.OnLocationGetCallBack() {
			@Override
			public void onLocationGet(boolean result, AMapLocation locData) { 
				if(result){
					MCLog.i(TAG,"OnLocationGet result "+result+" place:"+locData.getCity()
							+" city code:"+locData.getCityCode());
					final String place = locData.getCity();
					// Returning here leaves the callback bound and location running, so a later
					// fix can still trigger the fetch.
					if(place==null || "".equals(place)) return;
					
					// Unbinding before stopping keeps later fixes from starting a second fetch.
					LocationRequest.getInstance().bindLocationGetCallback(null).stop();
					
					AsyncTask<Object, Object, Weather> task = new AsyncTask<Object, Object, Weather>() {

						@Override
						protected Weather doInBackground(Object... params) {
							// If the fetch throws, this stays null, and onPostExecute then skips
							// the cache update and the listener.
							Weather weather = null;
							try {
								weather = refreshWeatherData(place);
								weather.setLocation(place);
							} catch (MCException e) {
								e.printStackTrace();
							}
							return weather;
						}

						@Override
						protected void onPostExecute(Weather result) {
							if (result != null) {
								// Runs on the main thread, so the cached field and the listener
								// call are both updated there.
								lastRequestTime = System.currentTimeMillis();
								weather = result;
								onNewWeatherGet.newWeatherGet(result);
							}

						};
					};
					task.execute();
				}
			}
		}).startWithAddress();
	}
	
	private Weather refreshWeatherData(String place) throws MCException{
		MCLog.i(TAG, "place:"+place);
		// Today's date in the device's default time zone, formatted as yyyy-MM-dd.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return weatherRest.getWeatherData(place,date);
	}
	
	public void getCity(LocationRequest.OnLocationGetCallBack onLocationGet){
		
	}
	
	public interface OnNewWeatherGet{
		void newWeatherGet(Weather weather);
	}
	
	/**
	 * 简单显示天气信息
	 */
	public String getSimpleWeather(Weather weather){
		String showStr = "none";
		// Only the first forecast is used. With no forecasts, or a temperature without "~", the
		// result stays "none".
		if(weather!=null && weather.getForecasts()!=null && weather.getForecasts().size()>0){
			Forecast forecast = weather.getForecasts().get(0);
			String oldTemperatureStr = String.valueOf(forecast.getTemperature());
			if(!oldTemperatureStr.equals("") && oldTemperatureStr.contains("~")){
				String[] oldTemperatureStrs = oldTemperatureStr.split("~");
				// For example, clouds "Sunny" with temperature "18~25" gives "Sunny18°~25°".
				showStr = forecast.getClouds() + oldTemperatureStrs[0] + "°~" + oldTemperatureStrs[1] + "°";
			}
		}
		return showStr;
	}
	/**
	 * 用运动记录获取运动时天气信息
	 */
	public String getSimpleWeatherByExercise(Exercise exercise){
		// Joins the weather-type label (skipped when the type is 0) with the temperature text, and
		// a null exercise gives an empty string.
		String showStr = "";
		if(exercise!=null){
			if(exercise.getWeatherType()!=0){
				showStr += Constant.getWeatherByWeatherType(exercise.getWeatherType());
			}
			if(exercise.getTemperature()!=null){
				showStr += exercise.getTemperature();
			}
		}
		return showStr;
	}
	
	/**
	 * 用当前天气显示天气信息
	 */
	public String getSimpleWeather(){
		// Gives "none" until a fetch has filled the cached weather.
		return getSimpleWeather(this.weather);
	}

}
