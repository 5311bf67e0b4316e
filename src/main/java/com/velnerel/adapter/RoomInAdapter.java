/*
 * Rows show a room's name and its base price for the current day of the week.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.BasePriceBean;
import com.velnerel.bean.RoomBean;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.util.Calendar;

/**
 * Shows each room's name and today's price. Views are looked up by id on every bind rather than
 * through a holder.
 */
public class RoomInAdapter extends BaseListAdapter<RoomBean> {
    Context mContext;
    public RoomInAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.room_in_list_item);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }

        RoomBean item = getItem(_position);
        TextView roomName = (TextView) _convertView.findViewById(R.id.room_list_item_name);
        roomName.setText(item.getName());
        TextView priceTv = (TextView) _convertView.findViewById(R.id.room_list_item_price);
        BasePriceBean basePrice = item.getBasePrice();
        // The array starts at Sunday to match Calendar.DAY_OF_WEEK, which runs from SUNDAY=1 to
        // SATURDAY=7, so subtracting 1 gives an index from 0 to 6. For example, Wednesday is 4,
        // which selects index 3, the WEDNESDAY price.
        double[] week = {basePrice.SUNDAY, basePrice.MONDAY, basePrice.TUESDAY, basePrice.WEDNESDAY, basePrice.THURSDAY, basePrice.FRIDAY, basePrice.SATURDAY};
        // The weekday is read from the default calendar at each bind. The double is joined to the
        // text unformatted, so 199.0 shows as "￥199.0/晚".
        priceTv.setText("￥" + week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + "/晚");
        return _convertView;
    }
}
