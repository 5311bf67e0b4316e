/*
 * Shows a read-only list of rooms for an intention that is waiting to be confirmed. The intention
 * id comes from the intent extras and is sent with the same order request the new-guest screen
 * uses. On success the reply fills the room count label and the room list. The list view's height
 * is then set to fit all its rows. Failures are ignored, and the only action is going back.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velnerel.R;
import com.velnerel.adapter.NearTBCRoomListAdapter;
import com.velnerel.bean.NearOrderinfo;
import com.velnerel.bean.NearRoomInfo;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ViewUtil;
import com.velnerel.view.NormalTopBar;

import java.util.List;

/**
 * @desc 待确认
 */
public class NearTBCGuestActivity extends BaseActivity implements View.OnClickListener{
    /** 基本控件 */
    private NormalTopBar titleBar;
    private TextView roomTv;
    private RelativeLayout hasRoomBtn;
    private ListView tbcRoomListView;
    private NearTBCRoomListAdapter adapter;

    /**
     * Stays null when the intent has no extras; it is passed unchanged to the request.
     */
    private String intentionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_tbc_guest_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentionId = bundle.getString("intentionId");
        }

        initView();
        getNearTbcGuestInfo(intentionId);
    }

    /**
     * @desc 初始化控件
     */
    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.near_tbc_guest_top_bar);
        titleBar.setTitle("待确认");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);

        roomTv = (TextView) findViewById(R.id.num_room);
        tbcRoomListView = (ListView) findViewById(R.id.has_room_give_list);
        // Only the context is passed, since there is no selection callback on this screen.
        adapter = new NearTBCRoomListAdapter(this);
    }

    /**
     * @desc 待确认信息
     */
    private void getNearTbcGuestInfo(String intentionId) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getNearOrderInfo(intentionId, new ApiCallBack() {
            @Override
            public void completed(String data) {
                // The reply's "data" field is itself a JSON string, so it is parsed twice to get
                // the order.
                String mData = JSON.parseObject(data).getString("data");
                NearOrderinfo nearOrderinfo = JSON.parseObject(mData, NearOrderinfo.class);
                if (nearOrderinfo != null) {
                    roomTv.setText(String.valueOf(nearOrderinfo.getRoomCount()));
                    List<NearRoomInfo> roomList = nearOrderinfo.getRoomList();
                    // When the room list is null or empty, no adapter is attached and the list
                    // stays blank.
                    if (roomList != null && roomList.size() > 0) {
                        adapter.addAll(roomList);
                        tbcRoomListView.setAdapter(adapter);
                        // This runs after the adapter is set, because the height is worked out
                        // from the list's items. The value 45 is passed through unchanged to
                        // ViewUtil.
                        ViewUtil.setListViewHeightBasedOnChildrenMore(NearTBCGuestActivity.this, tbcRoomListView, 45);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failed(int errorCode, String message) {
            }
        });
    }

    /**
     * @desc 点击事件
     */
    @Override
    public void onClick(View v) {
        // The top bar uses this activity as its back listener, so a tap on the back button closes
        // the screen.
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }

}
