/*
 * A ListView that paints a copy of the current section's header row over its top and puts a
 * pull-to-refresh header at position 0. Each scroll reaches the internal listener, which positions
 * the pinned copy before forwarding the event to the outside listener. onTouchEvent moves the
 * header through DONE, PULL, RELEASE and REFRESHING; the adapter observer returns REFRESHING to
 * DONE and drops the cached copy.
 */
package com.velnerel.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分组标题置顶的列表：适配器里 isItemViewTypePinned 为真的行是分组标题，该组滚动时它停在顶部，
 * 被下一个标题顶上去。
 * <p>
 * 位置 0 是一个下拉刷新头（所以数据从位置 1 开始）：在顶部下拉过头部高度后松手即调用
 * OnRefreshListener，适配器数据变化后自己收起；手指上推松手时调用 PullUpCallBack，
 * 是否已到底部由回调自己判断。
 */
public class PinnedSectionListView extends ListView {

	/** 分组标题置顶的适配器 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/** 上拉回调 */
	public interface PullUpCallBack {
		void pullUp();
	}

	/**
	 * Header states: DONE hides it, PULL shows it less than its full height, RELEASE means it is
	 * pulled at least its full height, REFRESHING shows it fully.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	/**
	 * Measured once in the constructor; a top padding of minus this value hides the header.
	 */
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private float mDownY;
	private float mPullStartY;
	private boolean mPulling;
	private int mTouchSlop;

	private OnRefreshListener mRefreshListener;
	private PullUpCallBack mPullUpCallBack;
	private OnScrollListener mDelegateScrollListener;

	private PinnedSectionListAdapter mPinnedAdapter;
	private android.view.View mPinnedView;
	private int mPinnedPosition = -1;
	/**
	 * Zero or negative: how far the pinned copy is pushed up by the next section header.
	 */
	private int mPinnedOffset;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The section header may have moved, so the cached copy is rebuilt on the next scroll.
			mPinnedPosition = -1;
			if (mState == STATE_REFRESHING) {
				setState(STATE_DONE);
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			updatePinnedView(firstVisibleItem);
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(0xFF999999);
		mHeaderText.setPadding(0, padding, 0, padding);
		mHeader.addView(mHeaderText);
		mHeaderText.setText("下拉刷新");
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// Added before any adapter, so data rows start at position 1; false keeps the header
		// unselectable.
		addHeaderView(mHeader, null, false);
		// The super call is needed because the overridden setter only stores a delegate.
		super.setOnScrollListener(mOnScrollListener);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullUpCallBack(PullUpCallBack callBack) {
		mPullUpCallBack = callBack;
	}

	/**
	 * 外部的滚动监听只是被转告，列表自己的滚动处理不受影响。
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mDelegateScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mPinnedAdapter != null) {
			mPinnedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// The adapter must implement PinnedSectionListAdapter; the cast throws otherwise.
		mPinnedAdapter = (PinnedSectionListAdapter) adapter;
		mPinnedAdapter.registerDataSetObserver(mDataSetObserver);
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
			case STATE_DONE:
				mHeader.setPadding(0, -mHeaderHeight, 0, 0);
				mHeaderText.setText("下拉刷新");
				break;
			case STATE_PULL:
				mHeaderText.setText("下拉刷新");
				break;
			case STATE_RELEASE:
				mHeaderText.setText("松开刷新");
				break;
			case STATE_REFRESHING:
				mHeader.setPadding(0, 0, 0, 0);
				mHeaderText.setText("正在刷新...");
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mState == STATE_REFRESHING || getFirstVisiblePosition() != 0) {
					mPulling = false;
					break;
				}
				if (!mPulling) {
					mPulling = true;
					mPullStartY = ev.getY();
				}
				// 拉动距离减半，拉起来有阻力
				int distance = (int) ((ev.getY() - mPullStartY) / 2);
				if (distance > 0) {
					if (mState == STATE_DONE) {
						// 交给列表的按下不再算点击或滚动
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					mHeader.setPadding(0, distance - mHeaderHeight, 0, 0);
					setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					return true;
				}
				if (mState != STATE_DONE) {
					setState(STATE_DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				if (mState == STATE_RELEASE) {
					setState(STATE_REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
					return true;
				}
				if (mState == STATE_PULL) {
					setState(STATE_DONE);
					return true;
				}
				// Pull-up fires on any lift at least the touch slop above the finger-down point,
				// wherever the list is scrolled, unless a pull state was handled above.
				if (ev.getAction() == MotionEvent.ACTION_UP && mDownY - ev.getY() > mTouchSlop
						&& mPullUpCallBack != null) {
					mPullUpCallBack.pullUp();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isPinned(int position) {
		// getAdapter() is the list's header-wrapping adapter, which reports a negative view type
		// for the refresh header, so that row is never pinned.
		int type = getAdapter().getItemViewType(position);
		return type >= 0 && mPinnedAdapter.isItemViewTypePinned(type);
	}

	/**
	 * 找出第一行所在的分组标题作为置顶行；下一个标题靠近时把它往上推。
	 */
	private void updatePinnedView(int firstVisibleItem) {
		if (mPinnedAdapter == null || getAdapter() == null) {
			return;
		}
		int section = -1;
		// Walks back from the first visible row to the nearest section header at or above it.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (i < getAdapter().getCount() && isPinned(i)) {
				section = i;
				break;
			}
		}
		if (section < 0) {
			mPinnedView = null;
			mPinnedPosition = -1;
			invalidate();
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = getAdapter().getView(section, mPinnedView, this);
			if (mPinnedView.getLayoutParams() == null) {
				mPinnedView.setLayoutParams(generateDefaultLayoutParams());
			}
			// The copy is never attached to the list, so it is measured at the list's inner width
			// and laid out by hand to get a size.
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		mPinnedOffset = 0;
		int pinnedHeight = mPinnedView.getHeight();
		// Checks the visible rows below the first for the next header; with a pinned height of 40
		// and that header's top at 25, the offset becomes -15 so the copy slides up as it arrives.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + getChildCount(); i++) {
			if (isPinned(i)) {
				int top = getChildAt(i - firstVisibleItem).getTop() - getPaddingTop();
				if (top < pinnedHeight) {
					mPinnedOffset = top - pinnedHeight;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the copy covers the rows beneath it, clipped to its own
		// size.
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
