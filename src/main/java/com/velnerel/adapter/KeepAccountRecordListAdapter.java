/*
 * Binds Account records to a PinnedSectionListView, where an item of type 1 is a section header
 * and any other type is a record row. getItemViewType returns each item's own type, and
 * isItemViewTypePinned pins type 1, so headers stay at the top while the list scrolls. getView
 * inflates one layout that holds both the header text and the content block, then shows one and
 * hides the other according to the type. updateListView swaps in a new list and redraws.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.Account;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.PinnedSectionListView;

import java.util.List;

public class KeepAccountRecordListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    private List<Account> list;
    public KeepAccountRecordListAdapter(Context context, List<Account> data) {
        this.context = context;
        list = data;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list appear on the next
     * redraw.
     */
    public void updateListView(List<Account> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and change when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Account item = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root, the layout params of the row's root element are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_keep_account_record, null);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.text_roomNo = (TextView) convertView.findViewById(R.id.text_roomNo);
            holder.text_totalPrice = (TextView) convertView.findViewById(R.id.text_totalPrice);
            holder.text_createTime = (TextView) convertView.findViewById(R.id.text_createTime);
            holder.text_arriveDate = (TextView) convertView.findViewById(R.id.text_arriveDate);
            holder.text_leaveDate = (TextView) convertView.findViewById(R.id.text_leaveDate);
            holder.text_days = (TextView) convertView.findViewById(R.id.text_days);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            // Caching the holder in the tag lets recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both branches set both visibilities because a recycled view may last have shown the
        // other kind of row. A header shows only createTime in catalog.
        if (item.getItemType() == 1) {
            holder.catalog.setText(item.getCreateTime().toString());
            holder.catalog.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.GONE);
        } else {
            holder.text_roomNo.setText(item.getRoomNo());
            SpannableString spanString = new SpannableString("¥" + item.getTotalPrice().toString());
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(SystemUtils.dip2px(context, 14));
            // The span covers index 0 to 1, which is only the "¥" sign. For example, a total of
            // 120 gives "¥120", and only the sign is drawn at 14dp converted to pixels.
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text_totalPrice.setText(spanString);


            holder.text_createTime.setText(item.getCreateTime().toString());
            holder.text_arriveDate.setText(item.getArriveDate().toString());
            holder.text_leaveDate.setText(item.getLeaveDate().toString());
            String showString = "共" + item.getDuration() + "晚";
            SpannableString ss = new SpannableString(showString);
            // The red span runs from index 1 to length-1, so it covers only the number. For a
            // duration of 3, "共3晚" colors index 1 to 2. For 12, "共12晚" colors index 1 to 3, which
            // is both digits.
            ss.setSpan(new ForegroundColorSpan(Color.RED),1,showString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //字色红色
            holder.text_days.setText(ss);


            holder.catalog.setVisibility(View.GONE);
            holder.rl_content.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The list uses this raw type both to choose recycled views and to decide pinning.
        return list.get(position).getItemType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 1 headers are pinned, and every other type scrolls normally.
        return viewType == 1;
    }

    /**
     * Holds the row's views so each rebind can reach them without a lookup.
     */
    static final class ViewHolder {
        TextView catalog,text_roomNo,text_totalPrice,text_createTime,text_arriveDate,text_leaveDate,text_days;
        RelativeLayout rl_content;
    }
}
