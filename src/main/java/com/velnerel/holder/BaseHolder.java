/*
 * Base row holder: the constructor builds the view through initView and tags it with the holder;
 * setData stores an item and calls refreshUI to show it.
 */
package com.velnerel.holder;

import android.view.View;

/**
 * 所有Holder的基类
 */
public abstract class BaseHolder<T> {
	protected T mData;
	protected View mRootView;

	public BaseHolder() {
		mRootView = initView();
		mRootView.setTag(this);
	}

	/**
	 * 由子类实现,返回特有的View对象
	 */
	protected abstract View initView();

	/**
	 * 由子类实现,绑定数据
	 */
	protected abstract void refreshUI(T data);

	public void setData(T data) {
		mData = data;
		refreshUI(mData);
	}

	public View getRootView() {
		return mRootView;
	}
}
