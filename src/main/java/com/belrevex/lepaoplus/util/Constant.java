/*
 * Holds app-wide constants: intent action strings, storage paths under external storage,
 * sport-mode ranges, GPS and weather codes, and chart scales. It also has one lookup that turns a
 * weather code into a localized string. The paths are fixed once when the class is first loaded,
 * and AsyncImageLoader caches its downloads under PATH_DOWNLOAD_DIR.
 */
package com.belrevex.lepaoplus.util;

import android.os.Environment;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;

public class Constant {
	public static final String DEBUG_TAG = "debug";
	
	public static final String ACTION_PUSH_MESSAGE = "com.belrevex.lepaoplus.action.PUSH_MESSAGE";
	public static final String ACTION_FROM_NOTIFICATION = "com.belrevex.lepaoplus.action.FROM_NOTIFICATION";
	public static final String ACTION_NOT_READ_NOTIFICATION = "com.belrevex.lepaoplus.action.NOT_READ_NOTIFICATION";
	public static final String ACTION_DELETE_NOTIFICATION = "com.belrevex.lepaoplus.action.DELETE_NOTIFICATION";
	
	public static final int PENDING_NOTIFICATION_ID = 3;
	public static final String DATA_DIR = "/Belrevex/LepaoPlus";
	public static final String BASE_DATA_DIR;
	public static final String PATH_IMAGE_DIR;
	public static final String PATH_EXERCISE_PHOTO_DIR;
	public static final String PATH_DOWNLOAD_DIR;
	public static final String FILE_AVATAR = "avatar.png";
	public static final String FILE_SCREENSHOT = "screenshot.png";
	public static final String PATH_SCREENSHOT;
	public static final int RANKING_MAX_COUNT = 1000;

	static{
		// Reads the external storage root once at class load, so later changes to it are not seen;
		// the download folder becomes root/Belrevex/LepaoPlus/images/Download.
		BASE_DATA_DIR = Environment.getExternalStorageDirectory().toString() + DATA_DIR;
		PATH_IMAGE_DIR = BASE_DATA_DIR + "/images";
		PATH_EXERCISE_PHOTO_DIR = PATH_IMAGE_DIR + "/ExercisePhoto";
		PATH_DOWNLOAD_DIR = PATH_IMAGE_DIR + "/Download";
		PATH_SCREENSHOT = PATH_IMAGE_DIR + "/" + FILE_SCREENSHOT;
	}

	/**
	 * The long literal makes the product, 86,400,000, a long.
	 */
	public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000l;
	

	
	/**
	 * Stepping inclusively from start to end gives 100 distance choices, 0.5 to 50.
	 */
	public static final double MODE_DISTANCE_START = 0.5d;
	public static final double MODE_DISTANCE_END = 50d;
	public static final double MODE_DISTANCE_STEP = 0.5d;
	
	/**
	 * Stepping inclusively gives 60 timing choices, 5 to 300.
	 */
	public static final int MODE_TIMING_START = 5;
	public static final int MODE_TIMING_END = 300;
	public static final int MODE_TIMING_STEP = 5;



	/**
	 * Ordered levels from no fix to strong; GpsUtil returns them and maps each to a drawable.
	 */
	public static final int GPS_NONE = 1;
	public static final int GPS_WEAK = 2;
	public static final int GPS_NORMAL = 3;
	public static final int GPS_STRONG = 4;
	
	public static final int SPORT_MODE_NORMAL = 1;
	public static final int SPORT_MODE_DURATION = 2;
	public static final int SPORT_MODE_DISTANCE = 3;
	
	public static final int WEATHER_SUNNY = 1;// 晴，天气最好
	public static final int WEATHER_RAINY = 2;// 雨，不适合户外运动
	public static final int WEATHER_SNOWY = 3;// 雪，不适合户外运动
	public static final int WEATHER_CLOUDY_LIGHT = 4;// 多云/阴，天气好
	public static final int WEATHER_CLOUDY_DARK = 5;// 极阴，天气不好
	
	/**
	 * Three rows of SCALE_COUNT thresholds each; every row rises by 50 and starts 100 above the
	 * row before.
	 */
	public static final int[][] CALORIE_SCALE = new int[][]{
		{50,100,150,200,250,300,350},
		{150,200,250,300,350,400,450},
		{250,300,350,400,450,500,550}
	};
	/**
	 * Same layout as CALORIE_SCALE, with rows rising by 2000 and each starting 2000 above the one
	 * before.
	 */
	public static final int[][] STEP_SCALE = new int[][]{
		{2000,4000,6000,8000,10000,12000,14000},
		{4000,6000,8000,10000,12000,14000,16000},
		{6000,8000,10000,12000,14000,16000,18000}
	};

	//圆弧图的条数
	public static final int SCALE_COUNT = 7;

	public static final int FEEDBACK_TYPE_PTPLAN = 0;
	public static final int FEEDBACK_TYPE_APP = 1;


	/**
	 * Any code outside the five weather constants yields an empty string.
	 */
	public static final String getWeatherByWeatherType(int weatherType){
		String returnStr = "";
		switch (weatherType){
		case Constant.WEATHER_SUNNY:
			returnStr = MainApplication.Instance().getString(R.string.weather_sunny);
			break;
		case Constant.WEATHER_RAINY:
			returnStr = MainApplication.Instance().getString(R.string.weather_rainy);
			break;
		case Constant.WEATHER_SNOWY:
			returnStr = MainApplication.Instance().getString(R.string.weather_sonwy);
			break;
		case Constant.WEATHER_CLOUDY_LIGHT:
			returnStr = MainApplication.Instance().getString(R.string.weather_cloudy_light);
			break;
		case Constant.WEATHER_CLOUDY_DARK:
			returnStr = MainApplication.Instance().getString(R.string.weather_cloudy_dark);
			break;
		}
		return returnStr;
	}


}
