/*
 * Shows room orders with the room name, check-in and check-out as month and day, the total price
 * and the number of nights. The night count comes from daysBetween on the start and end dates. A
 * zero count or dates that fail to parse both fall back to 1.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.RoomOrder;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RoomOrderAdapter extends BaseListAdapter<RoomOrder> {
    Context mContext;
    public RoomOrderAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.room_order_list_item);
    }

    @Override
    protected View createViewWithResource(final int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }
        RoomOrder item = getItem(_position);
        DecimalFormat df = new DecimalFormat("0.00");
        TextView nameTv = (TextView) _convertView.findViewById(R.id.today_order_list_item_name);
        nameTv.setText(item.getRoomName());

        TextView intoTv = (TextView) _convertView.findViewById(R.id.today_order_list_item_into_time);
        // The substrings expect yyyy-MM-dd, with characters 5–7 as the month and 8–10 as the day.
        // A date ending "-03-15" shows "03月15日".
        intoTv.setText("入住：" + item.getStartDate().substring(5, 7) + "月" + item.getStartDate().substring(8, 10) + "日");
        TextView outGoTv = (TextView) _convertView.findViewById(R.id.today_order_list_item_goout_time);
        outGoTv.setText(" 离店：" + item.getEndDate().substring(5, 7) + "月" + item.getEndDate().substring(8, 10) + "日");

        TextView inNumTv = (TextView) _convertView.findViewById(R.id.today_order_list_item_num);
        TextView orderPrice = (TextView) _convertView.findViewById(R.id.today_order_item_price);
        orderPrice.setText("￥" + item.getTotalPrice());
        // Starts at 1, so a parse failure keeps 1. A same-day stay of 0 is also raised to 1, while
        // a negative count is shown as it stands.
        int day = 1;
        try {
            day = daysBetween(item.getStartDate(), item.getEndDate());
            if(day == 0) {
                day = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        inNumTv.setText("" + day);
        return _convertView;
    }

    /**
     * Whole days between two yyyy-MM-dd dates, truncated toward zero and negative if endDate is
     * earlier. Any time of day is ignored by the pattern.
     */
    public int daysBetween(String startDate, String endDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(startDate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(endDate));
        long time2 = cal.getTimeInMillis();
        // 86,400,000 ms make a day, and long division truncates any remainder.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        // Goes through a String, so a day count outside int range throws NumberFormatException
        // rather than wrapping.
        return Integer.parseInt(String.valueOf(between_days));
    }

    public interface OrderCallBack{
        void agree(int _id);
        void cancel(int _id);
    }
}
