/*
 * Shows two fragment pages, rooms and room orders, in a pager under a two-tab row with a sliding
 * underline, laid out like the order list screen but with half-width tabs. Fragments are added to
 * the list before the adapter is set, since the adapter reads them by position. A tab tap only
 * changes the current item, so onPageSelected moves the underline for taps and swipes alike.
 * onClick handles only the back button.
 */
package com.velnerel.activity;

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
import com.velnerel.fragment.RoomInFragment;
import com.velnerel.fragment.RoomOrderFragment;
import com.velnerel.view.MainViewPager;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 房态: the rooms to book at the desk (page 0) and the bookings made there (page 1).
 */
public class RoomTrendsFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	public MainViewPager viewPager;
	/** The fragments look themselves up by index: RoomIn 0, RoomOrder 1. */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView mTabImg;
	private int mUnderLineWidth;
	/**
	 * The underline's current x, which is where the next slide starts.
	 */
	private int mUnderLineFromX = 0;
	private String activityName = "RoomTrendsFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_trends_fragment_activity);
		// Each tab gets half the screen width, so a 720 px screen gives 360 px.
		mUnderLineWidth = getResources().getDisplayMetrics().widthPixels / 2;
		initView();
	}

	private void initView() {
		NormalTopBar titleBar = (NormalTopBar) findViewById(R.id.room_trends_top_bar);
		titleBar.setTitle("房态");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		findViewById(R.id.room_in_view).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.room_order_view).setOnClickListener(new MyOnClickListener(1));

		mTabImg = (ImageView) findViewById(R.id.room_img_tab_now);
		ViewGroup.LayoutParams laParams = mTabImg.getLayoutParams();
		laParams.height = 4;
		laParams.width = mUnderLineWidth;
		mTabImg.setLayoutParams(laParams);

		fragments.add(new RoomInFragment());
		fragments.add(new RoomOrderFragment());
		fragmentManager = getSupportFragmentManager();
		viewPager = (MainViewPager) findViewById(R.id.room_viewPager);
		// With only two pages, a limit of 2 keeps both alive at all times.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Switching from page 0 to page 1 on a 720 px screen slides the underline from x 0
				// to x 360 in 150 ms, and it stays there.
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
	 * Each tab view is bound to one page index.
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
		if (v.getId() == R.id.bt_back) {
			finish();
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
