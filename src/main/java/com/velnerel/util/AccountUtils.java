/*
 * Date helpers that take the current time, move it by a whole number of days and then either
 * format one field or return a Date. getLeaveTime moves a given date instead of now. The Date
 * results are cut back to midnight through DateUtils so that two of them compare as whole days.
 */
package com.velnerel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AccountUtils {
	// 获得星期几
	public static String getWeekName(int dayOffset) {
		// dayOffset counts days from today, and negative values go back. 0 gives "今天"; any
		// other value gives the short Chinese weekday name.
		if (dayOffset == 0) {
			return "今天";
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
			// Locale.CHINA makes the EEE pattern give the Chinese short weekday name whatever the
			// device language is.
			SimpleDateFormat dateFm = new SimpleDateFormat("EEE", Locale.CHINA);
			return dateFm.format(calendar.getTime());
		}

	}

	// 获得年
	public static String getYearName(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy");
		return dateFm.format(calendar.getTime());
	}

	// 获得日
	public static String getDateName(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		// The d pattern gives the day of month without padding, for example 5 rather than 05.
		SimpleDateFormat dateFm = new SimpleDateFormat("d");
		return dateFm.format(calendar.getTime());
	}

	// 获得日期
	public static Date getDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		// 时间初始化为0点,不然比较的结果会不一致
		return DateUtils.truncate(calendar, Calendar.DATE).getTime();
	}

	// 是否为周末
	public static boolean isWeekend(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		calendar.get(Calendar.DAY_OF_WEEK);
		return DateUtils.isWeekend(calendar.getTime());
	}

	// 获得离开时间
	public static Date getLeaveTime(Date reachTime, int dayOffset) {
		// Example: a reachTime of 15:30 on the 10th with dayOffset 2 returns midnight at the start
		// of the 12th.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(reachTime);
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		// 时间初始化为0点,不然比较的结果会不一致
		return DateUtils.truncate(calendar, Calendar.DATE).getTime();
	}
}
