/*
 * Shows orders in the PAY_SUCCESS state in a pull-to-refresh list that is loaded one page at a
 * time through RequestDataApi. A pull-down reloads page 1 and replaces the list. Reaching the last
 * row fetches the next page and appends it. The fields pagenum, isPullUp and notLoadNext are
 * shared by the listeners and the reply callback, and they decide which of these happens. Tapping
 * a row opens OrderInfoActivity for that order. The adapter's accept and decline callbacks ask for
 * confirmation in a dialog, send the request, and on success reload page 1. All wiring happens in
 * onActivityCreated, after the host's fragment views exist.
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

public class PayedOrderListFragment extends Fragment implements TodayOrderListAdapter.OrderCallBack {

    private PullToRefreshListView orderListView;
    private TodayOrderListAdapter adapter;
    private TextView mMsgTv;
    private Activity mActivity;
    private String mMsgName;
    /**
     * Orders loaded so far, across all pages. The adapter is refilled from this list after each
     * reply, and the click and accept/decline handlers index into it.
     */
    private List<OrderData> orderList;
    /**
     * Page number sent with the next request, with 1 as the first page. A load-more raises it; a
     * refresh or a successful accept/decline sets it back to 1.
     */
    private int pagenum = 1;
    /**
     * Status filter sent with every page request.
     */
    private String orderStatus = "PAY_SUCCESS";
    /**
     * True while the running request is a load-more, so its reply is appended to orderList instead
     * of replacing it.
     */
    private boolean isPullUp = false;
    private int flag;

    /**
     * Set when a load-more returns fewer than 10 orders, which marks the last page. Only a
     * replacing load clears it.
     */
    private boolean notLoadNext = false;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OrderListFragmentActivity activity = (OrderListFragmentActivity)getActivity();
        // The list is found in the view of the host activity's fragment at index 1. That
        // fragment's view must already be inflated and must contain payed_order_list_view.
        View fragmentView = activity.fragments.get(1).getView();
        adapter = new TodayOrderListAdapter(mActivity, this);
        orderListView = (PullToRefreshListView)fragmentView.findViewById(R.id.payed_order_list_view);
        orderListView.getRefreshableView().setAdapter(adapter);
        // Created before initDisplay sends the first request, because the reply callback writes
        // into it.
        orderList = new ArrayList<OrderData>();

        orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
        orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
        initDisplay();
    }

    /**
     * 初始化参数
     */
    private void initDisplay() {

        // A pull-down starts again from page 1 in replace mode, which also clears notLoadNext when
        // the reply arrives.
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                isPullUp = false;
                getOrderList(orderStatus);
            }
        });

        // First load: pagenum is 1 and isPullUp is false, so the reply fills an empty list.
        getOrderList(orderStatus);
    }

    /**
     * Requests page pagenum for orderStatus. The reply replaces orderList when isPullUp is false
     * and is appended to it when isPullUp is true. A failed request leaves the list as it is, ends
     * the refresh indicator and gives a load-more's page back.
     */
    private void getOrderList(String orderFlag) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.getOrderList(pagenum, orderStatus, new ApiCallBack() {
            @Override
            public void completed(String result) {
                // The reply's "data" field holds the order array as JSON text. orders may be null,
                // and the null checks below allow for that.
                String mData = JSON.parseObject(result).getString("data");
                List<OrderData> orders = JSON.parseArray(mData, OrderData.class);

                // A replacing load drops all earlier pages and clears the last-page mark.
                if (!isPullUp) {
                    notLoadNext = false;
                    orderList.clear();
                    adapter.clear();
                } else {
                    // A short page ends paging. Example: page 2 returns 4 orders, so notLoadNext
                    // becomes true and no further load-more is sent until a refresh.
                    if(orders != null && orders.size() < 10){
                        notLoadNext = true;
                    }

                }
                if (orders != null && orders.size() > 0) {
                    orderList.addAll(orders);
                }
                // The adapter is always rebuilt from orderList, so adapter rows and orderList
                // indices stay in step.
                adapter.clear();
                adapter.addAll(orderList);
                adapter.notifyDataSetChanged();
                // Stops the pull-to-refresh indicator whichever kind of load this was.
                orderListView.onRefreshComplete();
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions are shifted by one against orderList, so position 1 maps to
            // orderList.get(0).
            String orderId = orderList.get(position - 1).getOrderId();
            Intent jumpIntent = new Intent(mActivity, OrderInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            jumpIntent.putExtras(bundle);
            mActivity.startActivity(jumpIntent);

        }
    };
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Loads more only while no short page has been seen and at least one full page of 10
            // is present. Example: if the first page returns 7 orders, the size is 7, so no page 2
            // is requested.
            if (!notLoadNext && orderList.size() >= 10) {
                isPullUp = true;
                // The page is raised before the request, and the failed callback lowers it again.
                pagenum++;
                getOrderList(orderStatus);
            }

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
        String orderId = orderList.get(position).getOrderId();
        String msg = "是否拒绝订单";
        showCancelDialog(msg, orderId);
    }

    @Override
    public void agree(int position) {
        String orderId = orderList.get(position).getOrderId();
        String msg = "是否接受订单";
        showAgreeDialog(msg, orderId);
    }


    /**
     * Sends the accept request. On a "success" status it reloads page 1 in replace mode so the
     * list shows the new state. Any other status, or a failure, leaves the list unchanged and
     * shows no message.
     */
    private void confirmOrder(String orderID) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.confirmOrder(orderID, new ApiCallBack() {
            @Override
            public void completed(String result) {
                String status = JSON.parseObject(result).getString("status");
                if ("success".equals(status)) {
                    pagenum = 1;
                    isPullUp = false;
                    getOrderList(orderStatus);
                }
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }

    /**
     * Sends the decline request and reloads page 1 on a "success" status, in the same way
     * confirmOrder does.
     */
    private void cancelOrder(String orderID) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.cancelOrder(orderID, new ApiCallBack() {
            @Override
            public void completed(String result) {
                String status = JSON.parseObject(result).getString("status");
                if ("success".equals(status)) {
                    pagenum = 1;
                    isPullUp = false;
                    getOrderList(orderStatus);
                }
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }

    private void showAgreeDialog(String msg, String orderId) {
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        // show() comes before setContentView, because AlertDialog installs its own layout when
        // first shown and would replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView)window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);

        TextView ok = (TextView)window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        // The order id travels on the button's tag and is read back in the click handler.
        ok.setTag(orderId);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent first; the dialog closes without waiting for the reply.
                confirmOrder(String.valueOf(v.getTag()));
                dlg.dismiss();

            }
        });
        TextView cancel = (TextView)window.findViewById(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });

    }

    /**
     * Same dialog layout and flow as showAgreeDialog, except that OK calls cancelOrder.
     */
    private void showCancelDialog(String msg, String orderId) {
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);

        TextView dialogMsg = (TextView)window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);

        TextView ok = (TextView)window.findViewById(R.id.agree_btn);
        ok.setText("确定");
        ok.setTag(orderId);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOrder(String.valueOf(v.getTag()));
                dlg.dismiss();

            }
        });
        TextView cancel = (TextView)window.findViewById(R.id.cancel_btn);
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
