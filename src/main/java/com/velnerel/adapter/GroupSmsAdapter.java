/*
 * Adds nothing to SortAdapter, so the group-SMS customer list uses its rows and grouping
 * unchanged, and any change there shows here too.
 */
package com.velnerel.adapter;

import android.content.Context;

import com.velnerel.bean.UserCustomer;
import com.velnerel.view.sortlistview.SortAdapter;

import java.util.List;

/**
 * 短信群发的客户列表：行与电话簿导入相同（按拼音首字母分组，每行一个勾选框）。
 */
public class GroupSmsAdapter extends SortAdapter {

    public GroupSmsAdapter(Context mContext, List<UserCustomer> list) {
        super(mContext, list);
    }
}
