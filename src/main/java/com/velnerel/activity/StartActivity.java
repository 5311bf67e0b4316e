/*
 * Splash screen that shows the start layout and schedules a Timer task that, after 2000 ms, opens
 * the login screen and finishes. Page start and end are reported to MobclickAgent on resume and
 * pause.
 */
package com.velnerel.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {
	private String activityName = "StartActivity";
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			// Runs on the Timer's own thread, not on the main thread.
			public void run() {
				jumpTo(LoginActivity.class);
				finish();
			}
		};
		timer.schedule(task, 2000);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) cancels the delayed start of the login screen.
		timer.cancel();
	}

}
