/*
 * A ViewPager with no behavior of its own; both constructors only pass their arguments to the
 * platform class.
 */
package com.velnerel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面各列表页（今日订单、订单管理、附近客人）用的 ViewPager。
 */
public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
