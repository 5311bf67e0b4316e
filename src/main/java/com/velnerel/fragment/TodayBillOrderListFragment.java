/*
 * Fetches a bill list once, when the host activity is created, and shows it in a ListView with no
 * paging. An empty-state view appears when the reply has no bills. Tapping a bill opens
 * BillDescActivity and passes that bill's direct-pay id as a string under "bill". Each reply
 * replaces the shown list completely. The views come from the host activity's fragment at index 0,
 * so that fragment's view must exist before onActivityCreated runs.
 */
package com.velnerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.velnerel.R;
import com.velnerel.activity.BillDescActivity;
import com.velnerel.activity.TodayOrderListFragmentActivity;
import com.velnerel.adapter.BillListAdapter;
import com.velnerel.bean.Billdata;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

public class TodayBillOrderListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView billListView;
    private BillListAdapter adapter;
    private Activity mActivity;
    /**
     * Bills from the last reply. The adapter is refilled from this list.
     */
    ArrayList<Billdata> billList;

    private int pagenum = 1;

    private int flag;

    private boolean isPullUp = false;
    private boolean notLoadNext = false;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.today_bill_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TodayOrderListFragmentActivity activity = (TodayOrderListFragmentActivity)getActivity();
        // The list and empty view are looked up in the view of the host's fragment at index 0, not
        // through this fragment's own view argument.
        View fragmentView = activity.fragments.get(0).getView();
        adapter = new BillListAdapter(mActivity);
        billListView = (ListView)fragmentView.findViewById(R.id.today_bill_list_view);
        billListView.setOnItemClickListener(this);
        billListView.setAdapter(adapter);
        billList = new ArrayList<Billdata>();

        noDataView = (RelativeLayout)fragmentView.findViewById(R.id.today_bill_no_data_view);
        // Hidden until the first reply decides whether any bills exist.
        noDataView.setVisibility(View.GONE);

        initDisplay();
    }

    /**
     * 初始化参数
     */
    private void initDisplay() {
        // Sends the single request; nothing here reloads it later.
        getTodayBillList();
    }


    private void getTodayBillList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.getTodayBillList( new ApiCallBack() {
            @Override
            public void completed(String result) {
                // The reply's "data" field holds the bill array as JSON text. bills may be null,
                // and the checks below allow for that.
                String mData = JSON.parseObject(result).getString("data");
                List<Billdata> bills = JSON.parseArray(mData, Billdata.class);

                // A null or empty result shows the empty-state view; any bills hide it.
                if(bills == null || bills.size() == 0){
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);

                }
                // Cleared before refilling, so an empty reply also removes earlier rows.
                billList.clear();
                if (bills != null && bills.size() > 0) {
                    billList.addAll(bills);
                }
                // The adapter is rebuilt from billList so its rows match the stored list.
                adapter.clear();
                adapter.addAll(billList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reacts only to taps on the bill list, and reads the row through the adapter, so a null
        // item starts nothing.
        if (parent == billListView) {
            if (parent.getItemAtPosition(position) != null) {
                Billdata bill = (Billdata)parent.getItemAtPosition(position);
                String billId = String.valueOf(bill.getDirectPayId());
                Intent jumpIntent = new Intent(mActivity, BillDescActivity.class);
                Bundle bundle = new Bundle();
                // The id is put in as a Serializable String, so the receiving activity must read
                // it back under the key "bill".
                bundle.putSerializable("bill", billId);
                jumpIntent.putExtras(bundle);
                mActivity.startActivity(jumpIntent);
            }

        }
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

}
