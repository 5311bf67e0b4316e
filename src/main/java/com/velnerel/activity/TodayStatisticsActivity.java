/*
 * Shows one day's sales figures (turnover, income, order count and subsidy) and a per-item list
 * fetched from the server for a chosen date. The date is set to today in onCreate. onResume swaps
 * it for the session date whenever that is not empty, retitles the top bar and requests the data.
 * A good reply fills the four text views and the adapter, then clears the session date; a failed
 * reply blanks them. The top bar's setting button clears the session date and opens
 * CalendarViewActivity, and the next onResume reads the session date again.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.TodayStatItemsAdapter;
import com.velnerel.bean.TodayStatItem;
import com.velnerel.bean.TodayStatisticsData;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TodayStatisticsActivity extends BaseActivity implements View.OnClickListener {

	private NormalTopBar titleBar;

	private TextView turnoverPriceTv;
	private TextView inComePriceTv;
	private TextView orderNumTv;
	private TextView subsidyPriceTv;

	private ListView statListView;
	private TodayStatisticsActivity mContext;
	private TodayStatisticsData todayData;
	private ArrayList<TodayStatItem> itemsList;
	private TodayStatItemsAdapter adapter;

	private String activityName = "TodayStatisticsActivity";
	/**
	 * Holds a yyyy-MM-dd date; the title substrings and the request both depend on that layout.
	 */
	private String nowTime; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_statistics_activity);
		mContext = this;
		itemsList = new ArrayList<>();
		initView();
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Set in onCreate so it is ready before onResume, its first reader.
		nowTime = formatter.format(date);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String sTime = session.getDate();
		// An empty session date keeps the last nowTime, so a resume after a successful load asks
		// for the same day again.
		if (!"".equals(sTime)) {
			nowTime = sTime;
		}
		// Characters 5–6 and 8–9 of yyyy-MM-dd are MM and dd, so the title reads "MM月dd日营业额".
		titleBar.setTitle(nowTime.substring(5, 7) + "月" + nowTime.substring(8, 10) + "日营业额");
		getTodayData();
		MobclickAgent.onPageStart(activityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}

	private void initView() {

		titleBar = (NormalTopBar)findViewById(R.id.today_stat_list_top_bar);
		titleBar.setBtSettingVisibility(true);
		titleBar.setCalendarImage(R.drawable.calendar_icon);
		// Both listeners go to onClick, which tells the two buttons apart by view id.
		titleBar.setOnSettingListener(this);
		titleBar.setBackTextVisibility(false);
		titleBar.setOnBackListener(this);


		turnoverPriceTv = (TextView) findViewById(R.id.today_total_pric);
		inComePriceTv = (TextView) findViewById(R.id.today_income_total_price);
		orderNumTv = (TextView) findViewById(R.id.today_order_num);
		subsidyPriceTv = (TextView) findViewById(R.id.today_subsidy_price);

		statListView = (ListView) findViewById(R.id.today_stat_list_view);
		adapter = new TodayStatItemsAdapter(mContext);
		statListView.setAdapter(adapter);

	}

	private void getTodayData() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getTodayStatData(nowTime, new ApiCallBack() {

			@Override
			public void failed(int statusCode, String value) {
				// The title already names the new day, so the previous day's figures and rows go.
				turnoverPriceTv.setText("");
				inComePriceTv.setText("");
				orderNumTv.setText("");
				subsidyPriceTv.setText("");
				adapter.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void completed(String value) {
				String mData;
				// Only the "data" member of the reply holds the statistics object; if it parses to
				// null, every view keeps its earlier content.
				JSONObject jsonObject = JSON.parseObject(value);
				mData = jsonObject.getString("data");
				todayData = JSON.parseObject(mData, TodayStatisticsData.class);
				DecimalFormat df = new DecimalFormat("0.00");
				if (todayData != null) {
					// The session date is used for one load only; nowTime still keeps it for later
					// resumes.
					session.saveDate("");
					// For example, an income of 12.5 formats to "12.50" and shows as ￥12.50, while
					// 12 formats to "12.00" and shows as ￥12.
					String sub = df.format(todayData.getIncome());
					String tur = df.format(todayData.getTurnover());
					// Whole amounts are shown without the ".00" suffix
					if (sub.endsWith(".00")) {
						String endprice = sub.substring(0, sub.length() - 3);
						inComePriceTv.setText("￥" + endprice);
					} else
						inComePriceTv.setText("￥" + sub);
					if (tur.endsWith(".00")) {
						String endprice = tur.substring(0, tur.length() - 3);
						turnoverPriceTv.setText("￥" + endprice);
					} else
						turnoverPriceTv.setText("￥" + tur);

					orderNumTv.setText("" + todayData.getOrders());
					// Unlike income and turnover, the subsidy always keeps its two decimals.
					subsidyPriceTv.setText("￥" + df.format(todayData.getSubsidy()));
					ArrayList<TodayStatItem> items = todayData.getItems();
					// The list and the adapter are both emptied first, so rows from an earlier day
					// never pile up; a null or empty item list leaves the view empty.
					itemsList.clear();
					adapter.clear();
					if (items != null && items.size() > 0) {
						itemsList.addAll(items);
					}
					adapter.addAll(itemsList);
					adapter.notifyDataSetChanged();
					// Returns to the top so the new day's rows start in view.
					statListView.scrollTo(0, 0);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		if (v.getId() == R.id.bt_setting) {
			Bundle bundle=new Bundle();
			// Extras are passed to the calendar screen exactly as given.
			bundle.putString("showTag", "stat");
			bundle.putString("loadHowClick", "once");
			session.saveDate("");
			jumpTo(CalendarViewActivity.class, bundle);
		}

	}

}
