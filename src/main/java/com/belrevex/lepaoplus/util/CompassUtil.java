/*
 * Converts a heading in degrees into a Chinese compass label made of an east or west part followed
 * by a south or north part, each drawn from 135-degree sectors.
 */
package com.belrevex.lepaoplus.util;

public class CompassUtil {

	public static String getDirection(float mTargetDirection) {
		String directionText = "";
		String east = null;
		String west = null;
		String south = null;
		String north = null;
		// Negating then normalizing turns 90 into 270, which lies only in the west sector and
		// yields 西.
		float direction = normalizeDegree(mTargetDirection * -1.0f);

		if (direction > 22.5f && direction < 157.5f) {
			east = "东";
		} else if (direction > 202.5f && direction < 337.5f) {
			west = "西";
		}

		if (direction > 112.5f && direction < 247.5f) {
			south = "南";
		} else if (direction < 67.5 || direction > 292.5f) {
			north = "北";
		}
		if (east != null) {
			directionText = east;
		}
		if (west != null) {
			directionText = west;
		}
		if (south != null) {
			directionText += south;
		}
		if (north != null) {
			directionText += north;
		}
		return directionText;

	}

	/**
	 * Adding 720 keeps inputs above -720 within 0 to 360, e.g. -90 gives 270.
	 */
	public static float normalizeDegree(float degrees) {
		return (degrees + 720) % 360;
	}
}
