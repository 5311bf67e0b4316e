/*
 * Shows a pull-to-refresh list of nearby orders loaded from RequestDataApi ten rows at a time,
 * with orderStatus sent as the filter. onActivityCreated wires up the list view, adapter and
 * listeners. After that, each onResume and each pull-down reloads page 1, and reaching the last
 * row requests the next page. Each successful response is parsed with fastjson into
 * NearOrderListData and merged into orderList, and the adapter is refilled from orderList.
 * pagenum, isPullUp and notLoadNext are shared by the listeners and the network callbacks, and
 * they decide whether a response replaces or extends the list.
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
import com.velnerel.activity.NearGuestListActivity;
import com.velnerel.activity.NearGuestSerActivity;
import com.velnerel.activity.NearNewGuestActivity;
import com.velnerel.activity.NearTBCGuestActivity;
import com.velnerel.adapter.NearOrderListAdapter;
import com.velnerel.bean.NearOrderData;
import com.velnerel.bean.NearOrderListData;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

public class NearAllListFragment extends Fragment {

	private PullToRefreshListView orderListView;
	private NearOrderListAdapter adapter;
	/**
	 * Host activity saved in onAttach; the API client, adapter, dialogs, Toasts and Intents all
	 * use it as their Context.
	 */
	private Activity mActivity;
	private TextView mMsgTv;
	/**
	 * Filter passed to getNearOrderList on every load; nothing in this class assigns it again, so
	 * it stays empty.
	 */
	private String orderStatus="";
	private String mMsgName;
	private int flag;
	/**
	 * 1-based page number sent with each request. It is reset to 1 on resume and pull-down, raised
	 * by one per load-more, and lowered again when that load-more fails.
	 */
	private int pagenum = 1;
	/**
	 * True while responses belong to load-mores, so completed() appends to orderList instead of
	 * clearing it first.
	 */
	private boolean isPullUp=false;
	/**
	 * Set once a load-more returns fewer than ten rows; it blocks further load-mores until a
	 * first-page load clears it.
	 */
	private boolean notLoadNext=false;
	/**
	 * Master copy of the loaded rows. The adapter is refilled from it after each load and item
	 * clicks index into it, so its order must match the adapter's.
	 */
	private List<NearOrderData> orderList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_a, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initDisplay();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is found through the host's fragments list at index 0, so that entry's
		// view must contain all_order_list_view, and the cast means the host must be a
		// NearGuestListActivity.
		NearGuestListActivity activity=(NearGuestListActivity)getActivity();
		View fragmentView=activity.fragments.get(0).getView();
		adapter = new NearOrderListAdapter(mActivity);
		orderListView = (PullToRefreshListView)fragmentView.findViewById(R.id.all_order_list_view);
		orderListView.getRefreshableView().setAdapter(adapter);
		// Created here because onResume, which triggers the first load writing into it, comes
		// after onActivityCreated.
		orderList=new ArrayList<NearOrderData>();
		orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);

		// Starts the adapter empty, since orderList has no rows yet.
		adapter.addAll(orderList);
		adapter.notifyDataSetChanged();
		orderListView.onRefreshComplete();
	}

	/**
	 * 初始化界面
	 */
	private void initDisplay() {

		// Runs on every onResume, so the refresh listener is set again each time and the list is
		// reloaded from page 1.
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getOrderList(orderStatus);
			}
		});
		pagenum = 1;
		isPullUp = false;
		getOrderList(orderStatus);

	}

	/**
	 * Requests page pagenum with a page size of ten. The callbacks read isPullUp when the response
	 * arrives, not when the call was made.
	 */
	private void getOrderList(String orderFlag) {
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.getNearOrderList(orderFlag,pagenum,10, new ApiCallBack() {
			@Override
			public void completed(String result) {
				// The body is parsed in two steps: its data field is taken out as a string, and
				// that string is then mapped to NearOrderListData.
				String mData = JSON.parseObject(result).getString("data");
				NearOrderListData nearOrderListData=JSON.parseObject(mData,NearOrderListData.class);
				// When data is missing, the rows and flags stay as they were.
				if(nearOrderListData != null){
					List<NearOrderData> orders=nearOrderListData.getNotifyList();
					// A first-page load drops the old rows. Example with 23 rows on the server:
					// page 1 gives 10 and page 2 gives 10. Page 3 gives 3, which is under ten, so
					// notLoadNext turns true and the last-item listener stops asking.
					if (!isPullUp) {
						notLoadNext = false;
						orderList.clear();
						adapter.clear();
					} else {
						// a short page means there is nothing more to load
						if(orders != null && orders.size() < 10){
							notLoadNext = true;
						}
					}
					if (orders != null && orders.size() > 0) {
						orderList.addAll(orders);

					}
					// Refills the adapter from the whole orderList rather than only the new page,
					// so after each load it shows exactly orderList.
					adapter.clear();
					adapter.addAll(orderList);
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				}

			}

			@Override
			public void failed(int code, String message) {
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if (isPullUp) {
					pagenum--;
				}
				orderListView.onRefreshComplete();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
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

	/**
	 * Only a response whose status field equals success triggers a reload, and a failure shows
	 * nothing. The reload reuses the current pagenum and isPullUp, so after load-mores the
	 * returned page is added to the rows already held.
	 */
	private void confirmOrder(String orderID){
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.confirmOrder(orderID,new ApiCallBack() {
			@Override
			public void completed(String result) {

				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					getOrderList(orderStatus);
				}

			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	/**
	 * Same flow as confirmOrder, but calls cancelOrder on the API.
	 */
	private void cancelOrder(String orderID){
		RequestDataApi requestDataApi=new RequestDataApiImpl(mActivity);
		requestDataApi.cancelOrder(orderID,new ApiCallBack() {
			@Override
			public void completed(String result) {

				String status = JSON.parseObject(result).getString("status");
				if ("success".equals(status)) {
					getOrderList(orderStatus);
				}

			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	/**
	 * The dialog is shown before its window content is set because AlertDialog installs its own
	 * layout when first shown, which would replace an earlier setContentView. The order id is
	 * stored on the OK button's tag and read back as a string on click.
	 */
	private void showAgreeDialog(String msg,String orderId) {

		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();

		dlg.show();

		Window window = dlg.getWindow();

		window.setContentView(R.layout.a_dialog_view);

		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);

		TextView ok = (TextView) window.findViewById(R.id.agree_btn);

		ok.setText("确定");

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

			public void onClick(View v) {

				dlg.cancel();
				dlg.dismiss();

			}

		});

	}

	/**
	 * Same layout and steps as showAgreeDialog, except that OK sends the tagged id to cancelOrder.
	 */
	private void showCancelDialog(String msg,String orderId) {

			final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();

			dlg.show();

			Window window = dlg.getWindow();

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

				public void onClick(View v) {

					dlg.cancel();
					dlg.dismiss();
				}

			});

		}

	/**
	 * Routes by the row's notify status. Three statuses each open their own detail activity with
	 * intentionId in the extras; ROBBED_BOOK_INTENTION and any other status open nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position is offset by one for the pull-to-refresh header row
			String intentionId=String.valueOf(orderList.get(position - 1).getIntentionId());
            String stat = orderList.get(position-1).getNotifyStatus();
            if("NEW_BOOK_INTENTION".equals(stat)){
                Intent intent=new Intent(mActivity, NearNewGuestActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("intentionId", intentionId);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
            else if("CONFIRM_BOOK_INTENTION".equals(stat)){
                Intent intent=new Intent(mActivity,NearTBCGuestActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("intentionId", intentionId);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
            else if("SERVICING_BOOK_INTENTION".equals(stat)){
                Intent intent=new Intent(mActivity,NearGuestSerActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("intentionId", intentionId);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }else if("ROBBED_BOOK_INTENTION".equals(stat)){}

		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Needs at least one full page of rows. After this, isPullUp stays true until a
			// pull-down or a resume resets it.
			if(notLoadNext == false && orderList.size() >= 10){
				isPullUp = true;
				// Example: with ten rows shown from page 1, reaching the last row sets pagenum to
				// 2 and requests page 2.
				pagenum = pagenum + 1;
				getOrderList(orderStatus);
			}
		}
	};



}
