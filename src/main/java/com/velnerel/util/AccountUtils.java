package com.velnerel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AccountUtils {
	// 获得星期几
	public static String getWeekName(int columnCount) {
		// columnCount is a day offset from today, and negative values go back. 0 gives "今天"; any
		// other value gives the short Chinese weekday name.
		String mcolumnName = "";
		if (columnCount == 0) {
			mcolumnName = "今天";
			return mcolumnName;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, columnCount);
			SimpleDateFormat dateFm = new SimpleDateFormat("EEE", Locale.CHINA);
			mcolumnName = dateFm.format(calendar.getTime());
			return mcolumnName;
		}

	}

	// 获得年
	public static String getYearName(int columnCount) {
		String mcolumnName = "";
		// Calendar.add carries into the year, so Dec 31 plus 1 day yields the next year. This uses
		// the default locale, unlike getWeekName.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, columnCount);
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy");
		mcolumnName = dateFm.format(calendar.getTime());
		return mcolumnName;
	}

	// 获得日
	public static String getDateName(int columnCount) {
		String mcolumnName = "";
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, columnCount);
		// "d" has no zero padding, so the 5th gives "5", not "05".
		SimpleDateFormat dateFm = new SimpleDateFormat("d");
		mcolumnName = dateFm.format(calendar.getTime());
		return mcolumnName;
	}

	// 获得日期
	public static Date getDate(int columnCount) {
		Date date = null;
		// Days are counted from now, and the result is midnight of that day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, columnCount);
		// 时间初始化为0点,不然比较的结果会不一致
		date = DateUtils.truncate(calendar, Calendar.DATE).getTime();
		return date;
	}

	// 是否为周末
	public static boolean isWeekend(int columnCount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, columnCount);
		calendar.get(Calendar.DAY_OF_WEEK);
		boolean isWeek = DateUtils.isWeekend(calendar.getTime());
		return isWeek;
	}

	// 获得离开时间
	public static Date getLeaveTime(Date reachTime, int columnCount) {
		Date date = null;
		// reachTime must be non-null. The offset counts from reachTime, not from today.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(reachTime);
		calendar.add(Calendar.DAY_OF_YEAR, columnCount);
		// 时间初始化为0点,不然比较的结果会不一致
		date = DateUtils.truncate(calendar, Calendar.DATE).getTime();
		return date;
	}
}
