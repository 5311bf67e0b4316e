package com.velnerel.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * A copy of the calendar with every field below the given one set to its least value, e.g.
     * Calendar.DATE gives midnight of that day.
     */
    public static Calendar truncate(Calendar date, int field) {
        Calendar truncated = (Calendar) date.clone();
        switch (field) {
            case Calendar.YEAR:
                truncated.set(Calendar.MONTH, Calendar.JANUARY);
            case Calendar.MONTH:
                truncated.set(Calendar.DAY_OF_MONTH, 1);
            case Calendar.DATE:
                truncated.set(Calendar.HOUR_OF_DAY, 0);
            case Calendar.HOUR_OF_DAY:
                truncated.set(Calendar.MINUTE, 0);
            case Calendar.MINUTE:
                truncated.set(Calendar.SECOND, 0);
            case Calendar.SECOND:
                truncated.set(Calendar.MILLISECOND, 0);
                break;
            default:
                throw new IllegalArgumentException("field " + field + " is not supported");
        }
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
