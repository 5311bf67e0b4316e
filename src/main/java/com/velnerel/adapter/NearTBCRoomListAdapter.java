/*
 * Lists rooms by name and price only, reading the has_room_item view ids inside the
 * tbc_room_list_item layout.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.NearRoomInfo;
import com.velnerel.framework.base.adapter.BaseListAdapter;

public class NearTBCRoomListAdapter extends BaseListAdapter<NearRoomInfo> {
    Context mContext;
    public NearTBCRoomListAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.tbc_room_list_item);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            // Only a new view is inflated. A recycled one is rebound in place.
            _convertView = getInflater().inflate(_resource, _parent, false);
        }
        NearRoomInfo item = getItem(_position);
        TextView roomName = (TextView) _convertView.findViewById(R.id.has_room_item_name);
        roomName.setText(item.getRoomName());

        TextView priceTv = (TextView) _convertView.findViewById(R.id.has_room_item_price);
        // The price goes through String.valueOf as is, with no currency sign or fixed number of
        // decimals.
        priceTv.setText(String.valueOf(item.getRoomPrice()));
        return _convertView;
    }
}
