/*
 * Adapts a list of UserCustomer to phonebook rows with a letter heading, name, mobile and
 * checkbox. getView reuses rows through a ViewHolder kept in the view's tag, and showCatalog shows
 * the heading only where the sort letters differ from the previous row.
 */
package com.velnerel.view.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.UserCustomer;

import java.util.List;

/**
 * 电话簿导入列表：按拼音首字母分组，每组第一行上显示字母；每行一个勾选框，
 * 勾选状态记在 UserCustomer 上，点击再交给页面的 onClick（tag 是联系人姓名）。
 */
public class SortAdapter extends BaseAdapter {

    /**
     * Replaced by updateListView; rows read it at each getView, so callers keep it sorted by sort
     * letters for the headings to group.
     */
    public List<UserCustomer> list;
    protected Context mContext;

    public SortAdapter(Context mContext, List<UserCustomer> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 换成传入的列表（保留这个对象本身）并刷新。
     */
    public void updateListView(List<UserCustomer> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.name = (TextView) view.findViewById(R.id.text_name);
            viewHolder.mobile = (TextView) view.findViewById(R.id.text_mobile);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final UserCustomer item = list.get(position);
        showCatalog(viewHolder.catalog, position);
        viewHolder.name.setText(item.getCustomerName());
        viewHolder.mobile.setText(item.getMobile());
        // Check state comes from the item each time because a recycled row still holds the
        // previous item's state.
        viewHolder.checkBox.setChecked(item.getisChecked());
        viewHolder.checkBox.setTag(item.getCustomerName());
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is updated before the page sees the click; the context must implement
                // View.OnClickListener or the cast fails.
                item.setisChecked(((CheckBox) v).isChecked());
                ((View.OnClickListener) mContext).onClick(v);
            }
        });
        return view;
    }

    /**
     * 每组的第一行显示字母
     */
    protected void showCatalog(TextView catalog, int position) {
        String letters = list.get(position).getSortLetters();
        // Example: letters A, A, B show headings at positions 0 and 2 only; getSortLetters must
        // not return null here.
        if (position == 0 || !letters.equals(list.get(position - 1).getSortLetters())) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letters);
        } else {
            catalog.setVisibility(View.GONE);
        }
    }

    static final class ViewHolder {
        TextView catalog;
        TextView name;
        TextView mobile;
        CheckBox checkBox;
    }
}
