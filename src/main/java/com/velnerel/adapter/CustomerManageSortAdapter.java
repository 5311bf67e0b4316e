/*
 * Binds each customer in SortAdapter's list to a row showing the name and mobile number, and
 * leaves the group letter to SortAdapter's showCatalog. Rows are recycled through a ViewHolder
 * kept in the view's tag. Tapping the row content opens AddCustomerActivity filled in with that
 * customer.
 */
package com.velnerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.AddCustomerActivity;
import com.velnerel.bean.UserCustomer;
import com.velnerel.view.sortlistview.SortAdapter;

import java.util.List;

/**
 * 客户管理列表：列表与分组同 SortAdapter（每组第一行上显示字母），行里没有勾选框；点一行打开该客户的编辑页。
 */
public class CustomerManageSortAdapter extends SortAdapter {

    public CustomerManageSortAdapter(Context mContext, List<UserCustomer> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated and its child views looked up only when it is new; a recycled view
        // already carries its ViewHolder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_manage, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.content = view.findViewById(R.id.ll_content);
            viewHolder.name = (TextView) view.findViewById(R.id.text_name);
            viewHolder.mobile = (TextView) view.findViewById(R.id.text_mobile);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final UserCustomer item = list.get(position);
        showCatalog(viewHolder.catalog, position);
        viewHolder.name.setText(item.getCustomerName());
        viewHolder.mobile.setText(item.getMobile());
        // The listener is set again on every bind because a recycled row may have shown another
        // customer. item is final, so the listener keeps the customer at this position.
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑模式：edit 为 -1，customerId 以字符串传递
                Intent intent = new Intent(mContext, AddCustomerActivity.class);
                intent.putExtra("edit", -1);
                intent.putExtra("customerId", String.valueOf(item.getCustomerId()));
                // Name and mobile are sent along with the id, so the edit page receives the
                // customer's current values.
                intent.putExtra("customerName", item.getCustomerName());
                intent.putExtra("mobile", item.getMobile());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    static final class ViewHolder {
        TextView catalog;
        View content;
        TextView name;
        TextView mobile;
    }
}
