/*
 * Loads the room order list each time the fragment resumes and shows it in a ListView. When the
 * reply holds no orders, an empty-state view is shown instead. onActivityCreated only sets up the
 * views and adapter. The request is sent from onResume, which comes later in the fragment
 * lifecycle, so those views are ready when the reply arrives. Each reply replaces the whole list.
 */
package com.velnerel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velnerel.R;
import com.velnerel.activity.RoomTrendsFragmentActivity;
import com.velnerel.adapter.RoomOrderAdapter;
import com.velnerel.bean.RoomOrder;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

public class RoomOrderFragment extends Fragment {

    private ListView orderListView;
    private RoomOrderAdapter adapter;
    private TextView mMsgTv;
    private Activity mActivity;
    private RelativeLayout noDataView;
    private String mMsgName;
    private List<RoomOrder> orderList;
    private String orderStatus = "";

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
        return inflater.inflate(R.layout.room_order_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getRoomOrderList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RoomTrendsFragmentActivity activity = (RoomTrendsFragmentActivity)getActivity();
        // Views are looked up in the view of the host activity's fragment at index 1, which must
        // already be inflated.
        View fragmentView = activity.fragments.get(1).getView();
        adapter = new RoomOrderAdapter(mActivity);
        orderListView = (ListView)fragmentView.findViewById(R.id.today_order_list_view);
        orderListView.setAdapter(adapter);
        orderList = new ArrayList<RoomOrder>();

        orderListView.setOnItemClickListener(itemClickListener);

        noDataView = (RelativeLayout)fragmentView.findViewById(R.id.today_order_no_data_view);
        // Kept hidden until a reply shows whether there are orders.
        noDataView.setVisibility(View.GONE);
    }

    private void getRoomOrderList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.getRoomOrderList(new ApiCallBack() {
            @Override
            public void completed(String result) {
                String mData = JSON.parseObject(result).getString("data");
                List<RoomOrder> orders = JSON.parseArray(mData, RoomOrder.class);
                // A null or empty "data" array shows the empty-state view; otherwise it is hidden.
                if (orders == null || orders.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                // Cleared before refilling, so an empty reply also removes earlier rows.
                orderList.clear();
                if (orders != null && orders.size() > 0) {
                    orderList.addAll(orders);
                }
                // The adapter is rebuilt from orderList so both hold the same rows.
                adapter.clear();
                adapter.addAll(orderList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
}
