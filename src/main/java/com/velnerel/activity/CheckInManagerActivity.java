/*
 * Booking form for one room, which arrives as a RoomBean under the Intent extra "room". It opens
 * with one room for one night, from today to tomorrow, with both dates truncated to midnight.
 * showDate picks the nightly price dunit from the room's base price for the arrival date's
 * weekday. Every change to the room count or the dates recomputes the total as dunit × rooms ×
 * nights. A calendar dialog in range mode replaces the dates and the night count. The check-in
 * button sends the order through saveOrder and finishes when the call completes.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView2;
import com.velnerel.R;
import com.velnerel.bean.BasePriceBean;
import com.velnerel.bean.RoomBean;
import com.velnerel.content.DialogFlag;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.CustomDialog;
import com.velnerel.view.NormalTopBar;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInManagerActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar titleBar;

    private TextView roomCategory;
    private TextView roomNum;
    private TextView unitPrice;
    private TextView arriveTime;
    private TextView leaveTime;
    private TextView dayCounts;
    private TextView totalPrice;
    private EditText name;
    private EditText tel;
    private EditText remark;

    /**
     * Nightly price for the arrival weekday, set only by showDate; it is 0 until showDate first
     * runs.
     */
    private double dunit;

    /**
     * Arrival and departure in the format pattern, passed unchanged to saveOrder.
     */
    private String strArriveTime;
    private String strLeaveTime;
    /**
     * Number of nights, taken as the number of selected dates minus one.
     */
    private int dayNum;
    private RoomBean roomBean;
    private double total;
    private int roomNumber;
    private SimpleDateFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_manager);
        initView();
        // The pattern writes a literal 00:00:00 time, so formatting then parsing yields midnight;
        // it must be set before initDate, which uses it.
        format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        //get bean
        Bundle b = getIntent().getExtras();
        // The starting Intent must carry this extra; the room's name and base prices are read from
        // it later.
        roomBean = (RoomBean) b.getParcelable("room");
        //display data
        roomCategory.setText(roomBean.getName());
        dayNum = 1;
        roomNumber = 1;
        SpannableString spanStr = new SpannableString("共" + dayNum + "晚");
        // The span runs from index 1 to 1 + the digit count of dayNum, covering only the number,
        // e.g. "共12晚" with 12 nights gives range [1,3); 24 is in dp because the second argument is
        // true.
        spanStr.setSpan(new AbsoluteSizeSpan(24, true), 1,
                String.valueOf(dayNum).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xfffd7b7b);
        spanStr.setSpan(foregroundSpan, 1,
                String.valueOf(dayNum).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayCounts.setText(spanStr);
        // onClick parses this text back into roomNumber, so it must hold an integer.
        roomNum.setText("1");
        // initDate sets dunit through showDate, so it must run before the total is computed on the
        // next line.
        initDate();
        // e.g. dunit 188.0, 1 room, 1 night gives 188.0, shown as "￥188.0" in double notation.
        total = dunit * roomNumber * dayNum;
        totalPrice.setText("￥"+total);
    }

    private void initView(){
        titleBar = (NormalTopBar) findViewById(R.id.about_top_bar);
        titleBar.setTitle("入住管理");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);
        roomCategory = (TextView) findViewById(R.id.room_category);
        roomNum = (TextView) findViewById(R.id.room_num);
        unitPrice = (TextView) findViewById(R.id.unit_price);
        arriveTime = (TextView) findViewById(R.id.arrive_time);
        leaveTime = (TextView) findViewById(R.id.leave_time);
        dayCounts = (TextView) findViewById(R.id.order_day_count);
        totalPrice = (TextView) findViewById(R.id.total_price);
        name = (EditText) findViewById(R.id.name);
        tel = (EditText) findViewById(R.id.tel);
        remark = (EditText) findViewById(R.id.remark);
    }

    @Override
    public void onClick(View v) {
        // Read from the label on every click, including back and the date row.
        roomNumber = Integer.parseInt(roomNum.getText().toString());
        switch (v.getId()){
            case R.id.num_minus:
                // The count never goes below 1; the plus case sets no upper limit.
                if(roomNumber>1){
                    roomNumber-=1;
                    roomNum.setText(""+roomNumber);
                    total = dunit * roomNumber * dayNum;
                    totalPrice.setText("￥"+total);
                }
                break;
            case R.id.num_plus:
                roomNumber+=1;
                roomNum.setText(""+roomNumber);
                total = dunit * roomNumber * dayNum;
                totalPrice.setText("￥"+total);
                break;
            case R.id.days_layout:
                initCalendarDialog();
                break;
            case R.id.check_in:
                RequestDataApi requestDataApi = new RequestDataApiImpl(this);
                // BigDecimal.valueOf uses the double's string form, e.g. 188.0 × 2 × 3 gives
                // 1128.0; completed finishes without reading the result.
                requestDataApi.saveOrder(roomBean.getName(), roomNumber, strArriveTime, strLeaveTime, BigDecimal.valueOf(total), name.getText().toString(), tel.getText().toString(), remark.getText().toString(), new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        finish();
                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
                break;
            case R.id.bt_back:
                finish();
                break;
        }
    }

    /**
     * Default stay: today to tomorrow, one night, both at midnight.
     */
    private void initDate(){
        Calendar hourBegin = Calendar.getInstance();
        Calendar hourEnd = Calendar.getInstance();
        hourEnd.add(Calendar.DATE, 1);
        hourBegin = clearHMS(hourBegin);
        hourEnd = clearHMS(hourEnd);
        showDate(hourBegin, hourEnd);
    }

    private Calendar clearHMS(Calendar aCalendar) {
        Calendar aCal;
        try {
            // Formatting then parsing drops the time of day, e.g. 15:42 becomes 00:00 on the same
            // date; on ParseException the calendar comes back unchanged, time included.
            Date date = format.parse(format.format(aCalendar.getTime()));
            aCal = Calendar.getInstance();
            aCal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            aCal = aCalendar;
        }
        return aCal;
    }

    /**
     * 更新控件显示
     *
     * @param fromDate
     * @param toDate
     */
    private void showDate(Calendar fromDate, Calendar toDate) {
        try {
            strArriveTime = format.format(fromDate.getTime());
            strLeaveTime = format.format(toDate.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Calendar.MONTH is zero-based, hence the + 1.
        arriveTime.setText("入住：" + (fromDate.get(Calendar.MONTH) + 1) + "月" + fromDate.get(Calendar.DAY_OF_MONTH) + "日");
        leaveTime.setText("离店：" + (toDate.get(Calendar.MONTH) + 1) + "月" + toDate.get(Calendar.DAY_OF_MONTH) + "日");
        // Only the arrival date's weekday picks the price, and that price is used for every night,
        // e.g. a Friday arrival uses getFRIDAY for the whole stay.
        int dayofWeek = fromDate.get(Calendar.DAY_OF_WEEK);
        BasePriceBean basePrice = roomBean.getBasePrice();
        switch (dayofWeek){
            case Calendar.MONDAY:
                dunit = basePrice.getMONDAY();
                break;
            case Calendar.TUESDAY:
                dunit = basePrice.getTUESDAY();
                break;
            case Calendar.WEDNESDAY:
                dunit = basePrice.getWEDNESDAY();
                break;
            case Calendar.THURSDAY:
                dunit = basePrice.getTHURSDAY();
                break;
            case Calendar.FRIDAY:
                dunit = basePrice.getFRIDAY();
                break;
            case Calendar.SATURDAY:
                dunit = basePrice.getSATURDAY();
                break;
            case Calendar.SUNDAY:
                dunit = basePrice.getSUNDAY();
                break;
        }
        unitPrice.setText("￥"+dunit+"/晚");
    }

    private void initCalendarDialog(){
        final CustomDialog customDialog = CustomDialog.createLocationDialog(this,
                DialogFlag.CALENDAR.name());
        final CalendarPickerView2 calendarView = (CalendarPickerView2)customDialog.findViewById(R.id
                .calendarView);
        // Dates can be picked from today up to three months ahead.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 3);
        Date today = new Date();
        calendarView.init(today, nextYear.getTime())
                .inMode(CalendarPickerView2.SelectionMode.RANGE);
        calendarView.setOnDateSelectedListener(new CalendarPickerView2.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                List<Date> dates = calendarView.getSelectedDates();
                // After the first tap the list has one date and nothing happens; the dialog closes
                // only once a range with at least two dates is selected.
                if (dates != null && dates.size() > 1) {
                    customDialog.cancel();
                    Calendar begin = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    begin.setTime(dates.get(0));
                    // The first and last selected dates become arrival and departure.
                    end.setTime(dates.get(dates.size() - 1));
                    // showDate runs before the total so dunit matches the new arrival weekday,
                    // e.g. four selected dates give 3 nights.
                    showDate(begin, end);

                    dayNum = dates.size() - 1;
                    SpannableString spanStr = new SpannableString("共" + dayNum + "晚");
                    spanStr.setSpan(new AbsoluteSizeSpan(24, true), 1,
                            String.valueOf(dayNum).length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xfffd7b7b);
                    spanStr.setSpan(foregroundSpan, 1,
                            String.valueOf(dayNum).length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dayCounts.setText(spanStr);
                    total = dunit * roomNumber * dayNum;
                    totalPrice.setText("￥"+total);
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        customDialog.show();
    }
}
