package com.velnerel.util;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {

    public static int dp2Px(Context context, int dp) {
        return SystemUtils.dip2px(context, dp);
    }

    /**
     * Sets the ListView's height to the sum of its rows and dividers plus moreDp, so a list inside
     * a ScrollView shows all its rows. Call it after setAdapter.
     */
    public static void setListViewHeightBasedOnChildrenMore(Context context, ListView listView, int moreDp) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1)
                + dp2Px(context, moreDp);
        listView.setLayoutParams(params);
    }
}
