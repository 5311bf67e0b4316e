/*
 * Shows the details of one direct-pay bill. The bill id arrives as the "bill" string extra and is
 * sent to getBillInfo. The response's data object is parsed into Billdata and written into six
 * text views. A call button opens a custom dialog whose confirm button places a phone call at
 * once, and page start and end are reported to analytics in onResume and onPause.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.bean.Billdata;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;

import java.text.DecimalFormat;

public class BillDescActivity extends BaseActivity implements View.OnClickListener {
	private TextView priceTv, allowMoneyTv, getMoneyTv, orderTimeTv,
			orderIdTv, orderUserPhoneTv;
	private Billdata bill;
	private String directPayId;
	private NormalTopBar titleBar;
	private Button callPhone;
	private TextView phoneTv;
	private BillDescActivity mContext;

	private String activityName="BillDescActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_desc_activity);
		mContext = this;
		Bundle data = getIntent().getExtras();
		// Without extras, directPayId stays null and is still passed to getBill.
		if (data != null) {
			directPayId = data.getString("bill");
		}
		initView();
		getBill(directPayId);
	}

	private void initView() {
		titleBar = (NormalTopBar) findViewById(R.id.bill_desc_top_bar);
		titleBar.setTitle("买单详情");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		phoneTv = (TextView) findViewById(R.id.bill_desc_phone);
		priceTv = (TextView) findViewById(R.id.bill_price);
		allowMoneyTv = (TextView) findViewById(R.id.bill_allow_money_text);
		getMoneyTv = (TextView) findViewById(R.id.bill_get_money_text);
		orderIdTv = (TextView) findViewById(R.id.bill_order_id);
		orderTimeTv = (TextView) findViewById(R.id.bill_order_time);
		orderUserPhoneTv = (TextView) findViewById(R.id.bill_user_phone);
		callPhone=(Button)findViewById(R.id.call_phone);
		callPhone.setOnClickListener(this);
	}
	
	private void getBill(String bId) {
		final RequestDataApi requestDataApi=new RequestDataApiImpl(BillDescActivity.this);
		requestDataApi.getBillInfo(bId, new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}

			@Override
			public void completed(String result) {
				// The envelope's data string is parsed a second time, as Billdata; if that yields
				// null, the views keep their layout text.
				String mData = JSON.parseObject(result).getString("data");
				Billdata bill = JSON.parseObject(mData, Billdata.class);
				// Amounts are printed with two decimals, so 12.5 shows as 12.50 and 3 as 3.00.
				DecimalFormat df = new DecimalFormat("0.00");
				if (bill != null) {
					priceTv.setText("消费：￥"+df.format(bill.getConsumption()));
					allowMoneyTv.setText("奖励：￥"+df.format(bill.getSubsidy()));
					getMoneyTv.setText("实收：￥"+df.format(bill.getIncome()));
					orderIdTv.setText("订单号：" + bill.getDirectPayNumber());
					orderTimeTv.setText("消费时间：" + bill.getConsumeTime());
					orderUserPhoneTv.setText("手机：" + bill.getCustomerMobile());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_back) {
			finish();
		}
		
		// The button is matched by reference, while the back button above is matched by id; both
		// go through this same listener.
		if(v==callPhone){
        	String msgStr="4000000000";
        	String phoneStr="4000000000";
        	// The message and the number are the same string here, and the dial intent below
        	// builds its own tel: URI.
        	showPhoneDialog( msgStr, phoneStr );
		}
	}
	
	
	
	private void showPhoneDialog(String msg,String phone){
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
            // The dialog is shown before its content is set, because AlertDialog installs its own
            // layout when first shown; setting the content afterwards replaces that layout.
            dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.a_dialog_view);
        // 内容：
        TextView dialogMsg = (TextView) window
                .findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);
        // 确定按钮事件
        TextView ok=(TextView) window.findViewById(R.id.agree_btn);
        ok.setText("呼叫");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_CALL dials without opening the dialer and needs the CALL_PHONE
                // permission; without it, startActivity throws SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                dlg.dismiss();
            }
        });
        TextView cancel=(TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(activityName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( activityName);
	}

}
