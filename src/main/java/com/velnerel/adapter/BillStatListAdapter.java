/*
 * Binds each BillStatData item to a statistics row showing its time, income, order count, order
 * price and subsidy. The constructor registers bill_statistics_list_item as the row layout,
 * recycled rows are refilled, and money uses the "0.00" pattern.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.BillStatData;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;

public class BillStatListAdapter extends BaseListAdapter<BillStatData> {
    Context mContext;

    public BillStatListAdapter(Context context) {
        super(context);
        mContext = context;

        setItemViewResource(R.layout.bill_statistics_list_item);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {
        View v = null;
        if (convertView == null) {
            v = getInflater().inflate(resource, parent, false);

        } else {
            v = convertView;
        }


        BillStatData item = getItem(position);
        // For example, an income of 1234.5 is shown as "1234.50" after the currency sign.
        DecimalFormat df = new DecimalFormat("0.00");
        TextView itemTime = (TextView) v.findViewById(R.id.bill_stat_item_time);
        itemTime.setText(item.getCreateTime());



        TextView billPrice = (TextView) v.findViewById(R.id.center_view_pay_price);
        billPrice.setText("￥" + df.format(item.getIncome()));

        TextView billNum = (TextView) v.findViewById(R.id.center_view_num);
        // Appending "" turns the count into a String; an int passed to setText would be read as a
        // resource id.
        billNum.setText(item.getOrders() + "");

        TextView orderPrice = (TextView) v.findViewById(R.id.bottom_view_left_price);
        orderPrice.setText("￥" + df.format(item.getOrderPrice()));

        TextView subsidyPrice = (TextView) v.findViewById(R.id.bottom_view_right_price);
        subsidyPrice.setText("￥" + df.format(item.getSubsidy()));

        return v;
    }
}
