/*
 * Shows a paged payout list. It loads the first page on creation, reloads from page one on
 * pull-down, and fetches the next page when the last row comes into view. Both paths go through
 * getBillStatList, whose callback reads isPullUp to decide whether to replace or extend
 * billStatList, then rebuilds the adapter from that list. The listeners and the callback share
 * pagenum, isPullUp and notLoadNext, so a load-more must set isPullUp before its request and a
 * refresh must clear it before its request.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.BillStatListAdapter;
import com.velnerel.bean.BillStatData;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

public class BillStatisticsActivity extends BaseActivity implements OnClickListener {
	/**
     * 标题工具栏
     */
    private NormalTopBar titleBar;
    /**
     * 打款列表视图
     */
    private PullToRefreshListView billStatListView;
    /**
     * 页数
     */
    private int pagenum = 1;

    /**
     * Holds every row loaded so far across pages; the adapter is refilled from this list after
     * each response, so this list decides what is shown.
     */
    ArrayList<BillStatData> billStatList;
    /**
     * 打款列表适配器
     */
    private BillStatListAdapter adapter;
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
    private String activityName = "BillStatisticsActivity";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_statistics_activity);
		initView();
		billStatListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always restarts at page 1 and clears isPullUp, so the callback
                // replaces the list instead of appending to it.
                pagenum = 1;
                isPullUp = false;

                getBillStatList();
            }
        });

        billStatListView.setOnLastItemVisibleListener(lastItemVisibleListener);
        billStatListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		getBillStatList();
	}
	
	/**
     * 初始化视图
     */
    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.bill_stat_top_bar);
        titleBar.setTitle("打款记录");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);

        noDataView = (RelativeLayout) findViewById(R.id.bill_stat_no_data_view);
        noDataView.setVisibility(View.GONE);

        billStatListView = (PullToRefreshListView) findViewById(R.id.bill_stat_list_view);
        adapter = new BillStatListAdapter(this);
        billStatListView.getRefreshableView().setAdapter(adapter);
        billStatList = new ArrayList<BillStatData>();
    }

    /**
     * Requests page pagenum and merges the result. Example: 10 rows are shown, a pull-up asks for
     * page 2 and gets 4 rows; they are appended to give 14, and because 4 is under 10, notLoadNext
     * turns true and no page 3 is asked for.
     */
    private void getBillStatList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);

        requestDataApi.getBillStatList(pagenum, new ApiCallBack() {
            @Override
            public void completed(String result) {
            	// The rows arrive as a JSON array under the "data" key of the response; bills may
            	// come back null, and every check below allows for that.
            	String mData = JSON.parseObject(result).getString("data");
                List<BillStatData> bills = JSON.parseArray(mData,BillStatData.class);

                // The empty view appears only when a refresh returns nothing; an empty load-more
                // keeps the rows already on screen.
                if ((bills == null || bills.size() == 0) && !isPullUp) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }

                // A refresh resets notLoadNext so paging can resume, while a load-more page
                // shorter than 10 rows marks the end; a null load-more result leaves the flag
                // unchanged.
                if (!isPullUp) {
                    // 下拉刷新
                    notLoadNext = false;
                    billStatList.clear();
                    adapter.clear();
                } else if (bills != null&& bills.size() < 10) {
                    notLoadNext = true;
                }

                if (bills != null && bills.size() > 0) {
                    billStatList.addAll(bills);
                }

                // Clearing before addAll keeps the adapter an exact copy of billStatList instead
                // of piling up earlier pages twice.
                adapter.clear();
                adapter.addAll(billStatList);
                adapter.notifyDataSetChanged();

                // Stops the pull-to-refresh indicator after both refreshes and load-mores.
                billStatListView.onRefreshComplete();
            }

            @Override
            public void failed(int code, String message) {
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                if (isPullUp) {
                    pagenum--;
                }
                billStatListView.onRefreshComplete();
                Toast.makeText(BillStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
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

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
        	// No further page is requested once the end is marked, nor while fewer than 10 rows
        	// exist, since such a list is already a complete single page.
        	if (!notLoadNext) {
                if (billStatList.size() >= 10) {
                    isPullUp = true;
                    pagenum++;
                    getBillStatList();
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
		// onPageStart here and onPageEnd in onPause bracket each visible period under the same
		// activityName.
		MobclickAgent.onPageStart(activityName); // 手动统计页面("页面名称")
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName); // 手动统计页面("页面名称")
	}

}
