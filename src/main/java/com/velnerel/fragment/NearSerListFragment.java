/*
 * Shows a paged, pull-to-refresh list of orders requested with the status
 * SERVICING_BOOK_INTENTION, fetched ten at a time through RequestDataApi and parsed with fastjson.
 * onActivityCreated connects the list view, adapter and listeners. Each onResume goes back to page
 * 1 and reloads. Pulling down reloads page 1, and reaching the last row appends the next page.
 * orderList holds the loaded orders: each successful response rebuilds the adapter from it, and
 * item clicks index into it to open a detail screen chosen by the order's notify status. pagenum,
 * isPullUp and notLoadNext are shared by these callbacks and decide whether a response replaces
 * the list or extends it.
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

public class NearSerListFragment extends Fragment {
	private Activity mActivity;
	private String mMsgName;
	private List<NearOrderData> orderList;
	private NearOrderListAdapter adapter;
	private TextView mMsgTv;
	private int flag;
	private PullToRefreshListView orderListView;
	/**
	 * Status value sent with every list request from this fragment, including the reloads after a
	 * confirm or cancel.
	 */
	private String orderStatus = "SERVICING_BOOK_INTENTION";
	/**
	 * Page index sent with a page size of 10. It is set to 1 on every full reload and raised by
	 * one for each load-more.
	 */
	private int pagenum = 1;
	/**
	 * True when the latest request is a load-more, so completed appends instead of replacing and
	 * failed hands the page number back.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a load-more returns fewer than 10 orders, which stops further paging until a full
	 * reload clears it.
	 */
	private boolean notLoadNext = false;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is shifted down by one before indexing orderList, so list row 0
			// is not read as an order; tapping the row at position 3 opens orderList item 2.
			String intentionId = String.valueOf(orderList.get(position-1).getIntentionId());
			String stat = orderList.get(position-1).getNotifyStatus();
			
			// Each handled status opens a different detail screen and passes only the intention
			// id, under the "intentionId" extra. ROBBED and any unmatched status open nothing.
			if ("NEW_BOOK_INTENTION".equals(stat)) { //新订单 新客人预约信息
				Intent jumpIntent = new Intent(mActivity,NearNewGuestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("intentionId", intentionId);
				jumpIntent.putExtras(bundle);
				
				mActivity.startActivity(jumpIntent);
				
			} else if ("CONFIRM_BOOK_INTENTION".equals(stat)) { //待商家确认订单 预约客人 待赴约
				Intent jumpIntent = new Intent(mActivity,NearTBCGuestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("intentionId", intentionId);
				jumpIntent.putExtras(bundle);
				
				mActivity.startActivity(jumpIntent);
				
			} else if ("SERVICING_BOOK_INTENTION".equals(stat)) {//服务中订单 赴约客人 等待服务和结算
				Intent jumpIntent = new Intent(mActivity,NearGuestSerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("intentionId", intentionId);
				jumpIntent.putExtras(bundle);
				
				mActivity.startActivity(jumpIntent);
				
			} else if ("ROBBED_BOOK_INTENTION".equals(stat)) {//无效订单 不处理
				
			}
		}  
    };
    
    //列表翻页
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
    
    	
    	@Override
		public void onLastItemVisible() {
    		if (notLoadNext) {
    			//不处理
    		} else {
    			// Paging starts only after at least one full page of 10 has loaded, so a first
    			// load of 7 orders never asks for page 2. pagenum is raised before the request so
    			// that the request asks for the following page.
    			if (orderList.size() >= 10) {
        			isPullUp = true;
            		pagenum++;
            		getOrderList(orderStatus);
        		}
    		}
    	}
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //初始化控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The inflated tab_d view is not searched here; onActivityCreated finds the list through
    	// the host activity instead.
    	return inflater.inflate(R.layout.tab_d, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a NearGuestListActivity, and this fragment's view is read from entry 3
        // of its fragments list, so the fragment has to sit at that index with its view already
        // created.
        final NearGuestListActivity activity = (NearGuestListActivity) getActivity();
        View fragmentView = activity.fragments.get(3).getView();
        adapter = new NearOrderListAdapter(mActivity);
        this.orderListView = (PullToRefreshListView) fragmentView.findViewById(R.id.finish_order_list_view);
        this.orderListView.getRefreshableView().setAdapter(adapter);
        
        // orderList starts empty here and is the only list that getOrderList and the click handler
        // read.
        orderList = new ArrayList<NearOrderData>();
        //滑到底部加载下一页
        orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);  
        orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
    }

    private void initDisplay() {
    	
    	// initDisplay runs on every onResume, so this listener is set again each time; a pull-down
    	// resets to page 1 in replace mode.
    	orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//拉动刷新方法 

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getOrderList(orderStatus);
			}
            
        });
        
		// Each resume reloads page 1 and replaces the rows, dropping any pages that were added by
		// scrolling.
		pagenum = 1;
		isPullUp = false;
		getOrderList(orderStatus);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		initDisplay();
	}
    
    
    /**
     * 获取订单列表
     */
    private void getOrderList(String orderFlag) {
    	// Asks for page pagenum with 10 orders of the given status. The callback reads isPullUp
    	// when the response arrives, not when the request is made.
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		requestDataApi.getNearOrderList(orderFlag,pagenum,10,new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The "data" field is taken as a string and parsed a second time into
				// NearOrderListData; if that gives null, the method returns and the rows stay
				// unchanged.
				String mData = JSON.parseObject(result).getString("data");
				NearOrderListData nearOrderListData = JSON.parseObject(mData,NearOrderListData.class);
				if (nearOrderListData == null) {
					return;
				}
				
				List<NearOrderData> orders = nearOrderListData.getNotifyList();
				// A full reload clears the paging stop and the stored orders. A load-more only
				// checks for a short page: if page 2 brings 4 orders, notLoadNext is set, 14 rows
				// show and no further page is requested.
				if (!isPullUp) {
					notLoadNext = false;
					orderList.clear();
        			adapter.clear();
				} else {
					if (orders!=null && orders.size() < 10) {
	            		notLoadNext = true;
	            	}
				}
				
				if (orders!=null && orders.size() > 0) {
					orderList.addAll(orders);
				}
				
				// The adapter is always refilled from the whole of orderList, so it matches
				// orderList in both order and count.
				adapter.clear();
				adapter.addAll(orderList);//列表数据重载
            	adapter.notifyDataSetChanged();
            	// Stops the refresh indicator once the new rows are in place.
            	orderListView.onRefreshComplete();
			}

			@Override
			public void failed(int code, String message) {
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if (isPullUp) {
					pagenum--;
				}
				orderListView.onRefreshComplete();
				// The server's message appears as a short toast and the rows already shown are
				// kept.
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
    
    //确认接单
    private void confirmOrder(String orderID) {
    	// On a "success" status the list reloads with the current pagenum and isPullUp values; any
    	// other status or a failure leaves the list as it is.
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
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
    
    //拒绝接单
    private void cancelOrder(String orderID) {
    	// Works like confirmOrder but calls cancelOrder on the API, and reloads the list only on a
    	// "success" status.
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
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
    
  //提示框展示
    private void showAgreeDialog(String msg,String orderId) {
        // The dialog is shown before its window content is replaced with a_dialog_view, and the
        // views below are looked up inside that layout.
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,a_dialog_view.xml文件中定义view内容
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);
        
        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        // The order id is stored as the button's tag and read back with String.valueOf on click,
        // so a null id would be sent as the text "null".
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
                // The cancel button only closes the dialog and sends no request.
                dlg.cancel();
                dlg.dismiss();
            }
        });

    }
    
    //提示框展示
    private void showCancelDialog(String msg,String orderId) {
        // Builds the same dialog as showAgreeDialog, but its confirm button passes the tagged id
        // to cancelOrder.
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,a_dialog_view.xml文件中定义view内容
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

}
