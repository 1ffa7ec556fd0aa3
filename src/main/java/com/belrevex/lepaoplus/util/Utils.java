/*
 * Formats numbers for display through one helper, which builds a DecimalFormat per call. US
 * symbols keep the decimal mark a dot under every device language, and rounding is half up instead
 * of the default half-even.
 */
package com.belrevex.lepaoplus.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number texts for sport data, rounded half up.
 */
public class Utils {

	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		// Example: 2.5 with pattern "0" gives 3, where the default half-even rounding would give
		// 2.
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/**
	 * Kilometres with two decimals, e.g. 5.23.
	 */
	public static String formatDistance(double km) {
		return format("0.00", km);
	}

	/**
	 * Whole metres.
	 */
	public static String formatAltitude(double altitude) {
		return format("0", altitude);
	}

	/**
	 * Whole kilocalories.
	 */
	public static String formatCalorie(double calorie) {
		return format("0", calorie);
	}

	public static String formatDecimal1(double value) {
		return format("0.0", value);
	}

	public static String formatDecimal2(double value) {
		return format("0.00", value);
	}
}
