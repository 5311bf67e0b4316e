/*
 * Shows a list of orders fetched with getTodayOrderList, and lets the user accept or reject an
 * order through a confirmation dialog. The list loads once the host activity is created. Each load
 * fills both orderList and the adapter from the response's data array, so row positions from
 * clicks and adapter callbacks index straight into orderList. Accepting or rejecting goes agree or
 * cancel, then a dialog, then confirmOrder or cancelOrder, and a success status reloads the whole
 * list. Tapping a row opens OrderInfoActivity with that order's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velnerel.R;
import com.velnerel.activity.OrderInfoActivity;
import com.velnerel.activity.TodayOrderListFragmentActivity;
import com.velnerel.adapter.TodayOrderListAdapter;
import com.velnerel.bean.OrderData;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

public class TodayOrderListFragment extends Fragment implements
		TodayOrderListAdapter.OrderCallBack {

	/**
	 * Host activity saved in onAttach; it is the context for the adapter, every request, both
	 * dialogs and the row navigation.
	 */
	private Activity mActivity;
	private String orderStatus = "";
	private int flag;
	private ListView orderListView;
	private int pagenum = 1;
	private String mMsgName;
	private TextView mMsgTv;
	private boolean isPullUp = false;
	private boolean notLoadNext = false;
	/**
	 * Holds the same orders as the adapter, in the same order, so a row position can look up its
	 * order id here.
	 */
	private List<OrderData> orderList;
	private TodayOrderListAdapter adapter;
    private RelativeLayout noDataView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.today_order_tb, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up inside the view of the fragment at index 1 of the host's fragments
		// list; the host must be a TodayOrderListFragmentActivity or the cast throws, and that
		// fragment's view must already exist at this point.
		TodayOrderListFragmentActivity activity = (TodayOrderListFragmentActivity) getActivity();
		View view = activity.fragments.get(1).getView();
		adapter = new TodayOrderListAdapter(mActivity, this);
		orderListView = (ListView) view.findViewById(R.id.today_order_list_view);
		orderListView.setAdapter(adapter);
		orderList = new ArrayList<OrderData>();
		orderListView.setOnItemClickListener(itemClickListener);
		// The empty-state view starts hidden and only appears after a response with no orders.
		noDataView = (RelativeLayout)view.findViewById(R.id.today_order_no_data_view); noDataView.setVisibility(View.GONE);
		initDisplay();

	}

	private void initDisplay() {
		getTodayOrderList();
	}

	private void getTodayOrderList() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		requestDataApi.getTodayOrderList(new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				String mData = JSON.parseObject(result).getString("data");
				List<OrderData> orders = JSON.parseArray(mData,
						OrderData.class);
				// A null or empty array shows the empty-state view; in both cases the old rows are
				// cleared, so a reload with no orders empties what was shown before.
				if (orders == null || orders.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
				}
				// orderList is rebuilt first and then copied into the adapter, so both hold the
				// same items; for example 3 orders give rows 0 to 2 that map to orderList indexes
				// 0 to 2.
				orderList.clear();
				if(orders != null && orders.size() > 0){
					orderList.addAll(orders);
				}
				adapter.clear();
				adapter.addAll(orderList);
				adapter.notifyDataSetChanged();
			}
		});
	}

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

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is the row index, which matches orderList because the adapter was filled
			// from it.
			String orderId = orderList.get(position).getOrderId();
			Intent intent = new Intent(mActivity,
					OrderInfoActivity.class);
			// 需要先把相关数据存入bundle对象，然后将bundle对象放入intent中，最后再通过intent来传递对象
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	};

	/**
	 * Called by the adapter for a row's reject action; the chosen order goes to showCancelDialog
	 * and, if confirmed, to cancelOrder.
	 */
	@Override
	public void cancel(int position) {
		String orderId = orderList.get(position).getOrderId();
		String msg = "是否拒绝订单";
		showCancelDialog(msg, orderId);
	}

	/**
	 * Called by the adapter for a row's accept action; the chosen order goes to showAgreeDialog
	 * and, if confirmed, to confirmOrder.
	 */
	@Override
	public void agree(int position) {
		String orderId = orderList.get(position).getOrderId();
		String msg = "是否接受订单";
		showAgreeDialog(msg, orderId);
	}

	/**
	 * Reloads the list only when the response status is exactly "success"; any other or missing
	 * status leaves the shown list unchanged.
	 */
	private void confirmOrder(String orderID) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		requestDataApi.confirmOrder(orderID, new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					getTodayOrderList();
				}
			}
		});
	}

	/**
	 * Same flow as confirmOrder: a "success" status reloads the list, anything else leaves it as
	 * shown.
	 */
	private void cancelOrder(String orderID) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		requestDataApi.cancelOrder(orderID, new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					getTodayOrderList();
				}
			}
		});
	}

	private void showAgreeDialog(String msg, String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		// The custom layout is set after show(), because AlertDialog builds its own content when
		// first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		dialog_msg.setText(msg);
		TextView agreeBtn = (TextView) window.findViewById(R.id.agree_btn);
		agreeBtn.setText("确定");
		// The order id travels on the button's tag and is read back in onClick; a null id becomes
		// the text "null" through String.valueOf.
		agreeBtn.setTag(orderId);
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without sending any request.
				dlg.cancel();
				dlg.dismiss();
			}
		});
		
	}

	/**
	 * Same dialog as showAgreeDialog, except the confirm button calls cancelOrder instead of
	 * confirmOrder.
	 */
	private void showCancelDialog(String msg, String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		dialog_msg.setText(msg);
		TextView agreeBtn = (TextView) window.findViewById(R.id.agree_btn);
		agreeBtn.setText("确定");
		agreeBtn.setTag(orderId);
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
}
