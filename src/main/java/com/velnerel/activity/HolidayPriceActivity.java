/*
 * Lets the user type one holiday price per room and sends those prices, along with the holiday
 * dates passed in, as one JSON request. onCreate reads the rooms and the comma-separated date
 * string from the Intent, then clears HolidayPriceAdapter's static holidayPrices map. As prices
 * are typed, the adapter fills that map and calls show() to reveal the save button.
 * setHolidayPrice reads the map directly when save is pressed. A success reply closes the screen;
 * any other status keeps it open and shows the server's message.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.HolidayPriceAdapter;
import com.velnerel.bean.RoomBean;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holiday prices: one price field per room, saved for every holiday date from the price calendar.
 * Extras: "roomBeans" (ArrayList of RoomBean) and "dates" ("d1,d2,").
 */
public class HolidayPriceActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar mNormalTopBar;
    private ListView mListView;
    private List<RoomBean> mRoomBeans;
    private String dates;
    /**
     * The same name goes to onPageStart in onResume and to onPageEnd in onPause, so the two calls
     * pair up as one page visit.
     */
    private String activityName = "HolidayPriceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_price);
        // The list is handed to the adapter unchanged, and the adapter builds one price row per
        // RoomBean.
        mRoomBeans = (List<RoomBean>) getIntent().getSerializableExtra("roomBeans");
        dates = getIntent().getStringExtra("dates");
        // The typed prices live in the adapter's static map; start each visit without the last one's.
        HolidayPriceAdapter.holidayPrices.clear();
        initView();
    }

    private void initView() {
        mNormalTopBar = (NormalTopBar) findViewById(R.id.holiday_price_title);
        mNormalTopBar.setTitle("节假日价格");
        mNormalTopBar.setBtSettingVisibility(false);
        mNormalTopBar.setBackTextVisibility(false);
        mNormalTopBar.setOnBackListener(this);
        mNormalTopBar.setOnSaveListener(this);

        mListView = (ListView) findViewById(R.id.lv_holiday_price);
        HolidayPriceAdapter adapter = new HolidayPriceAdapter(this, mRoomBeans);
        // The fields start with today's base price (Sunday = 0, as Calendar counts).
        adapter.setTodayIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        mListView.setAdapter(adapter);
    }

    /**
     * Called by the adapter when a price field is touched: the save button shows once editing starts.
     */
    public void show() {
        mNormalTopBar.setBackRightVisibility(true);
    }

    @Override
    public void onClick(View v) {
        // Both top-bar listeners point to this method, so the view id decides between leaving and
        // saving.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_save:
                setHolidayPrice();
                break;
        }
    }

    /**
     * Sends {"dates":["yyyy-MM-dd",..],"prices":[{"roomId":int,"price":number}]} for the rooms with a typed price.
     */
    private void setHolidayPrice() {
        JSONArray dateArray = new JSONArray();
        // A trailing comma, as in "d1,d2,", or a doubled comma yields empty pieces, and those are
        // skipped.
        for (String date : dates.split(",")) {
            if (!TextUtils.isEmpty(date)) {
                dateArray.add(date);
            }
        }
        JSONArray priceArray = new JSONArray();
        // Each map key is sent as roomId. Rooms whose field was cleared or never filled are left
        // out, so an untouched screen sends an empty prices array.
        for (Map.Entry<Integer, String> entry : HolidayPriceAdapter.holidayPrices.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                JSONObject price = new JSONObject();
                price.put("roomId", entry.getKey());
                // The typed text is parsed as a number, so "168" is sent as 168.0.
                price.put("price", Double.valueOf(entry.getValue()));
                priceArray.add(price);
            }
        }
        JSONObject data = new JSONObject();
        data.put("dates", dateArray);
        data.put("prices", priceArray);

        RequestDataApi request = new RequestDataApiImpl(this);
        request.setHolidayPrice(data.toJSONString(), new ApiCallBack() {
            @Override
            public void completed(String result) {
                JSONObject json = JSON.parseObject(result);
                // Only a status of exactly "success" closes the screen; anything else keeps the
                // typed prices so the user can send again.
                if ("success".equals(json.getString("status"))) {
                    Toast.makeText(HolidayPriceActivity.this, "设置价格成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(HolidayPriceActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
    }
}
