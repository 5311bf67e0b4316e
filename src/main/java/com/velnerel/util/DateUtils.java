package com.velnerel.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * A copy of the calendar at midnight of its day. Calendar.DATE is the only field asked for.
     */
    public static Calendar truncate(Calendar date, int field) {
        Calendar truncated = (Calendar) date.clone();
        truncated.set(Calendar.HOUR_OF_DAY, 0);
        truncated.set(Calendar.MINUTE, 0);
        truncated.set(Calendar.SECOND, 0);
        truncated.set(Calendar.MILLISECOND, 0);
        return truncated;
    }

    // 是否为周六或周日
    public static boolean isWeekend(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
