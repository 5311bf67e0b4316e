/*
 * Lists rooms with an editable holiday price for each, for a HolidayPriceActivity. For each row,
 * getView fills the static prices array with that room's weekly base prices in Sunday-first order,
 * trimmed to whole numbers, and prefills the field with the entry at mTodayIndex. Each edit is
 * stored in the static holidayPrices map under the room id, and touching a field calls the
 * activity's show(). Both static fields are shared by all instances and outlive any one adapter.
 */
package com.velnerel.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.HolidayPriceActivity;
import com.velnerel.bean.RoomBean;
import com.velnerel.content.MySession;
import com.velnerel.util.UIUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Holiday price list with one EditText per room. Typed prices are collected in the static holidayPrices.
 */
public class HolidayPriceAdapter extends BaseAdapter {
    HolidayPriceActivity mContext;
    private LayoutInflater mInflater = null;
    private List<RoomBean> mDatas;
    /**
     * Keyed by room id; a later edit for the same room replaces the earlier one, and an emptied
     * field stores "".
     */
    public static HashMap<Integer, String> holidayPrices = new HashMap<Integer, String>();

    public HolidayPriceAdapter(HolidayPriceActivity context, List<RoomBean> data) {
        this.mContext = context;
        this.mDatas = data;
        this.mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Index 0 is Sunday through 6 Saturday; overwritten on every getView call, so it holds the
     * prices of the row bound last.
     */
    public static String[] prices = new String[7];
    /**
     * Must be 0 to 6 to index prices; the default 0 picks Sunday.
     */
    public int mTodayIndex;

    public void setTodayIndex(int today) {
        mTodayIndex = today;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The prices are re-read from this row's room on every call, before the prefill value is
        // picked from them.
        prices[0] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getSUNDAY()));
        prices[1] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getMONDAY()));
        prices[2] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getTUESDAY()));
        prices[3] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getWEDNESDAY()));
        prices[4] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getTHURSDAY()));
        prices[5] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getFRIDAY()));
        prices[6] = subPriceString(String.valueOf(mDatas.get(position).basePrice.getSATURDAY()));
        // A new row is inflated on every call and convertView is not used, so each row gets its
        // own EditText and TextWatcher.
        View view = View.inflate(UIUtils.getContext(), R.layout.item_holiday_list, null);
        TextView mTvRoomTitle = (TextView) view.findViewById(R.id.tv_room_title);
        final EditText mEtHoliday = (EditText) view.findViewById(R.id.et_holiday_set);
        // The tag holds the prefill price so that the check below can compare it.
        mEtHoliday.setTag(prices[mTodayIndex]);
        TextView yuanSignTv = (TextView) view.findViewById(R.id.tv_1);
        TextView perNightTv = (TextView) view.findViewById(R.id.tv_2);

        final RoomBean mRoomBean = mDatas.get(position);
        mTvRoomTitle.setText(mRoomBean.getName());
        mRoomBean.getBasePrice();
        MySession.getInstance().getInt(UIUtils.getContext(), "selectIndex");
        // A price of "0" is shown as an empty field; for example, a base price of 0.0 is trimmed
        // to "0" and leaves the field blank.
        if ("0".equals(mEtHoliday.getTag())) {
            mEtHoliday.setText("");
        } else {
            mEtHoliday.setText(String.valueOf(mEtHoliday.getTag()));
        }

        mEtHoliday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // show() runs on every touch event, including each move and release; returning
                // false lets the EditText still take focus and place the cursor.
                mContext.show();
                return false;
            }
        });

        // The watcher is added after the prefill setText, so the prefilled price is not stored;
        // only later edits reach holidayPrices.
        mEtHoliday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // The text is stored trimmed, and nothing checks that it is a number.
                    holidayPrices.put(mRoomBean.getRoomId(), s.toString().trim());
                }
            }
        });

        return view;
    }

    /**
     * Cuts at the last dot in the same way as the weekday screen, so "150.0" becomes "150".
     */
    private String subPriceString(String priceString) {
        if (priceString.contains(".")) {
            return priceString.substring(0, priceString.lastIndexOf("."));
        }
        return priceString;
    }
}
