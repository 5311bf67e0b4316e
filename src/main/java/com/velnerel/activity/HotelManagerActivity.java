/*
 * Lists the hotel's room types in an expandable list, one group per room name, each with a single
 * weekend-special child row. Each onResume calls getRoom, which refills the room lists from the
 * server, stores a per-room weekday price string in the session, then calls getPriceCalendar to
 * rebuild the comma-joined dates string. The holiday-price button passes the room list and that
 * dates string to HolidayPriceActivity after a one-second timer. A child row opens
 * WeekdayPriceActivity for the tapped room.
 */
package com.velnerel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.HotelManagerListAdapter;
import com.velnerel.bean.BasePriceBean;
import com.velnerel.bean.RoomBean;
import com.velnerel.bean.RoomPriceCalendarBean;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.SystemUtils;
import com.velnerel.util.UIUtils;
import com.velnerel.view.NormalTopBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HotelManagerActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView mListView;

    /**
     * Public and static, so other classes can read it; onCreate replaces it with a new empty list
     * each time the activity is created.
     */
    public static List<RoomBean> mRoomBeans;

    public static List<String> mRoomNames;

    private List<String> mChild;

    /**
     * One inner list per room, each holding the single label shown under that room.
     */
    private List<List<String>> mChildDatas;

    private HotelManagerListAdapter mHotelManagerListAdapter;

    /**
     * Comma-joined calendar dates, rebuilt by getPriceCalendar and empty until its first
     * successful response.
     */
    private String dates = "";

    private List<RoomPriceCalendarBean> mRoomPriceCalendarBeans;
    private ProgressDialog progress;
    private String activityName = "HotelManagerActivity";
    private NormalTopBar mNormalTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel);
        mRoomBeans = new ArrayList<RoomBean>();
        mRoomNames = new ArrayList<String>();

        mChild = new ArrayList<String>();
        mChildDatas = new ArrayList<List<String>>();
        mRoomPriceCalendarBeans = new ArrayList<RoomPriceCalendarBean>();
        initView();

    }

    private void initView() {

        mNormalTopBar = (NormalTopBar) findViewById(R.id.hotel_title_bar);
        mNormalTopBar.setBackTextVisibility(false);
        mNormalTopBar.setBtSettingVisibility(false);
        mNormalTopBar.setTitle(R.string.hotel_title);
        mNormalTopBar.setOnBackListener(this);

        mListView = (ExpandableListView) findViewById(R.id.elv_room_list);

        // The adapter receives these list objects; getRoom refills them in place and then calls
        // notifyDataSetChanged.
        mHotelManagerListAdapter = new HotelManagerListAdapter(UIUtils.getContext(), mRoomNames, mChildDatas);

        // Passing null removes the default expand arrow from group rows.
        mListView.setGroupIndicator(null);

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Whenever the just-expanded group reports as expanded, every other group is
                // collapsed, so only one room is open at a time.
                for (int i = 0; i < mHotelManagerListAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        if (mListView.isGroupExpanded(groupPosition)) {
                            mListView.collapseGroup(i);
                        }
                    }
                }
            }
        });

        mListView.setAdapter(mHotelManagerListAdapter);

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Bundle bundle = new Bundle();
                // The group position is used directly as an index into mRoomBeans to find the
                // tapped room.
                RoomBean roomBean = mRoomBeans.get(groupPosition);
                bundle.putParcelable("baseprice", roomBean.basePrice);
                bundle.putInt("roomid", roomBean.roomId);
                // Only the first child, the weekend-special row, opens a screen; other positions
                // do nothing.
                if (childPosition == 0) {
                    jumpTo(WeekdayPriceActivity.class, bundle);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pull_photo:
                MobclickAgent.onEvent(this, "messageCenterClick");
                jumpTo(PostPhotoActivity.class);
                break;
            case R.id.tv_holiday_price:
                // The loading dialog stays up until onPause cancels it, which happens when the
                // next screen opens.
                progress = SystemUtils.createLoadingDialog(this, "");
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The cast works because onCreate creates mRoomBeans as an ArrayList,
                        // which is Serializable.
                        bundle.putSerializable("roomBeans", (java.io.Serializable) mRoomBeans);
                        bundle.putString("dates", dates);
                        jumpTo(HolidayPriceActivity.class, bundle);
                        // The one-shot timer is cancelled so its thread ends after this task.
                        timer.cancel();
                    }
                };
                // The jump runs on the timer's thread one second after the tap, using the values
                // mRoomBeans and dates hold at that moment.
                timer.schedule(task, 1000);
                MobclickAgent.onEvent(this, "messageCenterClick");
                break;
            case R.id.bt_back:
                MobclickAgent.onEvent(this, "messageCenterClick");
                finish();
                break;

        }
    }

    private void getRoom() {
        RequestDataApi request = new RequestDataApiImpl(this);
        request.getRoom(
                new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        // An empty response skips the whole update, including the session save and
                        // the calendar request.
                        if (!"".equals(result)) {
                            String mData = JSON.parseObject(result).getString("data");
                            List<RoomBean> tempList = JSON.parseArray(mData, RoomBean.class);
                            if (tempList != null && tempList.size() > 0) {
                                // The lists are cleared only when the new list has entries, so an
                                // empty or missing array keeps the rows already shown.
                                mRoomBeans.clear();
                                mRoomNames.clear();
                                mChildDatas.clear();
                                mRoomBeans.addAll(tempList);
                                // Each room gets a fresh child list with the single
                                // weekend-special label; names go through addInfo, so a repeated
                                // name adds no second group entry.
                                for (int i = 0; i < mRoomBeans.size(); i++) {
                                    addInfo(mRoomBeans.get(i).getName());
                                    mChild = new ArrayList<String>();
                                    mChildDatas.add(mChild);
                                    mChild.add("周末特价");
                                }
                            }

                            String basePriceStr = "";
                            for (int i = 0; tempList != null && i < tempList.size(); i++) {
                                RoomBean room = tempList.get(i);
                                BasePriceBean basePrice = room.getBasePrice();
                                String roomId = String.valueOf(room.getRoomId());
                                // Builds "roomId=Sunday,...,Saturday;" per room; room 12 with
                                // prices 100 through 160 appends
                                // "12=100,110,120,130,140,150,160;".
                                basePriceStr = basePriceStr + roomId + "=" +
                                        basePrice.getSUNDAY() + "," + basePrice.getMONDAY() + "," + basePrice.getTUESDAY() +
                                        "," + basePrice.getWEDNESDAY() + "," + basePrice.getTHURSDAY() + "," + basePrice.getFRIDAY() +
                                        "," + basePrice.getSATURDAY() + ";";
                            }
                            // Saved even when empty, so a response with no rooms stores an empty
                            // string.
                            session.saveBasePrice(basePriceStr);
                            // Called only after the room data is handled, so the calendar request
                            // always follows a non-empty rooms response.
                            getPriceCalendar();
                            mHotelManagerListAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });

    }

    private void getPriceCalendar() {
        RequestDataApi request = new RequestDataApiImpl(this);
        request.getPriceCalendar(
                new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        if (!"".equals(result)) {
                            String mData = JSON.parseObject(result).getString("data");
                            List<RoomPriceCalendarBean> tempList = JSON.parseArray(mData, RoomPriceCalendarBean.class);
                            // Cleared before the entries are checked, so an empty calendar empties
                            // this list but leaves dates as it was.
                            mRoomPriceCalendarBeans.clear();
                            if (tempList != null && tempList.size() > 0) {
                                mRoomPriceCalendarBeans.addAll(tempList);
                                // Rebuilt from scratch with a trailing comma: dates A and B give
                                // "A,B,".
                                dates = "";
                                for (int i = 0; i < mRoomPriceCalendarBeans.size(); i++) {
                                    String dateStr = mRoomPriceCalendarBeans.get(i).getDate();
                                    dates = dates + dateStr + ",";
                                }
                            }
                        }

                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(activityName);
        // Reloads rooms on every resume, so prices edited in the screens this one opens show up on
        // return.
        getRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
        // Null until the holiday-price button is first pressed.
        if (progress != null) {
            progress.cancel();
        }
    }

    /**
     * Skips names already present, so each distinct room name appears once in mRoomNames.
     */
    private void addInfo(String name) {
        if (!mRoomNames.contains(name)) {
            mRoomNames.add(name);
        }
    }

}
