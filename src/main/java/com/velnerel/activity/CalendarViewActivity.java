/*
 * Shows a date picker whose behaviour is chosen by two intent extras: showTag picks the date range
 * set-up and loadHowClick is handed to the picker as its click mode. The extras are read in
 * onCreate before initView, because initView uses both values. Without extras, the field defaults
 * "day" and "once" stay. A static helper turns a yyyy-MM-dd string into a short weekday name.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.HolidayPriceAdapter;
import com.velnerel.bean.RoomBean;
import com.velnerel.bean.RoomPriceCalendarBean;
import com.velnerel.content.MySession;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.view.NormalTopBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历选择
 */
public class CalendarViewActivity extends BaseActivity implements OnClickListener {

	private List<RoomPriceCalendarBean> mRoomPriceCalendarBeans;
	private com.squareup.timessquare.CalendarPickerView2 calendar;
	/**
	 * Chooses the range set-up in initView; values acted on there are "room" and "stat".
	 */
	private String showTag = "day";// 显示日期的态样
	// 顶部标题
	private NormalTopBar mNormalTopBar;

	// 用于存放日期和价格
	private ListView mListView;
	private HolidayPriceAdapter mHolidayPriceAdapter;
	// 当前登陆用户的会话
	private MySession mMySession;
	private List<RoomBean> mRoomBeans = new ArrayList<RoomBean>();
	/**
	 * Passed unchanged to the picker through setClickTag.
	 */
	private String loadHowClick = "once";// 单选，多选参数

	// 在每个要统计页面的activity粘贴，命名规范：类名+Activity
    private String activityName = "CalendarViewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view_activity);
		Bundle data = getIntent().getExtras();
		// When extras exist but lack a key, Bundle.getString returns null, which replaces the
		// default and matches neither branch in initView.
		if (data != null) {
			showTag = data.getString("showTag");
			loadHowClick = data.getString("loadHowClick");// 多选
		}
		initView();
	}


	private void initView() {
		calendar = (com.squareup.timessquare.CalendarPickerView2) findViewById(R.id.calendar_view);

		mNormalTopBar = (NormalTopBar) findViewById(R.id.calendar_page_top_bar);
		mNormalTopBar.setTitle("日期选择");
		mNormalTopBar.setBackRightVisibility(false);
		mNormalTopBar.setBtSettingVisibility(false);
		mNormalTopBar.setBackTextVisibility(false);
		mNormalTopBar.setOnBackListener(this);
		// Must run after calendar is found and after the extras were read, so the picker gets the
		// caller's mode.
		calendar.setClickTag(loadHowClick);

		if ("room".equals(showTag)) {
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			Date today = new Date();

		} else if ("stat".equals(showTag)) {
			Locale locale = Locale.getDefault();
			Calendar rangeEnd = Calendar.getInstance(locale);
			// The range end is 24 hours from now, so today itself stays selectable.
			rangeEnd.add(Calendar.HOUR_OF_DAY, 24);
			Date yearAgo = new Date();
			Date today = new Date();
			// Date.getYear counts from 1900, but subtracting one and setting it back gives the
			// same moment one year earlier regardless of that base.
			int lastYear = yearAgo.getYear() - 1;
			yearAgo.setYear(lastYear);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dstr="2015-06-20";
			String ds1="2015-06-17";
			String ds2="2015-06-18";
			Date date=null;
			Date dat1=null;
			Date dat2=null;
			try {
				date=sdf.parse(dstr);
				dat1=sdf.parse(ds1);
				dat2=sdf.parse(ds2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
				ArrayList<Date> dates = new ArrayList<>();
		        dates.add(dat1);
		        dates.add(dat2);
		        dates.add(date);
			calendar.init(today, rangeEnd.getTime()).withSelectedDate(today);
			// The second init sets the final range, from one year ago to the range end, with
			// several dates selectable at once.
			calendar.init(yearAgo, rangeEnd.getTime()).inMode(
					CalendarPickerView.SelectionMode.MULTIPLE);
		}

	}
	       /**
	        * 获得给定的时间对应的星期几
	        * @param date  给定的时间（例如:2008-08-08）
	        * @return e.g: Mon.
	        */
	      public static String getWeekday(String date) {//必须yyyy-MM-dd 
	           // The input must follow yyyy-MM-dd; the "E" pattern formats the abbreviated day
	           // name in the default locale.
	           SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
	           SimpleDateFormat sdw=new SimpleDateFormat("E");
	           Date d=null;  
	           try {
	             d = sd.parse(date);
	           } catch (ParseException e) {
	             e.printStackTrace();
	           } 
	           return sdw.format(d);
	      }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;

		}
	}
	
	/**
	 * umeng自定义统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(activityName); // 手动统计页面("页面名称")
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName); // 手动统计页面("页面名称")
	}

}
