/*
 * Shows one row per order: the room name with its room count, arrival and leaving month and day,
 * the number of nights, the formatted total price, a status label, and cancel and agree buttons.
 * The adapter is itself the click listener for both buttons. Each button stores its row position
 * as a tag, and onClick uses the view id to route the tap to OrderCallBack.cancel or agree. The
 * base adapter supplies the inflater and the items, and the constructor registers the row layout.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.OrderData;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;

public class TodayOrderListAdapter extends BaseListAdapter<OrderData> implements View.OnClickListener {
    Context mContext;
    private OrderCallBack orderCallBack;

    public TodayOrderListAdapter(Context context, OrderCallBack orderCallBack) {
        super(context);
        mContext = context;
        this.orderCallBack = orderCallBack;
        // The base class inflates this layout through createViewWithResource.
        setItemViewResource(R.layout.today_order_list_item);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {

        View v;
        if (convertView == null) {
            v = getInflater().inflate(resource, parent, false);
        } else {
            v = convertView;
        }
        OrderData item = getItem(position);
        DecimalFormat df = new DecimalFormat("0.00");
        TextView nameTv = ((TextView) v.findViewById(R.id.today_order_list_item_name));
        String name = item.getRoomName();
        int num = item.getRoomCount();

        // A name longer than 7 characters is cut to its first 6 plus "...", e.g. an 8-character
        // name with 2 rooms becomes 6 characters + "... (2间)". A name of exactly 7 characters is
        // shown whole.
        if (name.length() > 7) {
            String spName = name.substring(0, 6);
            nameTv.setText(spName + "... (" + num + "间" + ")");
        } else {
            nameTv.setText(name + " (" + num + "间" + ")");
        }
        // The next lines expect times in yyyy-MM-dd form, taking the month from characters 5–6 and
        // the day from 8–9. A shorter string throws StringIndexOutOfBoundsException.
        TextView statusTv = (TextView) v.findViewById(R.id.today_order_list_item_status);
        ((TextView) v.findViewById(R.id.today_order_list_item_into_time)).setText("入住：" + item.getArriveTime().substring(5, 7) + "月" + item.getArriveTime().substring(8, 10) + "日");
        ((TextView) v.findViewById(R.id.today_order_list_item_goout_time)).setText(" 离店：" + item.getLeaveTime().substring(5, 7) + "月" + item.getLeaveTime().substring(8, 10) + "日");
        ((TextView) v.findViewById(R.id.today_order_list_item_num)).setText(item.getNights() + "");
        TextView orderPrice = ((TextView) v.findViewById(R.id.today_order_item_price));
        // The price string is parsed and shown with two decimals, e.g. "128.5" becomes "￥128.50".
        // A non-numeric or null price throws.
        orderPrice.setText("￥" +  df.format(Double.parseDouble(item.getTotalPrice())));
        Button cancelBtn = ((Button) v.findViewById(R.id.today_order_item_cancel_btn));
        cancelBtn.setOnClickListener(this);
        // The position tag lets the shared onClick tell which row's button was tapped.
        cancelBtn.setTag(position);
        Button agreeBtn = ((Button) v.findViewById(R.id.today_order_list_item_agree));
        agreeBtn.setOnClickListener(this);
        agreeBtn.setTag(position);

        // Only a paid order shows both buttons. Every other status hides them and first clears the
        // label, so a recycled row keeps no old text.
        String orderStatus = item.getStatus();
        if (orderStatus != null && "PAY_SUCCESS".equals(orderStatus)) {
            cancelBtn.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            statusTv.setText("已付款");
        } else {
            cancelBtn.setVisibility(View.GONE);
            agreeBtn.setVisibility(View.GONE);
            statusTv.setText("");
        }
        // The checks below only replace the label text and leave button visibility as set above.
        if (orderStatus != null && "MERCHANT_CONFIRMED".equals(orderStatus)) {
            statusTv.setText("已确认");
        }
        if (orderStatus != null && "TRADE_FINISH".equals(orderStatus)) {
            statusTv.setText("已完成");
        }
        if (orderStatus != null && "MERCHANT_REJECT".equals(orderStatus)) {
            statusTv.setText("已取消");
        }
        // Temporary bookings never show the buttons, even when the status is PAY_SUCCESS.
        if ("TEMPORARY_BOOKING".equals(item.getOrderType())) {
            cancelBtn.setVisibility(View.GONE);
            agreeBtn.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag set at bind time is an Integer and is unboxed here.
        int pos = (int) v.getTag();
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.today_order_item_cancel_btn:
                orderCallBack.cancel(pos);
                break;
            case R.id.today_order_list_item_agree:
                orderCallBack.agree(pos);
                break;
        }
    }

    /**
     * Receives the row position of the button that was tapped.
     */
    public interface OrderCallBack {
        void cancel(int pos);

        void agree(int pos);
    }


}
