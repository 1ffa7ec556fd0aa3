/*
 * Formats dates and durations into display text and parses date text. Each call builds its own
 * Calendar or SimpleDateFormat, so no formatter is shared between threads. Fixed patterns use
 * Locale.US or Locale.CHINA, so their digits and names stay the same under any device language.
 * Only the month-and-day text follows the user's language.
 */
package com.belrevex.lepaoplus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. All dates are read in the default time zone.
 */
public class TimeUtil {

	/**
	 * Whole years from the birthday to now; a birthday not yet reached this year does not count.
	 */
	public static int parseAgeFromBirthdayTime(long birthday) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		// Starts from the difference of calendar years and takes one off while this year's
		// birthday is still ahead. Example: with a year difference of 24, a birthday of month 8
		// day 15 checked on month 8 day 14 gives 23, and on day 15 gives 24.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * The text parsed with the given pattern, in epoch ms; 0 when it does not parse.
	 */
	public static long convert2long(String date, String format) {
		try {
			// The parser is lenient by default, so out-of-range fields roll over, for example
			// month 13 becomes January of the next year. Text after a matching prefix is ignored.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Seconds per km as m'ss", e.g. 330 gives 5'30".
	 */
	public static String formatPace(int pace) {
		// Minutes are not capped: 3725 s per km gives 62'05".
		return String.format(Locale.US, "%d'%02d\"", pace / 60, pace % 60);
	}

	/**
	 * A duration in ms as HH:mm:ss.
	 */
	public static String formatTimeFromMillisecond(long millis) {
		// Whole seconds only, because the remainder below 1000 ms is dropped: 1999 ms shows as
		// 00:00:01.
		return formatTimeFromSecondCount((int) (millis / 1000));
	}

	/**
	 * A duration in seconds as HH:mm:ss, e.g. 3725 gives 01:02:05.
	 */
	public static String formatTimeFromSecondCount(int seconds) {
		// Hours do not wrap at 24: 90000 s gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	public static Date afterDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding to the day of month rolls over into other months and years, and a negative count
		// goes back in time.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static boolean isSameDate(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Compares year and day of year in the default time zone, so two instants only hours apart
		// can still count as different days.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 24-hour HH:mm, e.g. 07:30.
	 */
	public static String formatDateByHM(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	/**
	 * Weekday, e.g. 星期一.
	 */
	public static String formatDateByE(Date date) {
		// EEEE gives the full weekday name in the forced Chinese locale, whatever the device
		// language.
		return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
	}

	/**
	 * Weekday, half of day and 12-hour time, e.g. 星期一 下午 03:30.
	 */
	public static String formatDateByEahhmm(Date date) {
		// hh runs from 01 to 12, so noon and midnight both show as 12 with their half-of-day
		// marker.
		return new SimpleDateFormat("EEEE a hh:mm", Locale.CHINA).format(date);
	}

	/**
	 * Month and day in the user's language: 6月1日, or Jun 1 elsewhere.
	 */
	public static String formatDateByMMddWithI18N(Date date) {
		Locale locale = Locale.getDefault();
		// Only the language is compared, so every Chinese region takes the Chinese pattern. Other
		// languages get the short month name of their own locale.
		String pattern = Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? "M月d日" : "MMM d";
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	/**
	 * e.g. 06-01 08:05.
	 */
	public static String formatDateByMDHM(Date date) {
		// Locale.US keeps the digits ASCII under any device language.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
	}

	/**
	 * e.g. 2015年06月01日.
	 */
	public static String formatDateByLocaleYMD(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
	}

	/**
	 * Epoch ms given as text, as yyyy-MM-dd.
	 */
	public static String formatDateByYMD(String millis) {
		// trim removes surrounding spaces before parsing. Text that is not a whole number throws
		// NumberFormatException to the caller.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(millis.trim())));
	}
}
