/*
 * Shows orders in the MERCHANT_CONFIRMED status, paged ten at a time through RequestDataApi. The
 * first load, a pull-down refresh and a successful accept or reject all fetch page 1 and replace
 * the list. Reaching the last row appends the next page until a short page arrives. pagenum,
 * isPullUp and notLoadNext are set by those triggers and read later by the async reply, so each
 * trigger sets them before calling getOrderList. orderList holds the rows, and the adapter is
 * refilled from it on every reply.
 */
package com.velnerel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnerel.R;
import com.velnerel.activity.OrderInfoActivity;
import com.velnerel.activity.OrderListFragmentActivity;
import com.velnerel.adapter.TodayOrderListAdapter;
import com.velnerel.bean.OrderData;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls agree and cancel with a row position, and each turns it into a confirmation
 * dialog.
 */
public class ConfirmOrderListFragment extends Fragment implements TodayOrderListAdapter.OrderCallBack {

	private Activity mActivity;
	private PullToRefreshListView orderListView;
	private List<OrderData> orderList;
	private TodayOrderListAdapter adapter;
	private TextView mMsgTv;
	private int flag;
	private String mMsgName;
	private String orderStatus="MERCHANT_CONFIRMED";
	/**
	 * 1-based number of the page last requested; raised before a load-more and reset to 1 for a
	 * replace.
	 */
	private int pagenum=1;
	/**
	 * True while the pending request is a load-more, so completed appends instead of clearing;
	 * every other trigger sets it false.
	 */
	private boolean isPullUp=false;
	/**
	 * Set once a load-more returns fewer than ten orders, meaning no later page exists; cleared by
	 * each replace-mode reply.
	 */
	private boolean notLoadNext=false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    // Used for the API context, toasts and dialogs; it is set here, before onActivityCreated
	    // needs it.
	    mActivity=activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_c, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OrderListFragmentActivity activity=(OrderListFragmentActivity)getActivity();
		// The view comes from the host activity's fragments list, so index 2 must hold this
		// fragment and its view must already exist; another index would wire a different tab's
		// list.
		View fragmentView=activity.fragments.get(2).getView();
		adapter=new TodayOrderListAdapter(mActivity,this);
		orderListView=(PullToRefreshListView)fragmentView.findViewById(R.id.com_order_list_view);
		orderListView.getRefreshableView().setAdapter(adapter);
		orderList=new ArrayList<OrderData>();
		orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		initDisplay();
	}
	
	private void initDisplay(){
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum=1;
				isPullUp=false;
				getOrderList(orderStatus);
			}
		});
		// On a fresh instance pagenum is 1 and isPullUp false, so this first load runs in replace
		// mode.
		getOrderList(orderStatus);
	}
	
	private void getOrderList(String orderFlag){
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.getOrderList(pagenum,orderStatus,new ApiCallBack() {
			
			@Override
			public void failed(int errorCode, String msg) {
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if(isPullUp){
					pagenum--;
				}
				orderListView.onRefreshComplete();
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void completed(String result) {
				// The data field holds the order array; orders may be null, which the checks below
				// treat like an empty page.
				String mData = JSON.parseObject(result).getString("data");
				List<OrderData> orders = JSON.parseArray(mData, OrderData.class);
				
				// Replace mode drops the old rows and turns paging back on.
				if(!isPullUp){
					notLoadNext=false;
					orderList.clear();
					adapter.clear();
				}else {
					// A short load-more page ends paging: pages of 10 then 4 give 14 rows and set
					// notLoadNext. A null page leaves the flag as it was.
					if(orders!=null&&orders.size()<10){
						notLoadNext=true;
					}
				}
				if (orders != null && orders.size() > 0)
					orderList.addAll(orders);
				// The adapter is always rebuilt from the whole orderList, so both hold the same
				// rows in the same order.
				adapter.clear();
				adapter.addAll(orderList);
				adapter.notifyDataSetChanged();
				orderListView.onRefreshComplete();
			}
		});
	}
	
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the list view's header row takes position 0
			String orderId=orderList.get(position-1).getOrderId();
			// Opens the detail screen, passing the order id under the "orderId" extra.
			Intent jumpIntent=new Intent(mActivity, OrderInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("orderId", orderId);
			jumpIntent.putExtras(bundle);
			 mActivity.startActivity(jumpIntent);
		}
	};
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// A first page of fewer than ten orders, such as 7, means nothing follows, so no
			// load-more starts; with exactly 10, reaching the end asks for page 2.
			if(notLoadNext) return;
			if(orderList.size()<10) return;
			isPullUp=true;
			// Raised before the request because getOrderList reads pagenum when it builds the
			// request.
			pagenum++;
			getOrderList(orderStatus);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void cancel(int position) {
		// Unlike item clicks, position here indexes orderList directly, with no header offset.
		String orderId=orderList.get(position).getOrderId();
		String msg="是否拒绝订单";
		showCancelDialog(msg,orderId);
	}

	@Override
	public void agree(int position) {
		String orderId=orderList.get(position).getOrderId();
		String msg="是否接受订单";
		showAgreeDialog(msg,orderId);
	}
	
	/**
	 * On a "success" status, the list is reloaded from page 1 in replace mode.
	 */
	private void confirmOrder(String orderID){
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.confirmOrder(orderID, new ApiCallBack() {
			
			@Override
			public void failed(int errorCode, String msg) {
				
			}
			
			@Override
			public void completed(String result) {
				// Only the status field is read; any other value leaves the list as it is.
				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					pagenum = 1;
					isPullUp = false;
					getOrderList(orderStatus);
				}
			}
		});
	}
	
	/**
	 * Works like confirmOrder but for a rejection: a "success" status reloads page 1 in replace
	 * mode.
	 */
	private void cancelOrder(String orderID){
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.cancelOrder(orderID, new ApiCallBack() {
			
			@Override
			public void failed(int errorCode, String msg) {
				
			}
			
			@Override
			public void completed(String result) {
				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					pagenum = 1;
					isPullUp = false;
					getOrderList(orderStatus);
				}
			}
		});
	}
	
	private void showAgreeDialog(String msg,final String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity)
				.create();
		// show() comes first because showing builds the AlertDialog's own layout; setContentView
		// afterwards replaces it with the custom view.
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		// The order id rides on the button's tag and is read back in onClick; a null id would
		// become the string "null" through String.valueOf.
		ok.setTag(orderId);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button only closes the dialog; no request is sent.
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Same dialog as showAgreeDialog, except that confirming calls cancelOrder.
	 */
	private void showCancelDialog(String msg,final String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity)
				.create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		ok.setTag(orderId);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
}
