package com.velnerel.framework.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. Each row is built by createViewWithResource from the layout set
 * with setItemViewResource.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<T> mData = new ArrayList<T>();
    private int mResource;

    public BaseListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItemViewResource(int resource) {
        mResource = resource;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * The adapter keeps the given list itself, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void setData(List<T> data) {
        mData = data;
    }

    /**
     * The elements are copied into the adapter's list; the caller's list is not kept.
     */
    public void addAll(List<T> data) {
        mData.addAll(data);
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewWithResource(position, convertView, parent, mResource);
    }

    protected abstract View createViewWithResource(int position, View convertView, ViewGroup parent, int resource);
}
