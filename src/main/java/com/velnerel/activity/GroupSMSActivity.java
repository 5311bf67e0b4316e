/*
 * Shows the user's customers sorted by the first letter of each name's spelling and filters them
 * by a search substring. The user ticks customers, and the SMS composer opens addressed to every
 * ticked mobile. Customers are fetched once from initView; userCustomers keeps the full result,
 * while sortUserCustomeList holds the shown, sorted subset given to the adapter. Each search
 * change filters userCustomers by name and re-sorts through sortList, and the title bar's right
 * text starts sending.
 */
package com.velnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.adapter.GroupSmsAdapter;
import com.velnerel.bean.UserCustomer;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;
import com.velnerel.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupSMSActivity extends BaseActivity implements View.OnClickListener {

	private ListView sort_list;
	private NormalTopBar titleBar;
	private EditText edit_search_text;
	private ImageView image_cancel;
	private GroupSmsAdapter mSortAdapter;
	/**
	 * Full list from the server; null until a response with at least one customer arrives, after
	 * which the search filters it.
	 */
	private ArrayList<UserCustomer> userCustomers;
	/**
	 * A single list object that sortList clears, refills and hands to the adapter each time.
	 */
	private List<UserCustomer> sortUserCustomeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_customers);
		initView();

	}

	private void initView() {
		titleBar = (NormalTopBar) findViewById(R.id.add_customer_top_bar);
		titleBar.setTitle("短信群发");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtBackVisibility(true);
		titleBar.setBackRightVisibility(true);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		titleBar.setRightTv("确定");
		sort_list = (ListView) findViewById(R.id.sort_list);
		mSortAdapter = new GroupSmsAdapter(this, new ArrayList<UserCustomer>());
		sort_list.setAdapter(mSortAdapter);

		sortUserCustomeList = new ArrayList<UserCustomer>();
		edit_search_text = (EditText) findViewById(R.id.edit_search_text);
		getMyCustomers();
		image_cancel = (ImageView) findViewById(R.id.image_cancel);
		edit_search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty text matches every name, so clearing the search restores the full list;
				// contains is case-sensitive.
				String text = edit_search_text.getText().toString();
				if (text.length() > 0) {
					image_cancel.setVisibility(View.VISIBLE);
				} else {
					image_cancel.setVisibility(View.GONE);
				}
				ArrayList<UserCustomer> userCustomersTmp = new ArrayList<UserCustomer>();
				// Before any customers are loaded, typing only toggles the clear icon.
				if (userCustomers != null) {
					for (int i = 0; i < userCustomers.size(); i++) {
						if (userCustomers.get(i).getCustomerName().contains(text)) {
							userCustomersTmp.add(userCustomers.get(i));
						}
					}
					sortList(userCustomersTmp);
				}
			}
		});
	}

	/**
	 * The "data" field of the response is parsed by Gson into UserCustomers, and an empty
	 * customers list leaves userCustomers unchanged.
	 */
	private void getMyCustomers() {
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getMyCustomersList(new ApiCallBack() {
			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString("data");
				Gson gson = new Gson();
				UserCustomers customersResponse = gson.fromJson(mData, UserCustomers.class);
				if (customersResponse != null) {
					if (customersResponse.getCustomers().size() > 0) {
						userCustomers = customersResponse.getCustomers();
						sortList(userCustomers);
					}
				}

			}

			@Override
			public void failed(int code, String message) {
				Toast.makeText(GroupSMSActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});

		// Runs right after the request is issued, before the callback, so with no customers loaded
		// it receives null and only re-sorts what is already shown.
		sortList(userCustomers);
	}

	/**
	 * A null argument keeps the current contents. Each customer gets the uppercased first letter
	 * of its name's spelling, e.g. "zhang" becomes "Z", or "#" if it is not A–Z. "#" sorts before
	 * "A" because its character code is lower, and Collections.sort is stable, so names sharing a
	 * letter keep their input order.
	 */
	private void sortList(ArrayList<UserCustomer> customers) {
		if (customers != null) {
			sortUserCustomeList.clear();
			sortUserCustomeList.addAll(customers);
		}
		for (int i = 0; i < sortUserCustomeList.size(); i++) {
			String sortString = CharacterParser.getInstance().getSpelling(sortUserCustomeList.get(i).getCustomerName())
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortUserCustomeList.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				sortUserCustomeList.get(i).setSortLetters("#");
			}
		}
		Comparator<UserCustomer> comparator = new Comparator<UserCustomer>() {
			public int compare(UserCustomer lhs, UserCustomer rhs) {
				// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
				String lpinyin = lhs.getSortLetters();
				String rpinyin = rhs.getSortLetters();
				// Null letters count as equal; the loop above sets them for every shown customer.
				if (lpinyin != null && rpinyin != null) {
					return lpinyin.compareTo(rpinyin);
				}
				return 0;
			}
		};

		Collections.sort(sortUserCustomeList, comparator);
		mSortAdapter.updateListView(sortUserCustomeList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox:
			Toast.makeText(GroupSMSActivity.this, v.getTag().toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.image_cancel:
			// Clearing the text fires afterTextChanged, which restores the full list.
			edit_search_text.setText("");
			v.setVisibility(View.GONE);
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_save:
			sendSmsToSelected();
			break;
		}
	}

	/**
	 * Reads ticked state from the adapter's list, so only customers shown by the current filter
	 * are included. Two ticked mobiles A and B build "A;B;", trimmed to "A;B". An ACTION_VIEW
	 * intent with the mms-sms type and an "address" extra opens the SMS composer with those
	 * recipients.
	 */
	private void sendSmsToSelected() {
		String mobile = "";
		for (int i = 0; i < mSortAdapter.list.size(); i++) {
			if (mSortAdapter.list.get(i).getisChecked()) {
				mobile = mobile + mSortAdapter.list.get(i).getMobile()+";";
			}
		}
		if(mobile.length()>0){
			mobile = mobile.substring(0, mobile.length()-1 );
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", mobile);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}else{
			Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gson target for the "data" object; the field name customers must match the JSON key.
	 */
	class UserCustomers {

		private ArrayList<UserCustomer> customers;

		public ArrayList<UserCustomer> getCustomers() {
			return customers;
		}

		public void setCustomers(ArrayList<UserCustomer> customers) {
			this.customers = customers;
		}
	}
}
