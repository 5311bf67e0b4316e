/*
 * A reusable title bar with a back button and back text on one side, a title in the middle, and a
 * settings button and save text on the other, all taken from normal_top_bar. Only the constructor
 * that takes attributes, the one used when inflating from XML, inflates the layout and binds the
 * child views. Every setter and getter works on those bound views, and callers set the bar up
 * through visibility, text, image and click-listener setters.
 */
package com.velnerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnerel.R;

public class NormalTopBar extends RelativeLayout {
	private ImageButton mBtBack, mBtSetting;
	private TextView mTvSave, mTvTitle, mTvBack;
	private RelativeLayout titlebar;

	public NormalTopBar(Context context) {
		super(context);
	}

	public NormalTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 填充布局文件
		android.view.View.inflate(context, R.layout.normal_top_bar, this);
		mBtBack = (ImageButton) findViewById(R.id.bt_back);
		mTvBack = (TextView) findViewById(R.id.tv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtSetting = (ImageButton) findViewById(R.id.bt_setting);
		mTvSave =  (TextView) findViewById(R.id.tv_save);
	}

	public void setBtBackVisibility(boolean visibility) {
		// INVISIBLE keeps the button's space so the title does not move; the text views below use
		// GONE and give up their space.
		mBtBack.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
	}

	public void setBackTextVisibility(boolean visibility) {
		mTvBack.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.GONE);
	}
	
	public void setBackRightVisibility(boolean visibility) {
		mTvSave.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.GONE);
	}

	public void setBtSettingVisibility(boolean visibility) {
		mBtSetting.setVisibility(visibility ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
	}

	public void setCalendarImage(int id) {
		mBtSetting.setImageDrawable(getResources().getDrawable(id));
	}

	/**
	 * 设置返回键的图片
	 * 
	 * @param id
	 */
	public void setBackImage(int id) {
		mBtBack.setImageDrawable(getResources().getDrawable(id));
	}

	public void setOnBackListener(android.view.View.OnClickListener listener) {
		// The same listener goes on both the back icon and the back text, so tapping either one
		// triggers it.
		mBtBack.setOnClickListener(listener);
		mTvBack.setOnClickListener(listener);
	}

	public void setOnSettingListener(android.view.View.OnClickListener listener) {
		mBtSetting.setOnClickListener(listener);
	}
	
	public void setOnSaveListener(android.view.View.OnClickListener listener) {
		mTvSave.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setTitle(int id) {
		mTvTitle.setText(id);
	}

	public void setTitleSize(float size) {
		// setTextSize(float) reads the size in scaled pixels.
		mTvTitle.setTextSize(size);
	}

	public void setBackText(String backText) {
		mTvBack.setText(backText);
	}
	
	public void setBackText(int id){
		mTvBack.setText(id);
	}
	
	public void setRightTv(String text){
		mTvSave.setText(text);
	}

	/**
	 * These getters return the child views so callers can change them beyond what the setters
	 * cover.
	 */
	public ImageButton getBackView() {
		return mBtBack;
	}

	public TextView getBackText() {
		return mTvBack;
	}

	public ImageButton getSettingView() {
		return mBtSetting;
	}
}
