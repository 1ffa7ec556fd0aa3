/*
 * Maps a battery percentage from 0 to 100 to a day count from 1 to 6 and an image index from 0 to
 * 6; for 60 they give 4 and 4.
 */
package com.belrevex.lepaoplus.util;

public class BraceletSyncUtil {
	@SuppressWarnings("unused")
	private static final String TAG = BraceletSyncUtil.class.getSimpleName();
	
	public static int getBatteryLeftDay(int batteryLeft){
		return batteryLeft == 100 ? 6 : ((int)(batteryLeft % 100 / (100 / 6.0f))) + 1;
	}
	
	public static int getBatteryImgIndex(int batteryLeft){
		return batteryLeft == 100 ? 6 : ((int)(batteryLeft % 100 / (100 / 7.0f)));
	}

}
