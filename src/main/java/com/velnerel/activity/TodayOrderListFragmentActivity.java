/*
 * Two-page pager screen with the bill-order fragment at position 0 and the order fragment at
 * position 1. Two tab rows select the pages, and an underline image half the screen wide slides
 * under the selected page. The start page comes from the intent extra "pageIndex", defaulting to
 * 0. The adapter adds each fragment through the FragmentManager the first time it is needed, then
 * places that fragment's view directly in the pager.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.fragment.TodayBillOrderListFragment;
import com.velnerel.fragment.TodayOrderListFragment;
import com.velnerel.view.MainViewPager;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

public class TodayOrderListFragmentActivity extends FragmentActivity implements View.OnClickListener{

	private NormalTopBar titleBar;
	private FragmentManager fragmentManager;
	public MainViewPager viewPager;
	/**
	 * The list order defines page positions (0 bill orders, 1 orders); getCount, the tab indexes
	 * and the underline offsets all depend on it.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private int zero = 0;
	private int one;
	
	private RelativeLayout mTab1;
	private RelativeLayout mTab2;
	
	private ImageView mTabImg;
	

	private int mUnderLineWidth;
	private int mScreenWidth;
	/**
	 * X offset where the underline currently rests, used as the start of the next slide.
	 */
	private int mUnderLineFromX = 0;
	private String activityName = "TodayOrderListFragmentActivity";
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.today_order_list_fragment_activity);  
        
        mScreenWidth = getResources().getDisplayMetrics().widthPixels; 
        
        // With the underline half the screen wide, page index times width gives its x position;
        // for example, a 1080 px screen gives a 540 px underline, so page 1 sits at x 540.
        mUnderLineWidth = mScreenWidth / 2;
        one = mUnderLineWidth;
        initView();
        // Runs after initView has set the adapter, which the pager needs before it can select a
        // page.
        viewPager.setCurrentItem(getPageIndex());
    }

    private int getPageIndex(){
    	return getIntent().getIntExtra("pageIndex",0);
    }
    private void initView() {
    	titleBar = (NormalTopBar)findViewById(R.id.today_order_list_top_bar);
		titleBar.setTitle("今日订单");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		mTab1 = (RelativeLayout) findViewById(R.id.today_order_view);
		mTab2 = (RelativeLayout) findViewById(R.id.today_bill_order_view);
		
		mTabImg = (ImageView) findViewById(R.id.today_img_tab_now);
		
		// mTab1 (today_order_view) selects page 1, the order fragment, and mTab2 selects page 0,
		// the bill-order fragment.
		mTab1.setOnClickListener(new MyOnClickListener(1));
		mTab2.setOnClickListener(new MyOnClickListener(0));
		
		ViewGroup.LayoutParams laParams = mTabImg.getLayoutParams();
		// Fixed 4 px height with the underline width computed in onCreate.
		laParams.height = 4;
		laParams.width = mUnderLineWidth;
		mTabImg.setLayoutParams(laParams);
		mTabImg.setVisibility(View.VISIBLE);
        
        fragments.add(new TodayBillOrderListFragment());
        fragments.add(new TodayOrderListFragment());
        fragmentManager = getSupportFragmentManager();
        viewPager = (MainViewPager) findViewById(R.id.today_order_viewPager);
        // A limit of 2 keeps both pages alive, so neither fragment's view is removed while paging.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(new MyPagerAdapter()); 
	}
    
    /**
     * Slides from the last resting x to index * width over 150 ms. fillAfter keeps the drawn
     * underline at the end point because the view's layout position does not move. The new x is
     * then recorded, so a move from page 0 to 1 on a 1080 px screen goes 0 to 540.
     */
    private void doUnderLineAnimation(int index){
		TranslateAnimation animation = new TranslateAnimation(
				mUnderLineFromX, mUnderLineWidth*index, 
				0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true); 
		animation.setDuration(150);
		mTabImg.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth*index;
	}
    
    private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int pageIndex) {
			index = pageIndex;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
    };
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) { 
		}
		@Override
		public void onPageScrolled(int arg0,float arg1, int arg2) { 
		}
		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 exist, matching the two fragments.
			switch (position) {
			case 0:
				doUnderLineAnimation(0);
				break;
			case 1:
				doUnderLineAnimation(1);
				break;
				
			default:
				break;
			}
		}
	}

    private class MyPagerAdapter extends PagerAdapter {   
        @Override   
        public boolean isViewFromObject(View arg0, Object arg1) {   
            // Each page's key object is the fragment's own view, as returned by instantiateItem.
            return arg0 == arg1;   
        }   
        @Override   
        public int getCount() {   
            return fragments.size();   
        }   
        @Override   
        public void destroyItem(View container, int position, Object object) {   
            ((ViewPager) container).removeView(fragments.get(position).getView());   
        }   
        @Override   
        public Object instantiateItem(ViewGroup container, int position) {   
            Fragment fragment = fragments.get(position);   
            // The fragment is added without a container, tagged by its simple class name.
            // executePendingTransactions runs the add at once, so the fragment's view exists
            // before getView() is used below.
            if (!fragment.isAdded()) { // 如果fragment还没有added   
                FragmentTransaction ft = fragmentManager.beginTransaction();   
                ft.add(fragment, fragment.getClass().getSimpleName());   
                ft.commit();   
                
                fragmentManager.executePendingTransactions();   
            }   
            // The view is attached only when it has no parent, so a page instantiated again is not
            // added to the pager twice.
            if (fragment.getView().getParent() == null) {   
                container.addView(fragment.getView()); // 为viewpager增加布局
            }   
            return fragment.getView();   
        }   
    }
    
    
	@Override
	public void onClick(View v) { 
		// The top bar's back button finishes the screen; tab rows use their own MyOnClickListener
		// instead.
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
