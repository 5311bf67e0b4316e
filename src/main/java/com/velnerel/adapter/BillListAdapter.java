/*
 * Binds each Billdata item to a bill row showing the customer's mobile number, consumption,
 * subsidy, income and consumption time. The constructor registers bill_list_item as the row
 * layout, and money values are formatted with two decimals.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.Billdata;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;

public class BillListAdapter extends BaseListAdapter<Billdata> {
    Context mContext;

    public BillListAdapter(Context context) {
        super(context);
        mContext = context;
        setItemViewResource(R.layout.bill_list_item);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {
        View v = null;
        // A recycled row is refilled in full, so each text set below overwrites the previous
        // item's value.
        if (convertView == null) {
            v = getInflater().inflate(resource, parent, false);

        } else {
            v = convertView;
        }


        final Billdata item = getItem(position);
        // The "0.00" pattern always gives two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        TextView phoneNum = (TextView) v.findViewById(R.id.bill_item_phone_num);
        phoneNum.setText("手机号：" + item.getCustomerMobile());

        TextView billPrice = (TextView) v.findViewById(R.id.bill_price);
        billPrice.setText("消费：￥" + df.format(item.getConsumption()));

        TextView allowPrice = (TextView) v.findViewById(R.id.bill_allow_money_text);
        allowPrice.setText("奖励：￥" + df.format(item.getSubsidy()));

        TextView inComePrice = (TextView) v.findViewById(R.id.bill_get_money_text);
        inComePrice.setText("实收：￥" + df.format(item.getIncome()));

        TextView billType = (TextView) v.findViewById(R.id.bill_item_type);
        TextView billTime = (TextView) v.findViewById(R.id.bill_item_pay_time);
        billTime.setText(item.getConsumeTime());

        return v;
    }
}
