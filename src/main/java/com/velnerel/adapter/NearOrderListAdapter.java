/*
 * Shows nearby booking intentions. Each row holds the customer phone, the order's age, the
 * distance, a status icon and a line showing either the rooms needed or the amount paid. The age
 * comes from comparing createTime with now, split into days, hours and minutes. The notify status
 * picks the icon, the content of the line and the row colors. subZeroAndDot trims the trailing
 * zeros from formatted prices.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.NearOrderData;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NearOrderListAdapter extends BaseListAdapter<NearOrderData> {
    Context mContext;
    public NearOrderListAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.near_guest_list_item);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }
        NearOrderData item = getItem(_position);
        String createTime = item.getCreateTime();
        // The create time must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
        // zone. One that does not parse counts as now, so the row shows no age.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new Date();
        Date ctime = today;
        try {
            ctime = df.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each unit subtracts the larger units already counted. For example, an elapsed time of
        // 90,061,000 ms gives day 1, hour 25-24=1 and min 1501-1440-60=1. A future createTime
        // makes elapsed negative. Every part is then zero or negative, because division truncates
        // toward zero, so the text stays empty.
        long elapsed = today.getTime() - ctime.getTime();
        long day = elapsed / (24 * 60 * 60 * 1000);
        long hour = (elapsed / (60 * 60 * 1000) - day * 24);
        long min = ((elapsed / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long sec = (elapsed / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        // The "0.00" pattern formats the total price to two decimals before subZeroAndDot trims
        // it.
        DecimalFormat def = new DecimalFormat("0.00");
        TextView phoneNum = (TextView) _convertView.findViewById(R.id.near_list_item_phone);
        phoneNum.setText(item.getCustomerMobild());

        ImageView headIcon = (ImageView) _convertView.findViewById(R.id.near_list_item_icon);
        TextView timeItem = (TextView) _convertView.findViewById(R.id.near_list_item_time);
        // One day or older shows the first 10 characters, the yyyy-MM-dd part. Under a day shows
        // whole hours, under an hour shows minutes, and under a minute shows nothing.
        if(day > 0) {
            // This branch runs only after a successful parse. An unparsed time counts as now, so
            // day is 0.
            timeItem.setText(item.getCreateTime().substring(0,10));
        }else {
            if(hour > 0) {
                timeItem.setText(hour + "小时前");
            }else {
                if(min > 0) {
                    timeItem.setText(min + "分钟前");
                }else {
                    timeItem.setText("");
                }
            }
        }

        double dis = item.getDistance();
        // The cast drops the fraction. Any distance below 1 metre, such as 0.4, shows as 1, so the
        // row never reads "0米".
        int meters = (int)dis;
        if(meters == 0) {
            meters = 1;
        }
        TextView disTv = (TextView) _convertView.findViewById(R.id.near_list_item_dis);
        disTv.setText("距离" + meters + "米");

        TextView startTv = (TextView) _convertView.findViewById(R.id.near_list_item_start_tv);
        TextView centerTv = (TextView) _convertView.findViewById(R.id.near_list_item_center_tv);
        TextView endTv = (TextView) _convertView.findViewById(R.id.near_list_item_end_tv);
        RelativeLayout itemView = (RelativeLayout) _convertView.findViewById(R.id.near_list_item);

        // Only these four statuses set the icon. Any other status leaves whatever image the
        // recycled view last held.
        if("NEW_BOOK_INTENTION".equals(item.getNotifyStatus())) {
            headIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.near_new_order_icon));
        }else if("CONFIRM_BOOK_INTENTION".equals(item.getNotifyStatus())){
            headIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.near_tbc_order_icon));
        }else if("SERVICING_BOOK_INTENTION".equals(item.getNotifyStatus())){
            headIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.near_ser_order_icon));
        }else if("ROBBED_BOOK_INTENTION".equals(item.getNotifyStatus())) {
            headIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.near_gone_order_icon));
        }

        // A servicing order shows the trimmed paid total. Every other status shows the room count.
        if("SERVICING_BOOK_INTENTION".equals(item.getNotifyStatus())) {
            startTv.setText("付款");
            centerTv.setText(subZeroAndDot(def.format(item.getTotalPrice())));
            endTv.setText("元");
        }else {
            startTv.setText("需要");
            centerTv.setText(String.valueOf(item.getRoomNum()));
            endTv.setText("间房");
        }

        // A robbed order gets a grey row and dark text. The else branch restores white and red,
        // because recycled rows may have been grey.
        if("ROBBED_BOOK_INTENTION".equals(item.getNotifyStatus())) {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_d8d8d8));
            centerTv.setTextColor(mContext.getResources().getColor(R.color.black_333333));
        }else {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            centerTv.setTextColor(mContext.getResources().getColor(R.color.red_ff5656));
        }
        return _convertView;
    }

    /**
     * Trims only when a dot appears after index 0. The first replace strips every trailing zero,
     * since the lazy match is anchored at the end. A dot left at the end is then dropped. For
     * example, "120.50" becomes "120.5" and "100.00" becomes "100", while "100" stays untouched.
     */
    public static String subZeroAndDot(String s){
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

}
