/*
 * Shows one month's sales totals and a list of item rows. It starts with the current month and
 * lets the user pick another through a year/month wheel panel. onCreate fixes the current month
 * (nowTime) and today's date, computes the row width from the screen, builds the views and fetches
 * data. Choosing a month in the panel overwrites nowTime and runs getMonthData again. That
 * callback fills the totals and rebuilds the rows through loadStatItemsView.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.NumericWheelAdapter;
import com.velnerel.bean.MonthStatItem;
import com.velnerel.bean.MonthStatisticsData;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ViewUtil;
import com.velnerel.view.MonthStatItemView;
import com.velnerel.view.NormalTopBar;
import com.velnerel.view.WheelView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MonthStatisticsActivity extends BaseActivity implements
		View.OnClickListener {
	private NormalTopBar titleBar;
	private int fatherWidth = 0;
	private TextView monthTotlePrice, monthIncomePrice, monthOrderNum, monthSubsidyPrice;
	private LinearLayout monthStatView;
	private MonthStatisticsActivity mContext;
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private Button setBtn, cancelBtn;
	private MonthStatisticsData monthData;
	private String nowTime, today;
	private int upDownDis = 0;
	private RelativeLayout monthView;

	/**
	 * 页面统计
	 */
	private String activityName = "MonthStatisticsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_statistics_activity);
		mContext = this;
		upDownDis = ViewUtil.dp2Px(mContext, 150);
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat todayFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// nowTime is the yyyy-MM key sent to the server, and it is replaced on each pick. today is
		// passed to every row view.
		nowTime = formatter.format(date);
		today = todayFormatter.format(date);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		@SuppressWarnings("unused")
		int height = metric.heightPixels;
		// Row width is the screen width less 30dp of margin. On a 1080px screen where 30dp
		// converts to 90px, this gives 1080 - 90 = 990px.
		fatherWidth = width - ViewUtil.dp2Px(this, 30);
		// 页面内容view布局
		initView();
		// 获取月度数据
		getMonthData();
	}

	// 布局
	private void initView() {
		titleBar = (NormalTopBar) findViewById(R.id.month_stat_list_top_bar);
		titleBar.setTitle("月度营业额");
		titleBar.setBackTextVisibility(false);
		titleBar.setOnBackListener(this);
		titleBar.setBtSettingVisibility(true);
		titleBar.setOnSettingListener(this);
		titleBar.setCalendarImage(R.drawable.calendar_icon);

		monthTotlePrice = (TextView) findViewById(R.id.month_totle_price);
		monthIncomePrice = (TextView) findViewById(R.id.month_income_total_price);
		monthOrderNum = (TextView) findViewById(R.id.month_order_num);
		monthSubsidyPrice = (TextView) findViewById(R.id.month_subsidy_price);
		monthStatView = (LinearLayout) findViewById(R.id.month_stat_items_view);
		monthView = (RelativeLayout) findViewById(R.id.month_view);
		// The picker panel starts hidden and is shown only by the top bar's calendar button.
		monthView.setVisibility(View.GONE);
		cancelBtn = (Button) findViewById(R.id.month_btn_cancel);
		cancelBtn.setOnClickListener(this);
		setBtn = (Button) findViewById(R.id.month_btn_set);
		setBtn.setOnClickListener(this);
		// ======================数值表盘===============
		WheelView year = (WheelView) findViewById(R.id.year);
		year.setLabel(" 年");
		WheelView month = (WheelView) findViewById(R.id.month);
		month.setLabel(" 月");

		Calendar c = Calendar.getInstance();

		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR);

		// Years run from 2014 to the current year, so the year wheel's index is curYear - 2014,
		// with 2014 at index 0.
		year_adapter = new NumericWheelAdapter(2014, curYear);
		month_adapter = new NumericWheelAdapter(1, 12);

		year.setAdapter(year_adapter);
		month.setAdapter(month_adapter);

		// Calendar.MONTH is zero-based (January is 0), so it already equals the index of that
		// month on a wheel that starts at 1.
		month.setCurrentItem(curMonth);
		year.setCurrentItem(curYear - 2014);
	}

	// 获取月度数据
	private void getMonthData() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getMonthStatData(nowTime, new ApiCallBack() {

			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString(
						"data");
				DecimalFormat df = new DecimalFormat("0.00");
				monthData = JSON.parseObject(mData,
						MonthStatisticsData.class);
				if (monthData != null) {
					// The raw values set here are replaced just below by the formatted text.
					monthTotlePrice.setText("￥" + monthData.getTurnover());
					monthIncomePrice.setText("￥" + monthData.getIncome());
					// 处理金额小数点问题
					String sub = df.format(monthData.getIncome());
					String tur = df.format(monthData.getTurnover());
					if (sub.endsWith(".00") == true) {
						String endprice = sub.substring(0, sub.length() - 3);
						monthIncomePrice.setText("￥" + endprice);
					} else {
						monthIncomePrice.setText("￥" + sub);
					}
					if (tur.endsWith(".00") == true) {
						String endprice = tur.substring(0, tur.length() - 3);
						monthTotlePrice.setText("￥" + endprice);
					} else {
						monthTotlePrice.setText("￥" + tur);
					}
					monthOrderNum.setText(monthData.getOrders() + "");
					monthSubsidyPrice.setText("￥" + monthData.getSubsidy());
					ArrayList<MonthStatItem> items = monthData.getItems();
					loadStatItemsView(items);
				} else {
					// With no parsed data the totals read zero and the old rows are cleared, so a
					// month without data does not show the previous month's rows.
					monthTotlePrice.setText("￥0");
					monthIncomePrice.setText("￥0");
					monthOrderNum.setText("0");
					monthSubsidyPrice.setText("￥0");
					monthStatView.removeAllViews();
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	// 加载数据，算最大值
	private void loadStatItemsView(ArrayList<MonthStatItem> listData) {
		// The running maximum starts at 0.0, and a price replaces it when it is greater or equal.
		// Prices 30, 80 and 50 give 80. If the list is empty or every price is negative, the
		// maximum stays 0.
		HashMap<String, Double> biggest = new HashMap<String, Double>();
		biggest.put("big", 0.0);
		for (int i = 0; i < listData.size(); i++) {
			double nowD = biggest.get("big");
			double orderPrice = listData.get(i).getOrderPrice();
			if (orderPrice >= nowD) {
				biggest.put("big", orderPrice);
			}
		}
		double bigP = biggest.get("big");
		// Old rows are removed first, so loading another month replaces the list instead of
		// appending to it. Every row gets the same width and maximum, so all rows share one scale.
		monthStatView.removeAllViews();
		for (int j = 0; j < listData.size(); j++) {
			MonthStatItem item = listData.get(j);
			MonthStatItemView itemView = new MonthStatItemView(mContext, item,
					fatherWidth, bigP, today);
			monthStatView.addView(itemView, j);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		if (v.getId() == R.id.bt_setting) {
			monthView.setVisibility(View.VISIBLE);
		}
		if (v == cancelBtn) {
			monthView.setVisibility(View.GONE);
		} else if (v == setBtn) {
			monthView.setVisibility(View.GONE);
			// The picked year and month are read from the adapters and joined as year-month. The
			// result replaces nowTime before the refetch, so later refetches use it too.
			String year = year_adapter.getValues();
			String month = month_adapter.getValues();
			String time = year + "-" + month;
			nowTime = time;
			getMonthData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(activityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}

}
