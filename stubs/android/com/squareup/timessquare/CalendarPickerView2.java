package com.squareup.timessquare;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.velnerel.content.MySession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Not part of the served times-square: the app's own CalendarPickerView with setClickTag, written
 * from its callers (CalendarViewActivity, CheckInManagerActivity). Everything else, RANGE mode
 * included, is the served CalendarPickerView's.
 */
public class CalendarPickerView2 extends CalendarPickerView {

    public CalendarPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With "once" a tap on a day stores that day in the session as yyyy-MM-dd (saveDate) and closes
     * the calendar's activity.
     */
    public void setClickTag(String tag) {
        if ("once".equals(tag)) {
            setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    MySession.getInstance().saveDate(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    ((Activity) getContext()).finish();
                }

                @Override
                public void onDateUnselected(Date date) {
                }
            });
        }
    }
}
