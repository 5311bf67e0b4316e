/*
 * Shows a top bar and a JavaScript-enabled web view that loads Constants.ABOUT_US_URL, and reports
 * the screen to analytics between resume and pause. A click on the change_even view opens a
 * dialog, but only with a wired headset plugged in. The dialog offers a test, a development or a
 * custom server address, and confirming it rewrites the shared Constants.BASE_URL and logs the
 * session out. The dialog views are cached in fields when the dialog opens, and the inner listener
 * reads those fields, so that listener works only after onClick has built the dialog.
 */
package com.velnerel.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.content.Constants;
import com.velnerel.content.DialogFlag;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.view.CustomDialog;
import com.velnerel.view.NormalTopBar;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	
	private NormalTopBar	titleBar ;
	private WebView  mWebView;
	private CustomDialog customDialog;
	private RadioButton testCheck,deveCheck,customCheck;
	private EditText customText;
	/**
	 * Page name passed to both analytics calls; start and end must use the same value to pair up.
	 */
	private String activityName="AboutUsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		initView();
	}
	
	private void initView() {
		titleBar = (NormalTopBar)findViewById(R.id.about_top_bar);
		titleBar.setTitle("关于我们");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		// This activity is the back listener, and onClick finishes it on bt_back.
		titleBar.setOnBackListener(this);
		
		mWebView=(WebView)this.findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.loadUrl(Constants.ABOUT_US_URL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_even:
			// 环境切换对话框仅在插入有线耳机时可用
			AudioManager localAudioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
			if(!localAudioManager.isWiredHeadsetOn()) return;
			
			// A new dialog is built on each click, and the fields below are rebound to its views,
			// replacing any references from an earlier dialog.
			customDialog =
		              CustomDialog.createLocationDialog(AboutUsActivity.this, DialogFlag.CHANGE_ENVIRONMENT.name());
			 testCheck=(RadioButton)customDialog.findViewById(R.id.test_btn);
			 testCheck.setOnClickListener(onClickListener);
			 deveCheck=(RadioButton)customDialog.findViewById(R.id.deve_btn);
			 deveCheck.setOnClickListener(onClickListener);
			 customCheck=(RadioButton)customDialog.findViewById(R.id.custom_btn);
			 customCheck.setOnClickListener(onClickListener);
			 customDialog.findViewById(R.id.confirm).setOnClickListener(onClickListener);
			 customText=(EditText)customDialog.findViewById(R.id.custom_text);
			 customDialog.show();
			break;

		default:
			break;
		}
		
		if (v.getId() == R.id.bt_back) {
			finish();
		}
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.test_btn:
				customText.setVisibility(View.GONE);
				break;
			case R.id.deve_btn:
				customText.setVisibility(View.GONE);
				break;
			case R.id.custom_btn:
				customText.setVisibility(View.VISIBLE);
				break;
			case R.id.confirm:
				// The checks run in the order test, development, custom, so if more than one were
				// checked the last match would win.
				if(testCheck.isChecked()){
					Constants.BASE_URL="http://203.0.113.10:8080/app-server";
				}
				if(deveCheck.isChecked()){
					Constants.BASE_URL="http://203.0.113.20";
				}
				if(customCheck.isChecked()){
					Constants.BASE_URL=customText.getText().toString();
				}
				
				// The static field keeps the new address for the rest of the process; the session
				// is logged out only after it is set, and then the dialog closes.
				session.logout();
				customDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(activityName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( activityName );
	}
}
