/*
 * Shows messages as rows that each hold a send time and the message body. The base list adapter
 * supplies the items, the inflater and the layout resource set in the constructor.
 * createViewWithResource inflates that layout only for a new view and caches its two text views in
 * a holder for reuse.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.Message;
import com.velnerel.framework.base.adapter.BaseListAdapter;

public class MessageListAdapter extends BaseListAdapter<Message> {
    Context mContext;
    public MessageListAdapter(Context _context) {
        super(_context);
        mContext = _context;
        setItemViewResource(R.layout.item_message_list);
    }

    @Override
    protected View createViewWithResource(int _position, View _convertView, ViewGroup _parent, int _resource) {
        ViewHolder viewHolder = null;
        if (_convertView == null) {
            // Inflating against the parent without attaching lets the row's own layout params take
            // effect.
            _convertView = getInflater().inflate(_resource, _parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTv_time = (TextView) _convertView.findViewById(R.id.tv_message_title);
            viewHolder.mTv_content = (TextView) _convertView.findViewById(R.id.tv_message_content);
            _convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _convertView.getTag();
        }

        Message mMessage = getItem(_position);

        // The body comes from getContext, and the send time goes into the view whose id is
        // tv_message_title.
        viewHolder.mTv_content.setText(mMessage.getContext());
        viewHolder.mTv_time.setText(mMessage.getSendTime());

        return _convertView;
    }

    static class ViewHolder {
        TextView mTv_time,mTv_content;
    }

}
