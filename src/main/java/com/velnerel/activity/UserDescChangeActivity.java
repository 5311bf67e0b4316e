/*
 * Lets the user edit a signature text, with a live count down from 50, and sends it to the server.
 * The starting text is the session copy, or the "userDesc" extra when the session copy is an empty
 * string. Save reads the field into desc and posts it. A "success" status stores it in the session
 * and closes the screen; any other status shows the server's message and keeps the screen open.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

public class UserDescChangeActivity extends BaseActivity implements View.OnClickListener {

	private NormalTopBar titleBar;
	private EditText descEdit;
	private String desc;
	private TextView numTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_desc_change_activity);
		desc = session.getUserDesc();
		// 会话里还没有签名时，用资料页传来的 "userDesc"
		if ("".equals(desc)) {
			desc = getIntent().getStringExtra("userDesc");
		}
		initView();
	}

	private void initView() {
		descEdit = (EditText) findViewById(R.id.user_desc_edit);
		descEdit.setText(desc);
		numTv = (TextView) findViewById(R.id.desc_num);
		// Remaining characters out of 50
		numTv.setText(String.valueOf(50 - descEdit.length()));

		titleBar = (NormalTopBar) findViewById(R.id.user_desc_top_bar);
		titleBar.setTitle("个性签名");
		titleBar.setBackRightVisibility(true);
		titleBar.setBtSettingVisibility(false);
		titleBar.setBackTextVisibility(false);
		titleBar.setOnBackListener(this);
		titleBar.setOnSaveListener(this);
		
		descEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on every edit; after typing twelve characters into an empty field it
				// shows 38.
				numTv.setText(String.valueOf(50 - descEdit.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	private void updateDesc(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// The failed callback does nothing, so the screen stays open and the session keeps the old
		// text.
		requestDataApi.updateUserDesc(desc, new ApiCallBack() {
			
			@Override
			public void failed(int statusCode, String value) {
				
			}
			
			@Override
			public void completed(String value) {
				JSONObject jsonObject=JSON.parseObject(value.toString());
				String status=jsonObject.getString("status");
				String message=jsonObject.getString("message");
				if (!"success".equals(status)) {
					Toast.makeText(UserDescChangeActivity.this, message, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(UserDescChangeActivity.this, "更新完成", Toast.LENGTH_LONG).show();
					// The session is written only on success, which is the copy
					// UserMessageActivity shows when it resumes.
					session.saveUserDesc(desc);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}else if (v.getId() == R.id.tv_save) {
			// desc takes the field's text only at save time, not while the user types.
			desc = descEdit.getText().toString();
			updateDesc();
		}
	}
}
