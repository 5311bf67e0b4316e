/*
 * Fetches the full room list once, when the host activity is created, and shows it in a plain
 * ListView with no paging. An empty-state view is shown whenever the reply holds no rooms. Tapping
 * a room opens CheckInManagerActivity and passes that room as a Parcelable under "room". Each
 * reply replaces the list completely.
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
import com.velnerel.activity.CheckInManagerActivity;
import com.velnerel.activity.RoomTrendsFragmentActivity;
import com.velnerel.adapter.RoomInAdapter;
import com.velnerel.bean.RoomBean;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.ArrayList;
import java.util.List;

public class RoomInFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView roomListView;
    private RoomInAdapter adapter;
    private Activity mActivity;
    /**
     * Rooms from the last successful reply, used to refill the adapter.
     */
    ArrayList<RoomBean> roomList;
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
        return inflater.inflate(R.layout.room_in_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RoomTrendsFragmentActivity activity = (RoomTrendsFragmentActivity)getActivity();
        // Views are looked up in the view of the host activity's fragment at index 0, which must
        // already be inflated.
        View fragmentView = activity.fragments.get(0).getView();
        adapter = new RoomInAdapter(mActivity);
        roomListView = (ListView)fragmentView.findViewById(R.id.room_list_view);
        roomListView.setOnItemClickListener(this);
        roomListView.setAdapter(adapter);
        roomList = new ArrayList<RoomBean>();

        noDataView = (RelativeLayout)fragmentView.findViewById(R.id.room_no_data_view);
        // Kept hidden until the first reply decides whether there is data.
        noDataView.setVisibility(View.GONE);

        getRoomList();
    }


    private void getRoomList() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(mActivity);
        requestDataApi.getRoom(new ApiCallBack() {
            @Override
            public void completed(String result) {
                String mData = JSON.parseObject(result).getString("data");
                List<RoomBean> rooms = JSON.parseArray(mData, RoomBean.class);

                // A null or empty "data" array shows the empty-state view; any rooms hide it.
                if(rooms == null || rooms.size() == 0){
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);

                }
                // The old rooms are cleared even when the reply is empty, so stale rows disappear.
                roomList.clear();
                if (rooms != null && rooms.size() > 0) {
                    roomList.addAll(rooms);
                }
                adapter.clear();
                adapter.addAll(roomList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reacts only to taps on the room list. It reads the row through the adapter, so a null
        // item starts nothing.
        if (parent == roomListView) {
            if (parent.getItemAtPosition(position) != null) {
                RoomBean room = (RoomBean)parent.getItemAtPosition(position);

                Intent jumpIntent = new Intent(mActivity, CheckInManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("room", room);
                jumpIntent.putExtras(bundle);
                mActivity.startActivity(jumpIntent);
            }

        }
    }
}
