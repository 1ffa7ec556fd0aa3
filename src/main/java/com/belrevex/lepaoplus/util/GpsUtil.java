/*
 * Rates GPS reception from the satellites the LocationManager reports and maps the rating to
 * status drawables.
 */
package com.belrevex.lepaoplus.util;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.belrevex.lepaoplus.R;

import java.util.Iterator;

public class GpsUtil {

	@SuppressWarnings("unused")
	private static final String TAG = GpsUtil.class.getSimpleName();
	
	/**
	 * Counts satellites and sums their SNR, stopping once the count passes maxSatellites. Zero
	 * satellites give GPS_NONE and one to three give GPS_WEAK. With four to six, the average SNR
	 * needs 20 for NORMAL and 30 for STRONG; with seven or more it needs only 10 and 20. For
	 * example, five satellites averaging 15 give WEAK, while eight averaging 15 give NORMAL.
	 */
	public static int getGpsStrength(LocationManager locMan){
		int gpsStrength = Constant.GPS_NONE;

		// Passing null asks for a new GpsStatus object rather than refilling an existing one.
		GpsStatus status = locMan.getGpsStatus(null);
		int maxSatellites = status.getMaxSatellites();
		Iterator<GpsSatellite> iters = status.getSatellites().iterator();
		int count = 0;
		float totalSnr = 0;
		while (iters.hasNext() && count <= maxSatellites) {
			GpsSatellite gpsSatellite = iters.next();
			totalSnr += gpsSatellite.getSnr();
			count++;
		}
		if(count == 0){
			gpsStrength = Constant.GPS_NONE;
		}else if( count > 0 && count < 4){
			gpsStrength = Constant.GPS_WEAK;
		}else{
			float avgSnr = totalSnr / count;
			if(count >= 4 && count < 7){
				if(avgSnr >= 20 && avgSnr < 30){
					gpsStrength = Constant.GPS_NORMAL;
				}else if(avgSnr >= 30){
					gpsStrength = Constant.GPS_STRONG;
				}else{
					gpsStrength = Constant.GPS_WEAK;
				}
			}else{
				if(avgSnr >= 10 && avgSnr < 20){
					gpsStrength = Constant.GPS_NORMAL;
				}else if(avgSnr >= 20){
					gpsStrength = Constant.GPS_STRONG;
				}else{
					gpsStrength = Constant.GPS_WEAK;
				}
			} 
		}
		return gpsStrength;
	}
	/**
	 * Unknown strengths fall back to the no-signal image.
	 */
	public static int getGpsImg(int gpsStrength){
		int gpsImg = R.drawable.gps_none;
		switch (gpsStrength) {
		case Constant.GPS_NONE:
			gpsImg = R.drawable.gps_none;
			break;
		case Constant.GPS_WEAK:
			gpsImg = R.drawable.gps_weak;
			break;
		case Constant.GPS_NORMAL:
			gpsImg = R.drawable.gps_normal;
			break;
		case Constant.GPS_STRONG:
			gpsImg = R.drawable.gps_strong;
			break;
		default:
			break;
		}
		return gpsImg;
	}
    /**
     * Same mapping as getGpsImg, but to the _top drawables, with the same fallback.
     */
    public static int getGpsImgTop(int gpsStrength){
    	int gpsTopImg = R.drawable.gps_none_top;
		switch (gpsStrength) {
		case Constant.GPS_NONE:
			gpsTopImg = R.drawable.gps_none_top;
			break;
		case Constant.GPS_WEAK:
			gpsTopImg = R.drawable.gps_weak_top;
			break;
		case Constant.GPS_NORMAL:
			gpsTopImg = R.drawable.gps_normal_top;
			break;
		case Constant.GPS_STRONG:
			gpsTopImg = R.drawable.gps_strong_top;
			break;
		default:
			break;
		}
		return gpsTopImg;
    }
}
