/*
 * Lists rooms with their number, type name and base price, looking up the three text views on
 * every bind.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.RoomItem;
import com.velnerel.framework.base.adapter.BaseListAdapter;

/**
 *
 * @title 房间管理列表adapter
 */
public class RoomManagerListAdapter extends BaseListAdapter<RoomItem> {
    Context mContext;
    public RoomManagerListAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.item_room_manager_list);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            // Only a new view is inflated. A recycled one keeps its views and gets new text.
            _convertView = getInflater().inflate(_resource, _parent, false);
        }

        RoomItem item = getItem(_position);
        TextView text_roomNo = (TextView) _convertView.findViewById(R.id.text_roomNo);
        TextView text_roomTypeName = (TextView) _convertView.findViewById(R.id.text_roomTypeName);
        TextView text_basePrice = (TextView) _convertView.findViewById(R.id.text_basePrice);

        text_roomNo.setText(item.getRoomNo());
        text_roomTypeName.setText(item.getRoomTypeName());
        // String.valueOf prints the base price unformatted, with no currency sign.
        text_basePrice.setText(String.valueOf(item.getBasePrice()));

        return _convertView;
    }
}
