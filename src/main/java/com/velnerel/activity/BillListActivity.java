/*
 * Lists direct-pay bills page by page. onCreate loads page 1, a pull-down reloads page 1 and
 * replaces the list, and reaching the last row loads the next page and appends it. billList holds
 * the running result, and after every successful response the adapter is emptied and refilled from
 * it. isPullUp tells the shared response handler whether a response is a refresh or an append, and
 * notLoadNext stops paging once a page comes back short. Tapping a row opens BillDescActivity with
 * that bill's id.
 */
package com.velnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.BillListAdapter;
import com.velnerel.bean.Billdata;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述:买单列表页
 */

public class BillListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout noDataView;
	private PullToRefreshListView billListView;
	private BillListAdapter adapter;
	/**
	 * Page to request next; it starts at 1 and is reset to 1 on refresh.
	 */
	private int pagenum = 1;
	ArrayList<Billdata> billList;
	/**
	 * True while the latest request is a load-more, and it stays true until the next pull-down
	 * resets it.
	 */
	private boolean isPullUp = false;
	private boolean notLoadNext = false;
	
	private String activityName = "BillListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list_activity);
		initView();
		billListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getBillList();
			}
		});
		billListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		billListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		getBillList();
	}

	private void initView() {
		noDataView=(RelativeLayout) this.findViewById(R.id.bill_list_no_data_view);
		noDataView.setVisibility(View.GONE);
		billListView = (PullToRefreshListView) findViewById(R.id.bill_list_view);
		billListView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.trans));
		adapter = new BillListAdapter(this);
		billListView.getRefreshableView().setAdapter(adapter);
		billList = new ArrayList<Billdata>();
	}
	
	private void getBillList() {
		final RequestDataApi requestDataApi=new RequestDataApiImpl(BillListActivity.this);
		requestDataApi.getBillList(pagenum, new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if (isPullUp) {
					pagenum--;
				}
				billListView.onRefreshComplete();
				Toast.makeText(BillListActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString("data");
				List<Billdata> bills = JSON.parseArray(mData, Billdata.class);
				// The empty view appears only when a refresh returns no bills; an empty extra page
				// keeps the existing rows on screen.
				if((bills == null || bills.size()==0) && !isPullUp){
					noDataView.setVisibility(View.VISIBLE);
				}else{
					noDataView.setVisibility(View.GONE);
				}
				if (!isPullUp) {
					notLoadNext = false;
					billList.clear();
					adapter.clear();
				} else {
					// Pages are taken to hold 10 bills. A load-more that returns fewer, say 4
					// after one full page, sets notLoadNext, and the list stops at 14 rows.
					if (bills != null && bills.size() < 10) {
						notLoadNext = true;
					}
				}
				if (bills != null && bills.size() > 0) {
					billList.addAll(bills);
				}
				// The adapter is refilled from billList, so billList must hold every loaded row.
				adapter.clear();
				adapter.addAll(billList);
				adapter.notifyDataSetChanged();
				billListView.onRefreshComplete();
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions from the refreshable ListView run one ahead of billList, so position 1
			// maps to the first bill.
			Billdata b = billList.get(position - 1);
			String billId = String.valueOf(b.getDirectPayId());
			Bundle bundle = new Bundle();
			bundle.putString("bill", billId);
			jumpTo(BillDescActivity.class, bundle);
		}

	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// No paging happens while the list holds fewer than 10 rows (for example a first page
			// of 7), or after a short page. Otherwise the page number advances before the request,
			// and failed() steps it back.
			if (notLoadNext || billList.size() < 10) {
				return;
			} else {
				isPullUp = true;
				pagenum++;
				getBillList();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_title_reserve:
			intent.setClass(this, OrderListFragmentActivity.class);
			startActivity(intent);
			// Switches to the order list with no transition animation and finishes this screen, so
			// the two screens replace each other.
			overridePendingTransition(0, 0);
			finish();
			break;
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
		MobclickAgent.onPageEnd( activityName );
	}
}
