/*
 * Hosts four order-list fragments in a swipeable pager, with a tab row above it and an underline
 * image that slides under the selected tab. The fragments list is filled before the adapter is
 * set, because FragmentViewPagerAdapter reads its size and entries from that list. The list is
 * public so each fragment can reach the others by index. Tapping a tab only sets the pager's
 * current item, which fires onPageSelected. That listener alone moves the underline, so swipes and
 * taps animate the same way.
 */
package com.velnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.FragmentViewPagerAdapter;
import com.velnerel.fragment.AllOrderListFragment;
import com.velnerel.fragment.ConfirmOrderListFragment;
import com.velnerel.fragment.FinishOrderListFragment;
import com.velnerel.fragment.PayedOrderListFragment;
import com.velnerel.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理: four order lists (all, paid, confirmed, finished) in a ViewPager. The title's
 * tv_title_reserve switches to the bill list, which switches back the same way.
 */
public class OrderListFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	public MainViewPager viewPager;
	/** The fragments look themselves up by index: All 0, Payed 1, Confirm 2, Finish 3. */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView mTabImg;
	/**
	 * One tab's share of the screen, a quarter of its width; on a 1080 px screen this is 270 px.
	 */
	private int mUnderLineWidth;
	/**
	 * Where the underline sits now, so each slide starts from the previous tab rather than from
	 * the left edge.
	 */
	private int mUnderLineFromX = 0;
	private String activityName = "OrderListFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_fragment_activity);
		mUnderLineWidth = getResources().getDisplayMetrics().widthPixels / 4;
		initView();
	}

	private void initView() {
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.tv_title_reserve).setOnClickListener(this);
		findViewById(R.id.all_order).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.payed_order).setOnClickListener(new MyOnClickListener(1));
		findViewById(R.id.checked_order).setOnClickListener(new MyOnClickListener(2));
		findViewById(R.id.ready_order).setOnClickListener(new MyOnClickListener(3));

		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		ViewGroup.LayoutParams laParams = mTabImg.getLayoutParams();
		// The underline is 4 px tall and exactly one tab wide.
		laParams.height = 4;
		laParams.width = mUnderLineWidth;
		mTabImg.setLayoutParams(laParams);

		fragments.add(new AllOrderListFragment());
		fragments.add(new PayedOrderListFragment());
		fragments.add(new ConfirmOrderListFragment());
		fragments.add(new FinishOrderListFragment());
		fragmentManager = getSupportFragmentManager();
		viewPager = (MainViewPager) findViewById(R.id.order_viewPager);
		// A limit of 4 covers all three neighbours of any page, so every page stays instantiated
		// while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Moving from page 1 to page 3 with 270 px tabs slides the underline from x 270 to
				// x 810, and setFillAfter keeps it there after the 150 ms animation ends.
				TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX, mUnderLineWidth * position, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(150);
				mTabImg.startAnimation(animation);
				mUnderLineFromX = mUnderLineWidth * position;
			}
		});
		viewPager.setAdapter(new FragmentViewPagerAdapter(fragmentManager, fragments));
	}

	/**
	 * Each tab view gets its own instance, which holds the page index that tab selects.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_title_reserve:
			Intent intent = new Intent();
			intent.setClass(this, BillListActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			// Finishing here makes the bill list replace this screen instead of stacking on top of
			// it, and overridePendingTransition(0, 0) makes the swap instant.
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(activityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}
}
