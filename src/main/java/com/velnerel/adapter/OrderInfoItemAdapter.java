/*
 * Shows an order's per-date rows, each holding the date and the price times the remaining count.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.RoomItem;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.text.DecimalFormat;

public class OrderInfoItemAdapter extends BaseListAdapter<RoomItem> {
    Context mContext;
    public OrderInfoItemAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.order_info_msg_list_item);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }
        RoomItem item = getItem(_position);
        DecimalFormat df = new DecimalFormat("0.00");
        TextView timeTv = (TextView) _convertView.findViewById(R.id.order_msg_list_item_time);
        // Needs a date of at least 10 characters and keeps the first 10, which is the yyyy-MM-dd
        // part when the date has that form.
        timeTv.setText(item.getDate().substring(0, 10));
        TextView msgTv = (TextView) _convertView.findViewById(R.id.order_msg_list_item_price_and_num);
        // A price of 88 and a remain of 2 give "￥88.00×2".
        msgTv.setText("￥" + df.format(item.getPrice()) + "×" + item.getRemain());
        return _convertView;
    }

}
