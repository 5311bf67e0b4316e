/*
 * Shows one nearby guest's order that is in service, fetched by the intentionId passed in the
 * launching intent's extras. onCreate binds the views in initView first, then getNearSerGuestInfo
 * fills them from the server response and stores the contact number used by the call button. The
 * cost-detail panel starts hidden and onClick toggles it with an arrow rotation, tracked by
 * moreShow. The phone icon opens a confirm dialog that places a call to the stored number.
 */
package com.velnerel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velnerel.R;
import com.velnerel.bean.NearOrderListItemDesc;
import com.velnerel.bean.NearOrderinfo;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.text.DecimalFormat;

/**
 * 服务界面——附近游客
 * 
 *
 */
public class NearGuestSerActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView numTv;
	private NormalTopBar titleBar;
	private TextView roomNameAndNum;
	private TextView roomPrice;
	private TextView timeIn;
	private TextView timeOut;
	private TextView totelPrice;
	private TextView creatTime;
	private TextView muuchPrice;
	private RelativeLayout muchBtn;
	private ImageView phoneBtn;
	private ImageView moreArrowIcon;
	private ImageView line;
	/**
	 * True while the detail panel and its divider line are visible; each click on muchBtn flips
	 * it.
	 */
	private boolean moreShow = false;

	private TextView guestName;
	private TextView guestPhone;
	private TextView orderNum;
	private TextView payTime;
	private RelativeLayout muchView;
	/**
	 * Set only once an order has loaded; until then the phone icon does nothing.
	 */
	private String phoneNum;
	private String intentionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_guest_ser_activity);
		Bundle data = getIntent().getExtras();
		// Without extras, intentionId stays null and is still passed to the request.
		if (data != null) {
			intentionId = data.getString("intentionId");
		}
		initView();
		getNearSerGuestInfo(intentionId);
	}

	@SuppressLint("NewApi")
	private void initView() {
		titleBar = (NormalTopBar) findViewById(R.id.near_ser_guest_top_bar);
		titleBar.setTitle("服务中");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);

		numTv = (TextView) findViewById(R.id.num_room);

		roomNameAndNum = (TextView) findViewById(R.id.room_name_and_num);
		roomPrice = (TextView) findViewById(R.id.room_price);
		timeIn = (TextView) findViewById(R.id.room_in_time);
		timeOut = (TextView) findViewById(R.id.room_out_time);
		totelPrice = (TextView) findViewById(R.id.room_totel_price);
		creatTime = (TextView) findViewById(R.id.room_mush_time);
		muuchPrice = (TextView) findViewById(R.id.room_much_price);
		muchBtn = (RelativeLayout) findViewById(R.id.much_btn);
		muchBtn.setOnClickListener(this);

		guestName = (TextView) findViewById(R.id.guest_name);
		guestPhone = (TextView) findViewById(R.id.guest_phone);
		orderNum = (TextView) findViewById(R.id.guest_order_num);
		payTime = (TextView) findViewById(R.id.guest_order_pay_time);
		muchView = (RelativeLayout) findViewById(R.id.room_much_msg_view);
		// The panel and the line start hidden to match moreShow being false.
		muchView.setVisibility(View.GONE);
		moreArrowIcon = (ImageView) findViewById(R.id.order_msg_more);
		phoneBtn = (ImageView) findViewById(R.id.guest_phone_icon);
		phoneBtn.setOnClickListener(this);
		line = (ImageView) findViewById(R.id.near_order_room_totel_line);
		line.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void getNearSerGuestInfo(String intentionId) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getNearOrderInfo(intentionId, new ApiCallBack() {
			@Override
			public void completed(String result) {
				// The "data" field of the response holds the order info as its own JSON text, so
				// it is parsed a second time.
				String mData = JSON.parseObject(result).getString("data");
				NearOrderinfo orderInfo = JSON.parseObject(mData,
						NearOrderinfo.class);
				if (orderInfo != null) {
					numTv.setText(String.valueOf(orderInfo.getRoomCount()));
					NearOrderListItemDesc order = orderInfo.getOrder();
					if (order != null) {
						DecimalFormat df = new DecimalFormat("0.00");
						// When an order is present, its room count replaces the one taken from
						// orderInfo.
						numTv.setText(String.valueOf(order.getRoomCount()));
						roomNameAndNum.setText(order.getRoomName() + "("
								+ order.getRoomCount() + "间)");
						String orderStatus = order.getStatus();
						// Any status not listed here leaves the roomPrice text unchanged.
						if ("PAY_SUCCESS".equals(orderStatus)) {
							roomPrice.setText("已付款");// 已付款
						} else if (orderStatus != null
								&& "MERCHANT_CONFIRMED".equals(orderStatus)) {
							roomPrice.setText("已确认");
						} else if (orderStatus != null
								&& "TRADE_FINISH".equals(orderStatus)) {
							roomPrice.setText("已完成");
						} else if (orderStatus != null
								&& "MERCHANT_REJECT".equals(orderStatus))
							roomPrice.setText("已取消");
						// For a value shaped like yyyy-MM-dd, characters 5 to 7 are the month and
						// 8 to 10 the day. A shorter string throws
						// StringIndexOutOfBoundsException.
						timeIn.setText("入住："
								+ order.getArriveTime().substring(5, 7) + "月"
								+ order.getArriveTime().substring(8, 10) + "日");
						timeOut.setText(" 离店："
								+ order.getLeaveTime().substring(5, 7) + "月"
								+ order.getLeaveTime().substring(8, 10) + "日");
						// The total is formatted to two decimals, then trimmed: 128.5 gives
						// "128.50", which becomes "128.5", and 200 gives "200.00", which becomes
						// "200".
						totelPrice
								.setText("￥"
										+ subZeroAndDot(String.valueOf(df
												.format(order.getTotalPrice()))));
						// Only the first cost-detail entry is shown: its date cut to 10
						// characters, and its price times the room count.
						creatTime.setText(order.getCostDetail().get(0)
								.getDate().substring(0, 10));
						muuchPrice.setText("￥"
								+ order.getCostDetail().get(0).getPrice() + "*"
								+ order.getRoomCount());
						guestName.setText(order.getContactName());
						phoneNum = order.getContactMobile();
						guestPhone.setText(phoneNum);
						orderNum.setText(order.getOrderNumber());
						payTime.setText(order.getOrderTime()
								.substring(0, 10));
					}
				}
			}

			@Override
			public void failed(int arg0, String arg1) {
				Toast.makeText(NearGuestSerActivity.this, arg1, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String subZeroAndDot(String s) {
		// The check runs only when a dot appears after the first character, so "100" keeps its
		// zeros. The anchored pattern removes every trailing zero, turning "1.00" into "1.", and
		// then the dot goes, leaving "1".
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;
	}

	private void turnDown() {
		// Rotates the arrow by -90 degrees about its centre over 100 ms; fillAfter holds that
		// angle until turnUp reverses it.
		RotateAnimation animation = new RotateAnimation(0, -90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(100);
		animation.setFillAfter(true);
		moreArrowIcon.startAnimation(animation);
	}

	private void turnUp() {
		RotateAnimation animation = new RotateAnimation(-90, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(100);
		animation.setFillAfter(true);
		moreArrowIcon.startAnimation(animation);
	}

	/**
	 * 确认拨打游客电话的对话框
	 */
	private void showPhoneDialog(String msg, final String phone) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		dialogMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("拨打");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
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

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void onClick(View v) {
		// After finish() the method continues, but the checks below compare against other views,
		// so they do not match.
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		if (v == muchBtn) {
			if (!moreShow) {
				moreShow = true;
				turnDown();
				muchView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			} else if (moreShow) {
				moreShow = false;
				turnUp();
				muchView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		} else if (v == phoneBtn) {
			String msg = "是否拨打游客电话";
			// A null or empty number shows no dialog.
			if (phoneNum != null && !"".equals(phoneNum)) {
				showPhoneDialog(msg, phoneNum);
			}
		}
	}
}
