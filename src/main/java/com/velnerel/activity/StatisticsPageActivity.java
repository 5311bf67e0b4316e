/*
 * Statistics menu screen with three rows that open the today, monthly and bill statistics screens.
 * A back button in the top bar closes it. All clicks go through the one onClick, and page start
 * and end are reported to MobclickAgent on resume and pause.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.view.NormalTopBar;

public class StatisticsPageActivity extends BaseActivity implements View.OnClickListener {
	private String activityName = "StatisticsPageActivity";
	private NormalTopBar titleBar;
	
	private RelativeLayout todayStatView;
	private RelativeLayout monthStatView;
	private RelativeLayout billStatView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.statisics_page_activity);
		initView();
	}
	private void initView() {
		titleBar = (NormalTopBar)findViewById(R.id.stat_list_top_bar);
		titleBar.setTitle("统计管理");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		
		todayStatView = (RelativeLayout)findViewById(R.id.today_stat_view);
		todayStatView.setOnClickListener(this);
		
		monthStatView = (RelativeLayout)findViewById(R.id.month_stat_view);
		monthStatView.setOnClickListener(this);
		
		billStatView = (RelativeLayout)findViewById(R.id.bill_stat_view);
		billStatView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The top bar's back listener is this activity, so its back button finishes the screen
		// here.
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		// Rows are matched by view identity against the fields set in initView, and each opens its
		// own statistics screen.
		if (v == todayStatView) {
			jumpTo(TodayStatisticsActivity.class);
		}else if (v == monthStatView) {
			jumpTo(MonthStatisticsActivity.class);
		}else if (v == billStatView) {
			jumpTo(BillStatisticsActivity.class);
			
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
