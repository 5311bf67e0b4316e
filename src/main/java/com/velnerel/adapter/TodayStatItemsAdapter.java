/*
 * Shows one row per daily statistic item: an order type label, the order time, the order amount,
 * and a second amount whose label, value and color depend on the order type. Booking orders,
 * including temporary bookings, show the income. Direct-pay orders show the subsidy. Every other
 * type clears the label and the second amount. All amounts are formatted to two decimals.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.TodayStatItem;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;

public class TodayStatItemsAdapter extends BaseListAdapter<TodayStatItem> {
    Context mContext;

    public TodayStatItemsAdapter(Context context) {
        super(context);
        mContext = context;
        setItemViewResource(R.layout.today_stat_item);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {

        View v;
        if (convertView == null) {
            v = getInflater().inflate(resource, parent, false);
        } else {
            v = convertView;
        }
        TodayStatItem item = getItem(position);
        DecimalFormat df = new DecimalFormat("0.00");
        TextView orderTypeTv = ((TextView) v.findViewById(R.id.stat_item_order_type));
        String orderType = item.getOrderType();
        // The label chosen here is set again in the block below, and only that block also covers
        // TEMPORARY_BOOKING.
        if ("BOOK_HOTEL_ORDER".equals(orderType)) {
            orderTypeTv.setText("预订");
        } else if ("DIRECT_PAY_ORDER".equals(orderType)) {
            orderTypeTv.setText("买单");
        }
        ((TextView) v.findViewById(R.id.stat_item_order_time)).setText("" + item.getOrderTime());
        ((TextView) v.findViewById(R.id.stat_item_order_price)).setText("订单金额：￥" + df.format(item.getOrderPrice()));
        TextView inComePrice = ((TextView) v.findViewById(R.id.stat_item_income_price));
        // Bookings show the income in the red color resource. Direct pays show the subsidy in the
        // blue color resource. Each bind sets both the text and the color, so recycled rows don't
        // keep the old color.
        if ("BOOK_HOTEL_ORDER".equals(orderType) || "TEMPORARY_BOOKING".equals(orderType)) {
            orderTypeTv.setText("预订");
            inComePrice.setText("实收金额：￥" + df.format(item.getIncome()));
            inComePrice.setTextColor(mContext.getResources().getColor(R.color.red_fd7b7b));
        } else if ("DIRECT_PAY_ORDER".equals(orderType)) {
            orderTypeTv.setText("买单");
            inComePrice.setText("奖励金额：￥" + df.format(item.getSubsidy()));
            inComePrice.setTextColor(mContext.getResources().getColor(R.color.blue_51babb));
        } else {
            // A recycled row keeps no label or amount of its previous item.
            orderTypeTv.setText("");
            inComePrice.setText("");
        }

        return v;
    }

}
