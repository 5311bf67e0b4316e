/*
 * Shows a new visitor's room order and lets the user pick rooms and submit them. onCreate reads
 * the intention id from the intent and asks the server for the order. The reply fills the room
 * count label and the room list. The list adapter reports each selection change through
 * setMapBack, which stores it in hasMap. Tapping the submit button runs setHasRoom, which joins
 * the selected room ids and sends them with the intention id. On a "success" status the screen
 * closes; on any other status it shows the server message.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.R;
import com.velnerel.adapter.NearHasRoomListAdapter;
import com.velnerel.bean.NearOrderinfo;
import com.velnerel.bean.NearRoomInfo;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc 新访客
 */
public class NearNewGuestActivity extends BaseActivity implements View.OnClickListener, NearHasRoomListAdapter.MapCallBack {
    /** 基本控件 */
    private NormalTopBar titleBar;
    private TextView roomTv;
    private RelativeLayout hasRoomBtn;
    private ListView roomListView;
    private NearHasRoomListAdapter adapter;

    /**
     * The latest room selection from the adapter, keyed by an Integer and holding room id strings;
     * setHasRoom joins only its values.
     */
    private Map<Integer, String> hasMap;

    /**
     * Stays null when the intent has no extras; used both as a string and as a number.
     */
    private String intentionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_new_guest_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentionId = bundle.getString("intentionId");
        }

        // Created before the request and before the adapter exists, so setMapBack always finds a
        // map to fill.
        hasMap = new HashMap<>();

        initView();
        getNearNewGuestInfo(intentionId);
    }

    /**
     * @desc 初始化控件
     */
    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.new_guest_top_bar);
        titleBar.setTitle("新游客");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);

        roomTv = (TextView) findViewById(R.id.num_room);
        hasRoomBtn = (RelativeLayout) findViewById(R.id.has_room_rel_btn);
        hasRoomBtn.setOnClickListener(this);

        roomListView = (ListView) findViewById(R.id.has_room_list_view);
        // The activity is passed twice: once as context and once as the MapCallBack that receives
        // selections. The adapter is attached to the list only after rooms arrive.
        adapter = new NearHasRoomListAdapter(this, this);
    }

    /**
     * @desc 获取新游客信息
     */
    private void getNearNewGuestInfo(String intentionId) {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getNearOrderInfo(intentionId, new ApiCallBack() {
            @Override
            public void completed(String data) {
                // The reply's "data" field is read as a string and then parsed a second time into
                // NearOrderinfo.
                String mData = JSON.parseObject(data).getString("data");
                NearOrderinfo nearOrderinfo = JSON.parseObject(mData, NearOrderinfo.class);
                if (nearOrderinfo != null) {
                    // The room count is shown even when the room list turns out to be null or
                    // empty.
                    roomTv.setText(String.valueOf(nearOrderinfo.getRoomCount()));
                    List<NearRoomInfo> roomList = nearOrderinfo.getRoomList();
                    // With no rooms, the list view gets no adapter and stays empty.
                    if (roomList != null && roomList.size() > 0) {
                        adapter.addAll(roomList);
                        roomListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failed(int errorCode, String message) {
                // Network errors only show the server's message; the screen stays open.
                Toast.makeText(NearNewGuestActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @desc 开始抢客
     */
    private void setHasRoom() {
        Iterator<Integer> roomIterator = hasMap.keySet().iterator();
        // Ids are joined with a comma after each one, in HashMap key order. For example, {0:"12",
        // 3:"15"} gives "12,15,", and an empty selection gives "".
        String roomIds = "";
        while (roomIterator.hasNext()) {
            int position = roomIterator.next();
            String roomId = hasMap.get(position);
            roomIds += roomId + ",";
        }
        // An empty string means no room was picked, so the request is skipped and a hint is shown.
        if (roomIds != null && !"".equals(roomIds)) {
            RequestDataApi requestDataApi = new RequestDataApiImpl(this);
            // The intention id is parsed to int here, while the fetch request passed it as a
            // string.
            requestDataApi.hasRoom(Integer.parseInt(intentionId), roomIds, new ApiCallBack() {
                @Override
                public void completed(String responseString) {
                    JSONObject response = JSON.parseObject(responseString.toString());
                    String status = response.getString("status"); // 获取请求状态
                    String message = response.getString("message");// 获取提示信息
                    // Only the exact status "success" closes the screen; any other status shows
                    // the server message.
                    if (!"success".equals(status)) {
                        Toast.makeText(NearNewGuestActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NearNewGuestActivity.this, "开始抢客", Toast.LENGTH_LONG).show();
                        NearNewGuestActivity.this.finish();
                    }
                }

                @Override
                public void failed(int errorCode, String message) {
                }
            });
        } else {
            Toast.makeText(this, "请选择合适的房间", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @desc 点击事件
     */
    @Override
    public void onClick(View v) {
        // The top bar uses this activity as its back listener, so a back tap comes through here
        // and closes the screen.
        if (v.getId() == R.id.bt_back) {
            finish();
        }

        // The submit button is matched by reference, not by id.
        if (v == hasRoomBtn) {
            setHasRoom();
        }
    }

    /**
     * @desc 获取选择的房间ID
     */
    @Override
    public void setMapBack(Map<Integer, String> mMap) {
        // The map is cleared and refilled rather than merged, so it always mirrors the adapter's
        // last reported selection.
        hasMap.clear();
        hasMap.putAll(mMap);
    }
}
