/*
 * Feeds an ExpandableListView from two parallel lists: group i is the room type name mGroups[i],
 * and its children are the strings in mChildren[i]. Both lists must have the same length, because
 * child counts and child views index mChildren by group position. Each row inflates its layout
 * only when no recycled view is passed in, then sets a single text view.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnerel.R;

import java.util.List;

/**
 * 酒店管理的房型列表：每组一个房型名称，子项是该房型下的设置项（如“周末特价”）。
 * 两个列表都直接引用调用方的对象，调用方改完后 notifyDataSetChanged。
 */
public class HotelManagerListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mGroups;
    private List<List<String>> mChildren;

    public HotelManagerListAdapter(Context context, List<String> groups, List<List<String>> children) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This throws if mChildren has fewer entries than mGroups, so a group with no settings
        // needs an empty list here.
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. With hasStableIds returning false, the list does not treat them
        // as lasting identities across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its layout, and only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_manager_group, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_group_name);
        name.setText(mGroups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_manager_child, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_child_name);
        name.setText(mChildren.get(groupPosition).get(childPosition));
        return convertView;
    }

    /** 子项可点，点击由页面的 OnChildClickListener 处理 */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
