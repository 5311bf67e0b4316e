/*
 * Shows locally stored notices in a list. On creation it reads every row of the "Message" table
 * through DatabaseUtil, maps each row to a Message and hands the whole list to the adapter. The
 * top bar's back button is the only registered click source, and it closes the screen. Resume and
 * pause report the start and end of the page to Umeng analytics.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.MessageListAdapter;
import com.velnerel.bean.Message;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.util.DatabaseUtil;
import com.velnerel.util.UIUtils;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private NormalTopBar mNormalTopBar;
	private ListView listView;
	private MessageListAdapter mMessageListAdapter;
	private List<Message> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
	}

	private void initView() {
		mNormalTopBar = (NormalTopBar) findViewById(R.id.message_top_bar);
		mNormalTopBar.setBackTextVisibility(false);
		mNormalTopBar.setBtSettingVisibility(false);
		mNormalTopBar.setTitle("消息中心");
		mNormalTopBar.setTitleSize(16);
		mNormalTopBar.setOnBackListener(this);
		listView = (ListView) findViewById(R.id.message_listview);
		mMessageListAdapter = new MessageListAdapter(UIUtils.getContext());
		listView.setAdapter(mMessageListAdapter);
		mDataList = new ArrayList<Message>();
		try {
			List<Map<String, Object>> maps = new DatabaseUtil(this).getData(
					"Message", null, null);
			// Each column value is cast to String, and a value of another type throws. The adapter
			// is filled only after the loop, so a failure on any row leaves the list empty.
			for (int i = 0; i < maps.size(); i++) {
				Message message = new Message();
				message.setNoticeId((String) maps.get(i).get("noticeId"));
				message.setContext((String) maps.get(i).get("context"));
				message.setSendTime((String) maps.get(i).get("sendTime"));
				message.setType((String) maps.get(i).get("type"));
				mDataList.add(message);
			}
			mMessageListAdapter.addAll(mDataList);
			mMessageListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 页面统计
	 */
	private String activityName = "MessageCenterActivity";

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is started here and ended in onPause under the same name, so each visible
		// period is counted once.
		MobclickAgent.onPageStart(activityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}

}
