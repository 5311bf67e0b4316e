/*
 * Lists booking orders with pull-down refresh and load-more paging, and lets the user open, accept
 * or refuse an order. Paging works through getBookList, which reads the shared pagenum, isPullUp
 * and notLoadNext to replace or extend bookList and then refills the adapter from it. The adapter
 * reports accept and refuse taps by row position through the OrderCallBack methods; each opens a
 * confirm dialog whose OK button sends confirmOrder or cancelOrder. A "success" status from either
 * request resets to page 1 and reloads, so the list shows the order's new state.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.TodayOrderListAdapter;
import com.velnerel.bean.OrderData;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 预订订单列表
 *
 */
public class BookingOrderActivity extends BaseActivity implements OnClickListener,TodayOrderListAdapter.OrderCallBack {
    /**
     * 标题工具栏
     */
    private NormalTopBar titleBar;
    /**
     * 预订列表视图
     */
    private PullToRefreshListView bookListView;
    /**
     * 页数
     */
    private int pagenum = 1;

    /**
     * Every order loaded so far across pages, indexed the same way the adapter positions its rows;
     * cancel, agree and item clicks all read orders from here.
     */
    ArrayList<OrderData> bookList;
    /**
     * 预订列表适配器
     */
    private TodayOrderListAdapter adapter;
    /**
     * 是否上拉加载
     */
    private boolean isPullUp = false;
    /**
     * 是否不加载下一页
     */
    private boolean notLoadNext = false;

    private RelativeLayout noDataView;

 // 在每个要统计页面的activity粘贴，命名规范：类名+Activity
    private String activityName = "BookingOrderActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_order_activity);

        initView();

        bookListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh restarts at page 1 and clears isPullUp so the response replaces
                // bookList.
                pagenum = 1;
                isPullUp = false;

                getBookList();
            }
        });

        bookListView.setOnLastItemVisibleListener(lastItemVisibleListener);
        bookListView.getRefreshableView().setOnItemClickListener(itemClickListener);

        getBookList();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.book_list_top_bar);
        titleBar.setTitle("预订订单");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);

        noDataView = (RelativeLayout) findViewById(R.id.book_list_no_data_view);
        noDataView.setVisibility(View.GONE);

        bookListView = (PullToRefreshListView) findViewById(R.id.book_list_view);
        // The second argument registers this activity as the adapter's OrderCallBack, routing row
        // button taps to cancel and agree.
        adapter = new TodayOrderListAdapter(this,this);
        bookListView.getRefreshableView().setAdapter(adapter);
        bookList = new ArrayList<OrderData>();
    }

    /**
     * Fetches page pagenum and merges it. Example: 10 orders are shown, a pull-up fetches page 2
     * with 3 orders, giving 13 rows, and since 3 is under 10, notLoadNext stops any page 3
     * request.
     */
    private void getBookList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);

        requestDataApi.getBookList(pagenum, new ApiCallBack() {
            @Override
            public void completed(String result) {
            	String mData = JSON.parseObject(result).getString("data");
                List<OrderData> books = JSON.parseArray(mData,OrderData.class);

                // The empty view is shown only when a refresh finds no orders; an empty load-more
                // keeps existing rows visible.
                if ((books == null || books.size() == 0) && !isPullUp) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }

                // A refresh resets notLoadNext; a load-more page shorter than 10 rows marks the
                // last page, while a null load-more result leaves the flag unchanged.
                if (!isPullUp) {
                    // 下拉刷新
                    notLoadNext = false;
                    bookList.clear();
                    adapter.clear();
                } else if (books != null && books.size() < 10) {
                    notLoadNext = true;
                }

                if (books != null && books.size() > 0) {
                    bookList.addAll(books);
                }

                // Clearing before addAll keeps the adapter an exact copy of bookList.
                adapter.clear();
                adapter.addAll(bookList);
                adapter.notifyDataSetChanged();

                bookListView.onRefreshComplete();
            }

            @Override
            public void failed(int code, String message) {
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                if (isPullUp) {
                    pagenum--;
                }
                bookListView.onRefreshComplete();
                Toast.makeText(BookingOrderActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }
    
    @Override
    public void cancel(int position) {
        String orderId = bookList.get(position).getOrderId();
        String msg = "是否拒绝订单";
        showCancelDialog(msg, orderId);
    }

    @Override
    public void agree(int position) {
        String orderId = bookList.get(position).getOrderId();
        String msg = "是否接受订单";
        showAgreeDialog(msg, orderId);
    }
    
    /**
     * 确认订单
     */
    private void confirmOrder(String orderID) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.confirmOrder(orderID, new ApiCallBack() {
            @Override
            public void completed(String result) {
                String status = JSON.parseObject(result).getString("status");
                // Only a "success" status triggers the reload, and the reload always restarts at
                // page 1, dropping any later pages already shown.
                if ("success".equals(status)) {
                    pagenum = 1;
                    isPullUp = false;
                    getBookList();
                }
            }

            @Override
            public void failed(int code, String message) {

            }
        });

    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderID) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.cancelOrder(orderID, new ApiCallBack() {
            @Override
            public void completed(String result) {
                String status = JSON.parseObject(result).getString("status");
                // Same reload rule as confirmOrder: a "success" status restarts the list at page
                // 1.
                if ("success".equals(status)) {
                    pagenum = 1;
                    isPullUp = false;
                    getBookList();
                }
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }
    
    /**
     * Builds the accept dialog on the shared a_dialog_view layout. show() comes before
     * getWindow().setContentView so the custom layout is installed on a created window. The order
     * id rides on the OK button's tag and is read back as a string with getTag() + "".
     */
    private void showAgreeDialog(String msg, final String orderId) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);

        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        ok.setTag(orderId);
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                confirmOrder(v.getTag() + "");

                dlg.dismiss();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });
    }
    
    /**
     * Same dialog as showAgreeDialog; the only difference is that OK sends cancelOrder for the
     * tagged order id.
     */
    private void showCancelDialog(String msg, final String orderId) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);

        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        ok.setTag(orderId);
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                cancelOrder(v.getTag() + "");

                dlg.dismiss();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });
    }


    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Item click positions count one row ahead of bookList, so position - 1 maps the
            // tapped row back to its order, unlike cancel and agree, which receive bookList
            // indexes directly.
            String orderId = bookList.get(position - 1).getOrderId();
            Intent jumpIntent = new Intent(BookingOrderActivity.this, OrderInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            // The full order object is passed alongside its id so OrderInfoActivity can show it
            // without refetching; this relies on OrderData being Serializable.
            bundle.putSerializable("order", bookList.get(position - 1));
            jumpIntent.putExtras(bundle);
            BookingOrderActivity.this.startActivity(jumpIntent);
        }
    };

    private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // No further page is fetched after the last page is marked, nor while fewer than 10
            // orders exist, since that list already fits on one page.
            if (!notLoadNext) {
                if (bookList.size() >= 10) {
                    isPullUp = true;
                    pagenum++;
                    getBookList();
                }
            }
        }
    };
    
    /**
	 * umeng自定义统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket each visible period under
		// activityName.
		MobclickAgent.onPageStart(activityName); // 手动统计页面("页面名称")
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName); // 手动统计页面("页面名称")
	}

}
