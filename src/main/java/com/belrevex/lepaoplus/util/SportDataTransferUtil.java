/*
 * Turns speed, body weight and elapsed time into calories, and turns an age into a default daily
 * step goal read from Constant.STEP_SCALE.
 */
package com.belrevex.lepaoplus.util;

/**
 * Conversions of sport data.
 */
public class SportDataTransferUtil {

	/**
	 * Calories (kcal) burnt so far: weight (kg) x hours x K, where K = 30 / minutes per 400 m.
	 * At v km/h 400 m take 24 / v minutes, so K = 1.25 v. Example: 60 kg at 10 km/h for an hour
	 * burns 750 kcal.
	 */
	public static double calculateCalorieNew(double kmh, int kg, long seconds) {
		double hours = seconds / 3600.0;
		// Example: 70 kg at 8 km/h for 1800 s gives 70 x 0.5 x 1.25 x 8 = 350 kcal.
		return kg * hours * 1.25 * kmh;
	}

	/**
	 * Default daily step goal for an age: the middle value of the Constant.STEP_SCALE row the
	 * measure screen picks for that age (20 to 40 the top row, 13 to 19 and 41 to 59 the middle
	 * row, otherwise the lowest).
	 */
	public static int getStepByAge(int age) {
		int scale = 0;
		if (age >= 13 && age <= 19) {
			scale = 1;
		} else if (age >= 20 && age <= 40) {
			scale = 2;
		} else if (age >= 41 && age <= 59) {
			scale = 1;
		}
		// Index 3 of the chosen row is taken; ages such as 12 or 60 fall to row 0.
		return Constant.STEP_SCALE[scale][3];
	}
}
