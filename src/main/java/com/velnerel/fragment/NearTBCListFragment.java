/*
 * Shows a paged, pull-to-refresh list of orders requested with the status CONFIRM_BOOK_INTENTION,
 * loaded ten per request through RequestDataApi and parsed with fastjson. onActivityCreated finds
 * the list view, attaches the adapter and sets the listeners. onResume reloads the first page each
 * time the fragment comes back. Pulling down reloads page 1 and scrolling to the last row appends
 * the next page. orderList is the store the adapter is rebuilt from after each success and the
 * list that item clicks read to choose a detail screen by notify status. The fields pagenum,
 * isPullUp and notLoadNext carry paging state between the request and its callbacks.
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

public class NearTBCListFragment extends Fragment {
	private Activity mActivity;
	private String mMsgName;
	private List<NearOrderData> orderList;
	private NearOrderListAdapter adapter;
	private TextView mMsgTv;
	private int flag;
	private PullToRefreshListView orderListView;
	/**
	 * Status sent on every list request here, including the reloads that follow a confirm or
	 * cancel.
	 */
	private String orderStatus = "CONFIRM_BOOK_INTENTION";
	/**
	 * Page number for the next request, with 10 orders per page. Full reloads set it to 1 and each
	 * load-more adds one.
	 */
	private int pagenum = 1;
	/**
	 * Marks the latest request as a load-more, so a success appends to orderList and a failure
	 * lowers pagenum again.
	 */
	private boolean isPullUp = false;
	/**
	 * Becomes true when a load-more returns under 10 orders and blocks paging until a full reload
	 * resets it.
	 */
	private boolean notLoadNext = false;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are one ahead of orderList indices, so position 1 reads orderList item 0
			// and row 0 is never read as an order.
			String intentionId = String.valueOf(orderList.get(position-1).getIntentionId());
			String stat = orderList.get(position-1).getNotifyStatus();
			// The notify status picks the screen to open, and only the intention id is passed, as
			// the "intentionId" extra. ROBBED and unknown statuses do nothing.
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
    			// A load-more needs at least 10 loaded orders, so a list of 9 never pages. pagenum
    			// goes up before the call because the request reads it as the page to fetch.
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
    	// The tab_b view is not searched here; the list is found later through the host activity.
    	return inflater.inflate(R.layout.tab_b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting requires a NearGuestListActivity host, and the view is taken from entry 2 of its
        // fragments list, so this fragment must be at that index with its view already built.
        final NearGuestListActivity activity = (NearGuestListActivity) getActivity();
        View fragmentView = activity.fragments.get(2).getView();
        adapter = new NearOrderListAdapter(mActivity);
        this.orderListView = (PullToRefreshListView) fragmentView.findViewById(R.id.payed_order_list_view);
        this.orderListView.getRefreshableView().setAdapter(adapter);
        
        // orderList begins empty and is the list both getOrderList and the click handler work on.
        orderList = new ArrayList<NearOrderData>();
        //滑到底部加载下一页
        orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);  
        orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
    }

    private void initDisplay() {
    	
    	// Set again on every resume; a pull-down goes back to page 1 and replaces the rows.
    	orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//拉动刷新方法 

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getOrderList(orderStatus);
			}
            
        });
        
		// Each resume discards scrolled-in pages and loads page 1 again in replace mode.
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
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		// Requests page pagenum of 10 orders with this status. isPullUp is read inside the
		// callback, so its value when the response arrives decides between append and replace.
		requestDataApi.getNearOrderList(orderFlag,pagenum,10,new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The "data" field is extracted as text and parsed into NearOrderListData; a null
				// result makes the callback return without touching the rows.
				String mData = JSON.parseObject(result).getString("data");
				NearOrderListData nearOrderListData = JSON.parseObject(mData,NearOrderListData.class);
				if (nearOrderListData == null) {
					return;
				}
				
				List<NearOrderData> orders = nearOrderListData.getNotifyList();
				// Replace mode clears notLoadNext and the stored orders. In append mode a short
				// page ends paging: 10 rows plus a page of 3 gives 13 rows and notLoadNext set to
				// true.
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
				
				// The adapter is emptied and refilled from all of orderList, keeping the two lists
				// the same.
				adapter.clear();
				adapter.addAll(orderList);//列表数据重载
            	adapter.notifyDataSetChanged();
            	// Ends the refresh indicator after the rows are updated.
            	orderListView.onRefreshComplete();
			}

			@Override
			public void failed(int code, String message) {
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if (isPullUp) {
					pagenum--;
				}
				orderListView.onRefreshComplete();
				// Shows the server's message briefly and leaves the current rows untouched.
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
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		// A "success" status triggers a reload using whatever pagenum and isPullUp currently hold;
		// other statuses and failures change nothing.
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
    	RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
		// Same flow as confirmOrder, but it calls cancelOrder on the API and reloads only on a
		// "success" status.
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
        // show() runs first, then the window content becomes a_dialog_view, and its message and
        // buttons are found in that window.
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,a_dialog_view.xml文件中定义view内容
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);
        
        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        // The id rides on the button tag and is turned back into text with String.valueOf, so a
        // null id would be sent as "null".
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
                // The cancel button closes the dialog without calling the API.
                dlg.cancel();
                dlg.dismiss();
            }
        });

    }
    
    //提示框展示
    private void showCancelDialog(String msg,String orderId) {
        // Same layout and wiring as showAgreeDialog, except its confirm button passes the tagged
        // id to cancelOrder.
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
