/*
 * Lets a user reset a forgotten password by phone number. One button requests a verification code
 * for an 11-digit number. A second button checks the number, a 4-character code and the password,
 * hashes the password with MD5 and submits all three. A successful code request starts a 60-second
 * countdown on the code button. A successful reset ends the session, opens the login screen and
 * closes the activity, and page start and end go to analytics in onResume and onPause.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.CheckUtil;
import com.velnerel.util.Md5Util;
import com.velnerel.view.NormalTopBar;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate and used by the request callbacks as the Toast context and to finish
	 * the activity; callbacks only run after a click, so it is set by then.
	 */
	private ForgetPasswordActivity mContext;
	private Button getCodeBtn;//获取验证码
	private Button setPwdBtn;//设置密码
	private EditText phone;
	private EditText code;
	private EditText pwd;
	private String activityName = "ForgetPasswordActivity";
	private NormalTopBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		initView();
		mContext = this;

	}

	private void initView() {
		phone = (EditText) findViewById(R.id.set_pwd_phone_num);
		pwd = (EditText) findViewById(R.id.set_password_edit);
		code = (EditText) findViewById(R.id.set_pwd_code);
		getCodeBtn = (Button) findViewById(R.id.set_pwd_get_code);
		getCodeBtn.setOnClickListener(this);
		setPwdBtn = (Button) findViewById(R.id.set_pwd_btn);
		setPwdBtn.setOnClickListener(this);

		titleBar = (NormalTopBar) findViewById(R.id.forget_password_top_bar);
		titleBar.setBackTextVisibility(false);
		titleBar.setBtBackVisibility(true);
		titleBar.setOnBackListener(this);
		titleBar.setTitle("忘记密码");
		titleBar.setBtSettingVisibility(false);
	}

	/**
	 * The caller disables the button before sending, and both callbacks re-enable it; on success
	 * the countdown's onTick then keeps disabling it every second until it finishes.
	 */
	private void getCode(String phone) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getCode(phone, new ApiCallBack() {

			@Override
			public void completed(String result) {
				JSONObject jsonObject = null;
				// Any status other than "success", including a missing one, shows the server's
				// message.
				jsonObject = JSON.parseObject(result.toString());
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (!"success".equals(status)) {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} else {
					// 60 * 1000 ms with a 1000 ms interval gives about one tick per second for one
					// minute.
					new MyCount(60 * 1000, 1000).start();
				}
				getCodeBtn.setEnabled(true);
			}

			@Override
			public void failed(int code, String message) {
				getCodeBtn.setEnabled(true);
			}
		});
	}

	/**
	 * The password arrives already hashed by onClick.
	 */
	private void setPwd(String phone, String password, String code) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.setPwd(phone, password, code, new ApiCallBack() {

			@Override
			public void completed(String result) {
				JSONObject jsonObject = null;
				jsonObject = JSON.parseObject(result.toString());
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (!"success".equals(status)) {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} else {
					// Logging out drops the current session, so the user must sign in again with
					// the new password.
					session.logout();
					jumpToLogin();
					mContext.finish();
				}
			}

			@Override
			public void failed(int code, String message) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's back button reports here because the activity is passed to
		// setOnBackListener.
		case R.id.bt_back:
			finish();
			break;
		}

		if (v == getCodeBtn) {
			MobclickAgent.onEvent(this, "get_login_code");
			String phoneStr = phone.getText().toString();
			// Only the length is checked, not whether the characters are digits.
			if (phoneStr.length() != 11) {
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
			} else {
				getCode(phoneStr);
				getCodeBtn.setEnabled(false);
			}
		} else if (v == setPwdBtn) {
			MobclickAgent.onEvent(this, "login_click_btn");
			String codeStr = code.getText().toString();
			String mobileStr = phone.getText().toString();
			String pwdStr = pwd.getText().toString();
			if (mobileStr.length() != 11) {
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
			} else {
				// Only the code's length is checked here, not its content.
				if (codeStr.length() != 4) {
					Toast.makeText(this, "请输入4位数字验证码", Toast.LENGTH_SHORT).show();
				} else {
					if (CheckUtil.isPassword(pwdStr) == false) {
						Toast.makeText(this, "请输入正确的6-16位密码", Toast.LENGTH_SHORT).show();
					} else {
						// Only the MD5 hash is passed on; the plain password never reaches setPwd.
						String md5Pwd = Md5Util.string2MD5(pwdStr);
						setPwd(mobileStr, md5Pwd, codeStr);
					}
				}

			}
		}
	}

	/**
	 * 计时器
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button once the minute is over.
			getCodeBtn.setText("验证");
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 59400 ms / 1000 = 59, followed by a quote mark.
			getCodeBtn.setText(millisUntilFinished / 1000 + "“");
			getCodeBtn.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(activityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}

}
