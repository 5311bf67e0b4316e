/*
 * Shows a paged, pull-to-refresh list of orders and lets the user open, accept or refuse one.
 * Pulling down resets pagenum to 1 and replaces the list. Reaching the last row appends the next
 * page, but only while at least 10 orders are held and no short page has come back. Every load
 * goes through getOrderList, whose callback merges into orderList and refills the adapter from it.
 * Accepting or refusing first asks for confirmation in a custom dialog, then sends the request and
 * reloads page one when the reply's status is "success".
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

public class AllOrderListFragment extends Fragment implements TodayOrderListAdapter.OrderCallBack
{
    /**
     * Sent as the status filter on every list request; it stays empty because this class never
     * changes it.
     */
    private String      orderStatus   = "";
    /**
     * Page to request next. It is 1-based, is raised before a load-more and is lowered again if
     * that load fails.
     */
    private int         pagenum       = 1;
    private PullToRefreshListView orderListView;
    private TodayOrderListAdapter adapter;
    private List<OrderData> orderList;
    /**
     * True while the pending request is a load-more, so its result is appended to the list instead
     * of replacing it.
     */
    private boolean   isPullUp      = false;
    /**
     * Set once a load-more returns fewer than 10 orders, marking the last page; only a
     * replace-mode load clears it.
     */
    private boolean   notLoadNext   = false;
    private Activity  mActivity;
    private int       flag;
    private String    mMsgName;
    private TextView  mMsgTv;
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.tab_a, container, false);
    }


    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The list view is looked up in the view of the activity's first fragment, so this works
        // only while this fragment is at index 0 of OrderListFragmentActivity.fragments and its
        // view already exists.
        OrderListFragmentActivity activity = (OrderListFragmentActivity) getActivity();
        View fragmentView = activity.fragments.get(0).getView();
        adapter         = new TodayOrderListAdapter(mActivity, this);
        orderListView       = (PullToRefreshListView) fragmentView.findViewById(R.id.all_order_list_view);
        orderListView.getRefreshableView().setAdapter(adapter);
        orderList       = new ArrayList<OrderData>();
        orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
        orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
        // The adapter starts with the empty list and the refresh indicator is stopped, so the view
        // is idle before the first request.
        adapter.addAll(orderList);
        adapter.notifyDataSetChanged();
        orderListView.onRefreshComplete();

        initDisplay();
    }


    private void initDisplay()
    {

        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-down always restarts from page 1 in replace mode, whatever page a
                // load-more had reached.
                pagenum = 1;
                isPullUp = false;
                getOrderList(orderStatus);
            }
        });
        getOrderList(orderStatus);

    }


    /**
     * Requests page pagenum with the orderStatus filter. The callback chooses between replace and
     * append from isPullUp as it stands when the reply arrives.
     */
    private void getOrderList(String orderFlag)
    {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        final ApiCallBack callBack = new ApiCallBack()
        {
            @Override
            public void completed(String result)
            {
                // The reply's "data" member is parsed as a JSON array of OrderData. If that member
                // is missing, parseArray gets null and returns null, which the null checks below
                // allow for.
                String mData = JSON.parseObject(result).getString("data");
                List<OrderData> orders = JSON.parseArray(mData, OrderData.class);
                if (!isPullUp)
                {
                    // Replace mode: drop every order held and allow load-more again, since this
                    // reply is a fresh first page.
                    notLoadNext = false;
                    orderList.clear();
                    adapter.clear();
                }
                else if (orders != null && orders.size() < 10)
                {
                    // Append mode with a short page: for example, page 3 returning 4 orders means
                    // nothing follows it, so later last-row events are ignored until a pull-down.
                    notLoadNext = true;
                }
                if (orders != null && orders.size() > 0)
                {
                    orderList.addAll(orders);
                }
                // The adapter is cleared and refilled from orderList every time, so its rows match
                // orderList index for index.
                adapter.clear();
                adapter.addAll(orderList);
                adapter.notifyDataSetChanged();
                orderListView.onRefreshComplete();
            }


            @Override
            public void failed(int code, String message)
            {
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                if (isPullUp)
                {
                    pagenum--;
                }
                orderListView.onRefreshComplete();
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        };
        requestDataApi.getOrderList(pagenum, orderStatus, callBack);

    }


    @Override
    public void onStart()
    {
        super.onStart();
    }


    public void onResume()
    {
        super.onResume();

    }


    public void onPause()
    {
        super.onPause();

    }


    public void onStop()
    {
        super.onStop();
    }


    public void onDestroyView()
    {
        super.onDestroyView();

    }


    public void onDestroy()
    {
        super.onDestroy();

    }


    public void onDetach()
    {
        super.onDetach();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // In the ListView, position 0 is the header row added by PullToRefreshListView, so the
            // clicked order sits at position minus one in orderList.
            String orderId = orderList.get(position - 1).getOrderId();
            Intent jumpIntent = new Intent(mActivity, OrderInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            jumpIntent.putExtras(bundle);
            mActivity.startActivity(jumpIntent);
        }
    };

    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
    {
        @Override
        public void onLastItemVisible()
        {
            // Load-more fires only when the last page has not been reached and at least one full
            // page of 10 is held. With 7 orders after the first load, scrolling to the end does
            // nothing.
            if (!notLoadNext && orderList.size() >= 10)
            {
                isPullUp = true;
                pagenum++;
                getOrderList(orderStatus);
            }
        }
    };

    @Override
    public void cancel(int position) {

        // Unlike item clicks, the adapter callback's position indexes orderList directly, with no
        // header offset.
        String orderId = orderList.get(position).getOrderId();
        String msg = "是否拒绝订单";
        showCancelDialog(msg, orderId);

    }

    @Override
    public void agree(int position) {

        String orderId = orderList.get(position).getOrderId();
        String msg = "是否接受订单";
        showAgreeDialog(msg,orderId);

    }

    /**
     * Sends the accept request for one order. A "success" status reloads page 1 in replace mode so
     * the order's new state shows. Any other status, or a failure, leaves the list as it is and
     * shows no message.
     */
    private void confirmOrder(String orderID)
    {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        final ApiCallBack callBack = new ApiCallBack()
        {
            @Override
            public void completed(String result)
            {
                String status = JSON.parseObject(result).getString("status");
                if ("success".equals(status))
                {
                    pagenum = 1;
                    isPullUp = false;
                    getOrderList(orderStatus);
                }
            }


            @Override
            public void failed(int code, String message)
            {
            }
        };
        requestDataApi.confirmOrder(orderID,callBack);

    }

    /**
     * Follows the same flow as confirmOrder but sends the refuse request.
     */
    private void cancelOrder(String orderID)
    {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        final ApiCallBack callBack = new ApiCallBack()
        {
            @Override
            public void completed(String result)
            {
                String status = JSON.parseObject(result).getString("status");
                if ("success".equals(status))
                {
                    pagenum = 1;
                    isPullUp = false;
                    getOrderList(orderStatus);
                }
            }


            @Override
            public void failed(int code, String message)
            {
            }
        };
        requestDataApi.cancelOrder(orderID,callBack);

    }


    private void showAgreeDialog(String msg,String orderId) {
        AlertDialog    dlg             = new AlertDialog.Builder(mActivity).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite a view set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);
        TextView dialogMsg = ((TextView) window.findViewById(R.id.dialog_msg));
        dialogMsg.setText(msg);
        TextView ok = ((TextView) window.findViewById(R.id.agree_btn));
        ok.setText("确定");
        // The order id travels on the button's tag and is read back with String.valueOf, so a null
        // id would arrive as the text "null".
        ok.setTag(orderId);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder(String.valueOf(v.getTag()));
                dlg.dismiss();
            }
        });
        TextView cancel = ((TextView) window.findViewById(R.id.cancel_btn));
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
     * Uses the same layout and button wiring as showAgreeDialog, except that the confirm button
     * sends the refuse request.
     */
    private void showCancelDialog(String msg,String orderId) {
        AlertDialog    dlg             = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);
        TextView dialogMsg = ((TextView) window.findViewById(R.id.dialog_msg));
        dialogMsg.setText(msg);
        TextView ok = ((TextView) window.findViewById(R.id.agree_btn));
        ok.setText("确定");
        ok.setTag(orderId);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(String.valueOf(v.getTag())         );
                dlg.dismiss();
            }
        });
        TextView cancel = ((TextView) window.findViewById(R.id.cancel_btn));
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
