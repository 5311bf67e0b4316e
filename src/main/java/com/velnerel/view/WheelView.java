/*
 * A vertical wheel picker drawn by hand: the selected row sits between two lines at the vertical
 * center and carries the label, its neighbours are grey. A drag accumulates scrollOffset, which
 * turns into whole row changes each time it passes half a row, and every change of the selection
 * is pushed to a NumericWheelAdapter.
 */
package com.velnerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnerel.adapter.NumericWheelAdapter;
import com.velnerel.adapter.WheelAdapter;

/**
 * 竖直滚轮：上下拖动换选中项，选中项在中间两条线之间，后面跟着标签（如“ 年”）。
 * 选中项变化时告诉 NumericWheelAdapter，它的 getValues() 就是当前选中的值。
 */
public class WheelView extends android.view.View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private String label = "";
	private int currentItem = 0;
	/** 手指拖动、还没换成整行的距离 */
	private float scrollOffset = 0;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Twice the text size, which is 18 scaled pixels; five rows give the view's preferred height.
	 */
	private final int itemHeight;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		notifyAdapter();
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/**
	 * 超出适配器范围的位置不处理。
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		scrollOffset = 0;
		notifyAdapter();
		invalidate();
	}

	private void notifyAdapter() {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).setCurrentItem(currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Room for the longest item in digit widths plus the label, with one item height as
		// margin; with no adapter and an empty label the width is just itemHeight.
		int width = (int) (paint.measureText("0") * maxLength + paint.measureText(label)) + itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shift that puts the text's vertical middle on the row's center line.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Three rows on each side of the selection, one more than fit, so rows sliding in during a
		// drag are drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0) {
				text = text + label;
				paint.setColor(0xFF333333);
			} else {
				paint.setColor(0xFF999999);
			}
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// 拖过半行就换到上一项或下一项
				while (scrollOffset > itemHeight / 2f && currentItem > 0) {
					// Example: with itemHeight 100 a drag of 130 px down moves one item back and
					// leaves an offset of 30.
					currentItem--;
					scrollOffset -= itemHeight;
				}
				while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
					currentItem++;
					scrollOffset += itemHeight;
				}
				// At the first or last item the loops stop, so this clamp caps the offset at half
				// a row.
				scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
				notifyAdapter();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting snaps back to the row already selected; the selection itself does not
				// change.
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
