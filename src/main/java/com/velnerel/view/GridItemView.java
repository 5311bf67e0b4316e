/*
 * A grid or tab cell that shows an icon, a title and an unread badge, inflated from grid_item_view
 * into itself. setTabIcon stores a normal image and a selected image and shows the normal one.
 * setTabSelected then switches between the stored ids, so set the icons before any change of
 * selection.
 */
package com.velnerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnerel.R;

public class GridItemView extends RelativeLayout {
	private ImageView mIvIcon;
	private TextView mTvTitle;
	private TextView mTvUnread;
	private int mNormalResId;
	private int mSelectedResId;
	private boolean mSelected;

	public GridItemView(Context context) {
		super(context);
		initView();
	}

	public GridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 填充布局文件
		android.view.View.inflate(getContext(), R.layout.grid_item_view, this);
		// 获取引用
		mTvTitle = (TextView) findViewById(R.id.grid_tv_title);
		mTvUnread = (TextView) findViewById(R.id.grid_tv_unread);
		mIvIcon = (ImageView) findViewById(R.id.grid_iv_icon);
		// 初始化
		setTabUnread(0);
	}

	public void setTabTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setTabUnread(int unreadCount) {
		// Zero or below hides the badge; 1 to 99 shows the number; 100 or more shows 99+, so 150
		// displays 99+.
		if (unreadCount <= 0) {
			mTvUnread.setVisibility(android.view.View.GONE);
		} else {
			mTvUnread.setVisibility(android.view.View.VISIBLE);
			if (unreadCount >= 100) {
				mTvUnread.setText("99+");
			} else {
				mTvUnread.setText(unreadCount + "");
			}
		}
	}

	public void setTabIcon(int normalResId, int selectedResId) {
		mNormalResId = normalResId;
		mSelectedResId = selectedResId;
		// Resets the icon to wrap content so each image shows at its own size.
		ViewGroup.LayoutParams mParams = mIvIcon.getLayoutParams();
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		mIvIcon.setLayoutParams(mParams);
		mIvIcon.setImageResource(normalResId);
	}

	public void setTabBg(int color) {
		mIvIcon.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setTabDrawableBg(int bgId) {
		// getDrawable(int) is deprecated, hence the suppression; View.setBackground needs API 16.
		mIvIcon.setBackground(getContext().getResources().getDrawable(bgId));
	}

	public void setTabSelected(boolean selected) {
		mSelected = selected;
		mIvIcon.setImageResource(mSelected ? mSelectedResId : mNormalResId);
	}

}
