/*
 * Chooses a pattern from how far the date lies from the current time in the default time zone,
 * then formats it with Locale.CHINA.
 */
package com.ct108.tcysdk.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天列表里的时间：今天“HH:mm”，昨天“昨天 HH:mm”，今年“M月d日 HH:mm”，更早“yyyy年M月d日 HH:mm”
 */
public class DateUtils {

	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);

		Calendar yesterday = Calendar.getInstance();
		// Yesterday is found by subtracting one day from now, so on January 1 it correctly falls
		// in the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		String pattern;
		if (isSameDay(now, then)) {
			pattern = "HH:mm";
		} else if (isSameDay(yesterday, then)) {
			pattern = "昨天 HH:mm";
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Compares the year and day of year, ignoring the time of day.
	 */
	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
