/*
 * Shows one order's details, with accept, reject and call actions. The order id from the launching
 * intent is used on every onResume to fetch the order, and setData then fills the text fields, the
 * status label, the action buttons and the cost list. Accept and reject each open a confirm
 * dialog, send the request, and fetch the order again on success so the new status shows. Tapping
 * the expander slides the info panel by a fixed distance and rotates the arrow. The phone dialog
 * starts a call intent with the contact number that setData last stored.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.adapter.OrderInfoItemAdapter;
import com.velnerel.bean.OrderData;
import com.velnerel.bean.RoomItem;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ViewUtil;
import com.velnerel.view.NormalTopBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderInfoActivity extends BaseActivity implements
		OnClickListener {
	private NormalTopBar titleBar;
	private ListView roomList;
	private RelativeLayout showMoreView;
	private RelativeLayout orderInfoView;
	private TextView roomNameAndNum;
	private TextView orderStatusTv;
	private TextView curName;
	private TextView curPhone;
	private TextView curSay;
	private TextView orderNumTv;
	private TextView orderTimeTv;
	private TextView comeInTime;
	private TextView goOutTime;
	private TextView nightNum;
	private TextView totalPrice;
	private LinearLayout btnView;
	private ImageView callPhoneBtn;
	private Button cancelBtn;
	private Button agreeBtn;
	private OrderInfoActivity  mContext;
	private ImageView moreArrow;
	/**
	 * True only after the slide-down animation has ended. It picks which direction the next tap on
	 * showMoreView slides.
	 */
	private boolean isDown = false;
	private OrderData mOrderData;
	/**
	 * Slide distance in pixels, converted once from 105 dp in onCreate. The translation and the
	 * final margin both use it, so the panel rests where the animation stopped.
	 */
	private int upDownDis = 0;
	/**
	 * Reused buffer for the latest cost rows. It is cleared and refilled on each setData so that a
	 * refetch does not append duplicates.
	 */
	private ArrayList<RoomItem> costDetail;
	private OrderInfoItemAdapter adapter;
	private ListView myListView;
	private RelativeLayout downMoView;
	private TextView downNameMo;
	private TextView downPhoneMo;
	private TextView downSayMo;
	private TextView downOrderNumMo;
	private TextView downOrderTimeMo;
	private ImageView callPhoneMo;
	private RelativeLayout listRel;
	/**
	 * Set only by setData, so it is null until the first fetch completes. Both call buttons read
	 * it.
	 */
	private String curPhoneNum;
	/**
	 * May stay null if the intent has no extras; onResume then skips the fetch.
	 */
	private String orderId;
	private String activityName = "OrderInfoActivity";
	/**
	 * Only stores the order id and wires the views here; the first fetch happens in onResume,
	 * which always follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_activity);
		mContext = this;
		// Converted here rather than per animation, so both directions move by exactly the same
		// amount.
		upDownDis = ViewUtil.dp2Px(mContext, 105);
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			 orderId = b.getString("orderId");
		}
		initView();
	}
	
	private void initView()
	{
		titleBar = (NormalTopBar)findViewById(R.id.order_info_titlebar);
		titleBar.setTitle("订单详情");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		roomList = (ListView)findViewById(R.id.order_msg_list);
		showMoreView = (RelativeLayout)findViewById(R.id.show_more_view);
		showMoreView.setOnClickListener(this);
		orderInfoView = (RelativeLayout)findViewById(R.id.order_info_msg_view);
		moreArrow = (ImageView)findViewById(R.id.order_more);
		roomNameAndNum = (TextView)findViewById(R.id.order_room_style);
		orderStatusTv = (TextView)findViewById(R.id.order_flag);
		curName = (TextView)findViewById(R.id.order_cur_name);
		curPhone = (TextView)findViewById(R.id.order_cur_phone);
		curSay = (TextView)findViewById(R.id.order_cur_say);
		orderNumTv = (TextView)findViewById(R.id.order_num);
		orderTimeTv = (TextView)findViewById(R.id.order_time);
		comeInTime = (TextView)findViewById(R.id.order_in_time);
		goOutTime =(TextView) findViewById(R.id.order_go_time);
		nightNum =(TextView)findViewById(R.id.order_num_much);
		totalPrice = (TextView)findViewById(R.id.order_total_price);
		btnView = (LinearLayout)findViewById(R.id.order_info_btn_view);
		callPhoneBtn = (ImageView)findViewById(R.id.order_call_phone);
		callPhoneBtn.setOnClickListener(this);
		cancelBtn =(Button) findViewById(R.id.order_cancel_btn);
		cancelBtn.setOnClickListener(this);
		agreeBtn = (Button)findViewById(R.id.order_agree_btn);
		agreeBtn.setOnClickListener(this);
		// The same adapter also backs myListView. Filling it in setData therefore updates both
		// lists.
		adapter = new OrderInfoItemAdapter(this);
		roomList.setAdapter(adapter);
		costDetail = new ArrayList<RoomItem>();
		myListView = new ListView(this);
		myListView.setAdapter(adapter);
		// The "_mo" views mirror the contact and order fields and get the same text in setData.
		// callPhoneMo shares the dial behaviour of callPhoneBtn.
		downMoView = (RelativeLayout)findViewById(R.id.order_info_msg_view_mo);
		downNameMo = (TextView)findViewById(R.id.order_cur_name_mo);
		downPhoneMo = (TextView)findViewById(R.id.order_cur_phone_mo);
		downSayMo = (TextView)findViewById(R.id.order_cur_say_mo);
		downOrderNumMo = (TextView)findViewById(R.id.order_num_mo);
		downOrderTimeMo = (TextView)findViewById(R.id.order_time_mo);
		callPhoneMo = (ImageView)findViewById(R.id.order_call_phone_mo);
		callPhoneMo.setOnClickListener(this);
	}
	/**
	 * 获取订单详情信息
	 */
	private void getOrderInfo(String orderID)
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getOrderInfo(orderID,new ApiCallBack() {

			@Override
			public void completed(String result) {
				// The response body is expected to wrap the order under a "data" key; fastjson
				// maps that JSON string onto OrderData. Failures are ignored, so the screen keeps
				// whatever it last showed.
				String mData =  JSON.parseObject(result).getString("data");
				OrderData mOrderData = JSON.parseObject(mData,OrderData.class);
				if(mOrderData != null)
				{
					setData(mOrderData);
				}
			}

			@Override
			public void failed(int code, String message) {
			}
		});
	}
	private void  setData(OrderData info)
	{
		String name =  info.getRoomName();
		int num = info.getRoomCount();
		// For example, a name with room count 2 shows as "name (2间)".
		roomNameAndNum.setText(name+" ("+num+"间)");
		curName.setText("姓名："+info.getContactName());
		curPhoneNum = info.getContactMobile();
		curPhone.setText("电话："+curPhoneNum);
		curSay.setText(info.getRemark());
		orderNumTv.setText("订单号："+info.getOrderNumber());
		orderTimeTv.setText("下单时间："+info.getOrderTime());
		downNameMo.setText("姓名："+info.getContactName());
		downPhoneMo.setText("电话："+curPhoneNum);
		downSayMo.setText(info.getRemark());
		downOrderNumMo.setText("订单号："+info.getOrderNumber());
		downOrderTimeMo.setText("下单时间："+info.getOrderTime());
		// Assumes a "yyyy-MM-dd..." string: indices 5–6 give the month and 8–9 the day. A value
		// shorter than 10 characters throws StringIndexOutOfBoundsException.
		comeInTime.setText("入住："+info.getArriveTime().substring(5, 7)+"月"+info.getArriveTime().substring(8, 10)+"日");
		goOutTime.setText("离店："+info.getLeaveTime().substring(5, 7)+"月"+info.getLeaveTime().substring(8, 10)+"日");
		nightNum.setText(""+info.getNights());
		DecimalFormat df = new DecimalFormat("0.00");
		// The price arrives as a string and is shown with exactly two decimals, so "128.5" becomes
		// "总计：128.50". A null or non-numeric value throws.
		totalPrice.setText("总计："+df.format(Double.parseDouble(info.getTotalPrice())));
		String orderStatus = info.getStatus();
		//订单已付款
		if(orderStatus!=null&&"PAY_SUCCESS".equals(orderStatus))
		{
			btnView.setVisibility(View.VISIBLE);
			orderStatusTv.setText("已付款");
		}else
		{
			btnView.setVisibility(View.GONE);
		}
		//订单已确认
		if(orderStatus!=null&&"MERCHANT_CONFIRMED".equals(orderStatus))
		{
			orderStatusTv.setText("已确认");
		}
		//订单已完成
		if(orderStatus!=null&&"TRADE_FINISH".equals(orderStatus))
		{
			orderStatusTv.setText("已完成");
		}
		//订单已取消
		if(orderStatus!=null&&"MERCHANT_REJECT".equals(orderStatus))
		{
			orderStatusTv.setText("已取消");
		}
		//临时订单
		if("TEMPORARY_BOOKING".equals(info.getOrderType()))
		{
			btnView.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			agreeBtn.setVisibility(View.GONE);
		}
		// getCostDetail must return a non-null list. Each row's remaining count is set to the
		// order's room count before it reaches the adapter.
		ArrayList<RoomItem> details = info.getCostDetail();
		ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();
		for(int i = 0;i<details.size();i++)
		{
			RoomItem item = details.get(i);
			item.setRemain(info.getRoomCount());
			rooms.add(item);
		}
		if(rooms!=null)
		{
			 costDetail.clear();
			 costDetail.addAll(rooms);
		}
		// Clearing before the size check keeps the list empty when the new order has no cost rows.
		adapter.clear();
		if(costDetail != null&&costDetail.size()>0)
		{
			adapter.addAll(costDetail);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Checked apart from the else-if chain below; the top bar's back view is compared by id,
		// not by reference.
		if(v.getId() == R.id.bt_back)
		{
			finish();
		}
		if(v == showMoreView)
		{
			// isDown only flips in onAnimationEnd. A second tap within the 150 ms slide therefore
			// starts the same direction again.
			if(isDown == false)
			{
				//订单详情向下移动
				downAnim();
			}else
			{
				upAnim();
			}
		}else if(v == callPhoneBtn)
		{
			showPhoneDialog(curPhoneNum, curPhoneNum);
		}
		else if(v == cancelBtn)
		{
			//取消订单
			String msg = "是否拒绝订单";
			showCancelDialog(msg,orderId);
		}else if(v == agreeBtn)
		{
			//确认订单
			String msg = "是否接受订单";
			showAgreeDialog(msg,orderId);
			
		}else if(v == callPhoneMo)
		{
			showPhoneDialog(curPhoneNum, curPhoneNum);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume refreshes the order after returning from another screen, such
		// as the dialer.
		if(orderId!=null&&!"".equals(orderId))
		{
			getOrderInfo(orderId);
		}
		// Paired with onPageEnd in onPause under the same name, so the analytics page timing
		// covers the visible period.
		MobclickAgent.onPageStart(activityName);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activityName);
	}
	/**
	 * 确认订单
	 */
	private void confirmOrder(String orderID)
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.confirmOrder(orderID, new ApiCallBack() {

			@Override
			public void completed(String result) {
				// Any status other than "success", and any failure callback, leaves the screen
				// unchanged. On success the order is fetched again through the orderId field.
				String status =  JSON.parseObject(result).getString("status");
				if("success".equals(status))
				{
					getOrderInfo(orderId);
				}
			}

			@Override
			public void failed(int code, String message) {
				
			}
		});
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder(String orderID)
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.cancelOrder(orderID, new ApiCallBack() {
			
			@Override
			public void completed(String result) {
				// Same handling as confirmOrder: only a "success" status triggers a fetch to show
				// the new status.
				String status =  JSON.parseObject(result).getString("status");
				if("success".equals(status))
				{
					getOrderInfo(orderId);
				}
			}
			
			@Override
			public void failed(int code, String message) {
				
			}
		});
	}
	/**
	 * 订单向下移动动画
	 */
	private void  downAnim()
	{
		Interpolator lin = new AccelerateDecelerateInterpolator();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, upDownDis);
		animation.setInterpolator(lin);
		// setFillAfter holds the panel at the end position until onAnimationEnd moves it for real
		// with a top margin. Clearing the animation there stops the offset from being applied
		// twice.
		animation.setFillAfter(true);
		animation.setDuration(150);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				//订单详情图标箭头转动
				turnDown();
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				RelativeLayout.LayoutParams params = (LayoutParams) orderInfoView.getLayoutParams();
				// The top margin equals the translation distance, so the view lands where the
				// animation ended without a jump.
				params.setMargins(0, upDownDis, 0, 0);
				orderInfoView.setLayoutParams(params);
				orderInfoView.clearAnimation();	
				isDown = true;
			}
		});
		orderInfoView.startAnimation(animation);
	}
	/**
	 * 订单详情向上移动
	 */
	private void  upAnim()
	{
		Interpolator lin = new AccelerateDecelerateInterpolator();
		// Moves up by the same distance that downAnim moved it down, returning the panel to its
		// resting spot.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -upDownDis);
		animation.setInterpolator(lin);
		animation.setFillAfter(true);
		animation.setDuration(150);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				//订单详情图标箭头转动
				turnUp();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (LayoutParams) orderInfoView.getLayoutParams();
				// Resets the top margin to 0 and puts upDownDis into the bottom margin, where
				// downAnim had only changed the top.
				params.setMargins(0, 0,0, upDownDis);
				orderInfoView.setLayoutParams(params);
				orderInfoView.clearAnimation();
				isDown = false;
			}
			
		});
		orderInfoView.startAnimation(animation);
	}
	/**
	 * 下拉详情箭头旋转向下
	 */
	private void turnDown()
	{
		// Rotates about the arrow's centre from 0 to -90 degrees. fillAfter keeps that angle until
		// turnUp rotates it back from -90 to 0.
		RotateAnimation animation = new RotateAnimation(0, -90,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setFillAfter(true);
		moreArrow.startAnimation(animation);
	}
	/**
	 * 下拉详情箭头旋转向上
	 */
	private void turnUp()
	{
		RotateAnimation animation = new RotateAnimation(-90, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setFillAfter(true);
		moreArrow.startAnimation(animation);
	}
	/**
	 * 接受订单提醒
	 */
	private void showAgreeDialog(String msg,String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The custom layout replaces the window content only after show(), so show must come
		// first.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);

		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		// The order id travels on the view's tag. String.valueOf turns a null tag into "null"
		// rather than throwing.
		ok.setTag(orderId);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
	/**
	 * 取消订单提醒
	 */
	private void showCancelDialog(String msg,String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("确定");
		ok.setTag(orderId);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sends the reject request through cancelOrder. Its callback refetches the order.
				cancelOrder(String.valueOf(v.getTag()));
				dlg.dismiss();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}
	/**
	 * 拨打电话
	 */
	private void showPhoneDialog(String msg,final String phone) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);

		dialogMsg.setText(msg);
		// Final so the click listener can read the number back from the tag.
		final TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("呼叫");
		ok.setTag(phone);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ok.getTag()));
				startActivity(intent);
				dlg.dismiss();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}	
}
