/*
 * Each row shows a room's name and price, plus an icon and a text that mark whether the room is
 * selected. Every row reads and writes the one selectedRooms map. A tap toggles that room's entry,
 * passes the whole map to the MapCallBack and redraws every row from the map.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.NearRoomInfo;
import com.velnerel.framework.base.adapter.BaseListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user toggle which rooms they have available. The selection is kept in selectedRooms keyed by
 * room id and reported through MapCallBack after every tap.
 */
public class NearHasRoomListAdapter extends BaseListAdapter<NearRoomInfo> {
    Context mContext;
    private MapCallBack mapCallBack;
    /**
     * Maps a room id to that id as a string. A present, non-empty value means the room is marked.
     * The map object itself goes to the callback, so the receiver sees later toggles too.
     */
    Map<Integer, String> selectedRooms;


    public NearHasRoomListAdapter(Context _context, MapCallBack _mapCallBack) {
        super(_context);
        mContext = _context;
        this.mapCallBack = _mapCallBack;
        setItemViewResource(R.layout.has_room_list_item);
        selectedRooms = new HashMap<Integer, String>();
        selectedRooms.clear();

    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        if (_convertView == null) {
            _convertView = getInflater().inflate(_resource, _parent, false);
        }
        final NearRoomInfo item = getItem(_position);
        TextView roomName = (TextView) _convertView.findViewById(R.id.has_room_item_name);
        roomName.setText(item.getRoomName());
        final TextView hasTv = (TextView) _convertView.findViewById(R.id.has_room_item_num_stat);
        // The text and the icon get the same room id on every bind, so the textTag == tag checks
        // in the click handler hold.
        hasTv.setTag(item.getRoomId());
        TextView priceTv = (TextView) _convertView.findViewById(R.id.has_room_item_price);
        priceTv.setText(String.valueOf(item.getRoomPrice()));
        final ImageView hasIcon = (ImageView) _convertView.findViewById(R.id.has_room_icon);
        hasIcon.setTag(item.getRoomId());
        // Text and icon are rebound from selectedRooms, so a recycled row shows its own room's state.
        String sel = selectedRooms.get(item.getRoomId());
        boolean has = sel != null && !"".equals(sel);
        hasTv.setText(has ? "我有足够的房间" : "");
        hasIcon.setImageDrawable(mContext.getResources().getDrawable(has ? R.drawable.has_room_icon : R.drawable.no_room_icon));
        hasIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the room id from the icon's tag, which is the room bound to this
                // row most recently.
                int tag = (Integer) v.getTag();
                int textTag = (Integer) hasTv.getTag();
                // There are three cases. An entry with a null or empty value gets marked. An entry
                // with a value is removed. No entry gets marked. For example, the first tap on
                // room 5 stores 5→"5", and the second tap removes it.
                if (selectedRooms.containsKey(tag)) {
                    String selectedId = selectedRooms.get(tag);
                    if (selectedId == null || "".equals(selectedId)) {
                        selectedRooms.put(tag, String.valueOf(item.getRoomId()));
                        if (textTag == tag) {
                            hasTv.setText("我有足够的房间");
                        }
                        hasIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.has_room_icon));
                    } else {
                        selectedRooms.remove(tag);
                        if (textTag == tag) {
                            hasTv.setText("");
                        }
                        hasIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_room_icon));
                    }
                } else {
                    if (textTag == tag) {
                        hasTv.setText("我有足够的房间");
                    }
                    selectedRooms.put(tag, String.valueOf(item.getRoomId()));
                    hasIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.has_room_icon));
                }
                // The callback runs after every tap. notifyDataSetChanged then rebinds the visible
                // rows, so any recycled view showing this room redraws from the map.
                mapCallBack.setMapBack(selectedRooms);
                notifyDataSetChanged();
            }
        });
        return _convertView;
    }

    /**
     * Implemented by the owner to receive the full selection map after each toggle.
     */
    public interface MapCallBack {
        void setMapBack(Map<Integer, String> _hashMap);
    }
}
