/*
 * Lists orders, showing only each order's number behind a label.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.OrderData;
import com.velnerel.framework.base.adapter.BaseListAdapter;

public class OrderListAdapter extends BaseListAdapter<OrderData> {
    Context mContext;
    public OrderListAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.order_list_item);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }

        OrderData item = getItem(_position);
        TextView orderId = (TextView) _convertView.findViewById(R.id.order_item_order_id);
        // The label and the number share one text view, so the number is not styled apart.
        orderId.setText("订单号：" + item.getOrderNumber());
        return _convertView;
    }
}
