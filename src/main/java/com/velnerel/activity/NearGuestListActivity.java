/*
 * Shows four fragment lists of nearby guests in a swipeable pager, with a row of tabs and a
 * sliding underline, and lets the user switch order taking on or off from the title bar. onCreate
 * reads the screen width to size the underline and loads the current status from MySession before
 * initView builds the tabs and the pager. Tab clicks and swipes both go through the pager, whose
 * page-change listener moves the underline. The right title button calls openNear directly, or
 * goes through a confirm dialog to closeNear when taking is on. Both write the new status back to
 * the session on success.
 */
package com.velnerel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.R;
import com.velnerel.content.MySession;
import com.velnerel.fragment.NearAllListFragment;
import com.velnerel.fragment.NearNewListFragment;
import com.velnerel.fragment.NearSerListFragment;
import com.velnerel.fragment.NearTBCListFragment;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.MainViewPager;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近游客的类
 *
 */
public class NearGuestListActivity extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout mTab1;
	private RelativeLayout mTab2;
	private RelativeLayout mTab3;
	private RelativeLayout mTab4;
	public MainViewPager viewPager;

	private NormalTopBar titleBar;
	private int mScreenWidth;
	private int mUnderLineWidth;
	/**
	 * Offset where the underline last stopped; each animation starts from here so the line slides
	 * on from its current tab instead of jumping back to 0.
	 */
	private int mUnderLineFromX = 0;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;
	private int zero = 0;
	private int one;
	private int two;
	private int three;
	private ImageView mTabImg;
	/**
	 * Replaced in onCreate by the session value. Only "open" and "close" have any effect in
	 * initView and onClick.
	 */
	private String nearStat = "on";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_guest_list_activity);
		this.mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each tab gets a quarter of the screen; for example, a 1080 px wide screen gives a 270 px
		// underline, and tab 2 then sits at offset 540.
		mUnderLineWidth = mScreenWidth / 4;
		one = mUnderLineWidth;
		two = one * 2;
		three = one * 3;
		// Must be read before initView, because initView picks the right-button label from it.
		nearStat = MySession.getInstance().getNearStat();
		initView();
	}

	private void initView() {
		titleBar = (NormalTopBar) findViewById(R.id.order_list_top_bar);
		titleBar.setTitle("附近游客");
		titleBar.setBackRightVisibility(true);
		titleBar.setBtSettingVisibility(false);
		titleBar.setBackTextVisibility(false);
		// Back and the right button both route to this activity's onClick, which tells them apart
		// by view id.
		titleBar.setOnBackListener(this);
		titleBar.setOnSaveListener(this);

		// If the status is neither "open" nor "close", the right text keeps its layout default and
		// onClick ignores the button.
		if ("open".equals(nearStat))
			titleBar.setRightTv("关闭接单");
		else if ("close".equals(nearStat))
			titleBar.setRightTv("开始接单");
		mTab1 = (RelativeLayout) findViewById(R.id.all_order);
		mTab2 = (RelativeLayout) findViewById(R.id.payed_order);
		mTab3 = (RelativeLayout) findViewById(R.id.checked_order);
		mTab4 = (RelativeLayout) findViewById(R.id.ready_order);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		// Each index matches the order in which fragments are added below, so tab n selects page
		// n.
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));
		ViewGroup.LayoutParams laParams = mTabImg.getLayoutParams();
		// A 4 px high bar exactly one tab wide.
		laParams.height = 4;
		laParams.width = mUnderLineWidth;
		mTabImg.setLayoutParams(laParams);
		mTabImg.setVisibility(View.VISIBLE);

		fragments.add(new NearAllListFragment());
		fragments.add(new NearNewListFragment());
		fragments.add(new NearTBCListFragment());
		fragments.add(new NearSerListFragment());
		fragmentManager = getSupportFragmentManager();
		viewPager = (MainViewPager) findViewById(R.id.viewPager);
		// A limit of 4 covers all other pages, so the pager keeps every fragment view attached
		// while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Hands out each fragment's root view as the page object rather than the fragment itself,
	 * which is why isViewFromObject compares the view directly.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position)
					.getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				// 如果Fragment还没有added
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Added with only a tag and no container id; the view is attached to the pager by
				// hand below.
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				/**
				 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
				 * 会在进程的主线程中，用异步的方式来执行。 如果想要立即执行这个等待中的操作，就要调用本方法。
				 * 一般在做ViewPager切换操作的时候会使用到。
				 */
				fragmentManager.executePendingTransactions();
			}
			// Skips adding a view that is already attached, since a view can have only one parent
			// and a second addView would throw.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Positions 0 to 3 pass their own index to the underline; any other position is
			// ignored.
			switch (arg0) {
			case 0:
				doUnderLineAnimation(0);
				break;
			case 1:
				doUnderLineAnimation(1);
				break;
			case 2:
				doUnderLineAnimation(2);
				break;
			case 3:
				doUnderLineAnimation(3);
				break;

			default:
				break;
			}
		}
	}

	private void doUnderLineAnimation(int iCurItem) {
		// Slides from the last stop to the new tab's offset; for example, from tab 1 to tab 3 it
		// moves from 270 to 810 on a 1080 px screen, over 150 ms.
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX,
				mUnderLineWidth * iCurItem, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// TranslateAnimation does not move the view's layout position, so fillAfter keeps the bar
		// drawn at its end point. mUnderLineFromX records that point for the next slide.
		animation.setFillAfter(true);
		animation.setDuration(150);
		mTabImg.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth * iCurItem;
	}

	private void openNear() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.openNearOrder(new ApiCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void completed(String result) {
				// The response is a JSON object whose status and message fields decide which toast
				// is shown.
				JSONObject json = JSON.parseObject(result.toString());
				String status = json.getString("status");
				String message = json.getString("message");
				// Any status other than "success" shows the server's message. A failed request shows
				// the network toast of RequestDataApiImpl.
				if (!"success".equals(status)) {
					Toast.makeText(NearGuestListActivity.this, message,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(NearGuestListActivity.this, "开始接单",
							Toast.LENGTH_LONG).show();
					// Updating the field, the label and the session together makes the next click
					// on the right button take the close path.
					nearStat = "open";
					titleBar.setRightTv("关闭接单");
					// 附近游客状态
					MySession.getInstance().setNearStat(nearStat);
				}
			}

			@Override
			public void failed(int arg0, String arg1) {
			}

		});
	}

	/**
	 * Same request and response handling as openNear, but on success it also leaves the screen.
	 */
	private void closeNear() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.closeNearOrder(new ApiCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void completed(String result) {
				JSONObject json = JSON.parseObject(result.toString());
				String status = json.getString("status");
				String message = json.getString("message");
				if (!"success".equals(status)) {
					Toast.makeText(NearGuestListActivity.this, message,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(NearGuestListActivity.this, "停止接单",
							Toast.LENGTH_LONG).show();
					nearStat = "close";
					titleBar.setRightTv("开始接单");
					// 附近游客状态
					MySession.getInstance().setNearStat(nearStat);
					finish();
				}
			}

			@Override
			public void failed(int arg0, String arg1) {
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		} else if (v.getId() == R.id.tv_save) {
			// Opening needs no confirmation; closing first asks the user through a dialog.
			if ("open".equals(nearStat)) {
				showCloseDialog("关闭接单  客户端将停止向您推送新客人的消息");
			} else if ("close".equals(nearStat))
				openNear();
		}
	}

	/**
	 * 确认关闭接单的对话框
	 *
	 * @param msg
	 */
	private void showCloseDialog(String msg) {
		// The dialog is shown first and its window then given the custom layout, so the ids below
		// are looked up in that layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确认");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close request runs asynchronously; the dialog is dismissed at once without
				// waiting for the result.
				closeNear();
				dlg.dismiss();
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
}
