/*
 * Serves both adding and editing a customer. An intent extra "edit" of -1 switches to edit mode,
 * which preloads name and phone, renames the bar and reveals a delete row. Saving needs a
 * non-empty name and an 11-character phone, then sends an update or an add request; deleting asks
 * for confirmation first. Each response callback stores the server's status in a shared field.
 * Server errors, and an added customer's result text, appear in one reusable dialog that
 * highlights words marked with braces, and its confirm button reads the stored status to decide
 * whether to close the screen.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.CustomDialog;
import com.velnerel.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener{
	
	private NormalTopBar	titleBar ;
	private EditText edit_name,edit_phone;
	/**
	 * Last status from any request callback, read by the dialog's confirm button; it is set before
	 * every call that shows the dialog.
	 */
	private String status;
	private CustomDialog dialog;
	private int isedit=0;//-1为编辑状态
	private int customerId;
	private String customerName;
	private String mobile;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_customer);
		// initView must run first, since setData writes into the title bar and edit fields that
		// initView looks up.
		initView();
		setData();
		
	}
	
	private void setData(){
		isedit=getIntent().getIntExtra("edit",0);
		
		if(isedit==-1){//编辑顾客信息
			// The caller must pass customerId as a numeric string; a missing or non-numeric value
			// makes parseInt throw.
			customerId=Integer.parseInt(getIntent().getStringExtra("customerId"));
			customerName=getIntent().getStringExtra("customerName");
			mobile=getIntent().getStringExtra("mobile");
			titleBar.setTitle("编辑信息");
			titleBar.setRightTv("保存");
			RelativeLayout rl_delete=(RelativeLayout)this.findViewById(R.id.rl_delete);
			rl_delete.setVisibility(View.VISIBLE);
			edit_name.setText(customerName);
			edit_phone.setText(mobile);
		}
		
	}
	
	
	
	
	private void initView() {
		titleBar = (NormalTopBar)findViewById(R.id.add_customer_top_bar);
		titleBar.setTitle("添加顾客");
		titleBar.setBackTextVisibility(false);
		titleBar.setBtBackVisibility(true);
		titleBar.setBackRightVisibility(true);
		titleBar.setBtSettingVisibility(false);
		titleBar.setOnBackListener(this);
		titleBar.setRightTv("确定");
		titleBar.setOnSaveListener(this);
		edit_name=(EditText)this.findViewById(R.id.edit_name);
		edit_phone=(EditText)this.findViewById(R.id.edit_phone);
		// Built once and reused by every getTextShowDialog call, which only swaps its title and
		// content.
		dialog = new CustomDialog(AddCustomerActivity.this, R.style.LocationDialog);
        dialog.setContentView(R.layout.layout_dialog_customer);
        android.view.WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		RelativeLayout btn=(RelativeLayout)dialog.findViewById(R.id.confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Success closes both the dialog and the activity; any other status closes only
				// the dialog and leaves the form open.
				if (status.equals("success")) {
					dialog.cancel();
					finish();
				}else {
					dialog.cancel();
				}
			}
		});
	}
	
	private void addCustomer(){
		 RequestDataApi request = new RequestDataApiImpl(this);
		 String text_name=edit_name.getText().toString();
		 String text_phone=edit_phone.getText().toString();
		 if(text_name.length()>0&&text_phone.length()>0){
			 request.addCustomer(text_name, text_phone,new ApiCallBack() {
					
					@Override
					public void failed(int code, String message) {
						
					}
					
					@Override
					public void completed(String result) {
						JSONObject	mJSONObject = JSON.parseObject(result);
						status = mJSONObject.getString("status");
						// On success the data field is parsed by Gson into AddCustomerResponse,
						// and its result text becomes the dialog body; an empty data field shows
						// nothing.
						if (status.equals("success")) {
							String mData = mJSONObject.getString("data");
							if (mData != null&& mData.length() > 0) {
								Gson gson = new Gson();
								AddCustomerResponse response = gson.fromJson(mData,AddCustomerResponse.class);
								getTextShowDialog(response.result, "恭喜您");
							}
						}else {
							String message=mJSONObject.getString("message");
							getTextShowDialog(message, "温馨提示");
						}
					}
					
				});
		 }
	}
	
	/**
	 * Gson target for the add response's data object; only its result field is read.
	 */
	class AddCustomerResponse {
		String result;
	}
	
	private void getTextShowDialog(String template,String title){
		// Ranges are computed on the template with its braces, then the braces are stripped;
		// getIndex already returns offsets into the brace-free text, so the spans line up.
		List<List<Integer>> highlightRanges=getIndex(template);
		template=template.replace("{", "");
		String content=template.replace("}", "");
		SpannableString spanString = new SpannableString(content);  
		for(int i=0;i<highlightRanges.size();i++){
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.orange_ff6600));  
			spanString.setSpan(span, highlightRanges.get(i).get(0), highlightRanges.get(i).get(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		}
		TextView textShow=(TextView)dialog.findViewById(R.id.content);
		TextView dia_title=(TextView)dialog.findViewById(R.id.title);
		textShow.setText(spanString);
		dia_title.setText(title);
		dialog.show();
	}
	
	// 计算花括号内文字在去掉括号后的起止位置，用于高亮
	private  List<List<Integer>> getIndex(String template){
		// Splitting on both brace kinds and summing segment lengths gives running totals that are
		// offsets into the brace-free text, and consecutive totals pair up as start and end.
		// Braces are taken to come in non-nested pairs. Example: "a{bc}d{e}f" gives segments a,
		// bc, d, e, f with totals 1, 3, 4, 5, 6, so the pairs are (1,3) and (4,5), which cover
		// "bc" and "e" in "abcdef"; the unpaired 6 is dropped.
		String []temp=template.split("\\{");
		List<String> templateArray=new ArrayList<String>();
		for(String s:temp){
			String []sArray=s.split("\\}");
			for(String ss:sArray){
				templateArray.add(ss);
			}
		}
		int index=0;
		List<List<Integer>> indexList=new ArrayList<List<Integer>>();
		List<Integer> tempIndex=new ArrayList<Integer>();
		for(String sTem:templateArray){
			index+=sTem.length();
			tempIndex.add(index);
			if(tempIndex.size()==2){
				indexList.add(tempIndex);
				tempIndex=new ArrayList<Integer>();
			}
		}
		
		return indexList;
	}
	
	private void editCustomer(int customerId,String customerName,String mobile){
		 RequestDataApi request = new RequestDataApiImpl(this);
		 String text_name=edit_name.getText().toString();
		 String text_phone=edit_phone.getText().toString();
		 // The update is sent only for a positive id and non-empty fields, with the id passed as a
		 // string.
		 if(customerId>0&&text_name.length()>0&&text_phone.length()>0){
			 //修改顾客
			 request.updateCustomer(customerId+"", text_name, text_phone,new ApiCallBack() {
					
					@Override
					public void failed(int code, String message) {
						
					}
					
					@Override
					public void completed(String result) {
						JSONObject	mJSONObject = JSON.parseObject(result);
						status = mJSONObject.getString("status");
						// Success shows a toast and closes the screen without using the dialog.
						if (status.equals("success")) {
							Toast.makeText(AddCustomerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							
							finish();
						}else {
							String message=mJSONObject.getString("message");
							getTextShowDialog(message, "温馨提示");
						}
						
					}
				});
		 }
	}
	
	/**
	 * 删除顾客 
	 */
	private void deleteCustomer(){
		 RequestDataApi request = new RequestDataApiImpl(this);
		 // The delete row becomes visible only in edit mode, where setData has loaded customerId.
		 request.deleteCustomer(customerId+"",new ApiCallBack() {
				
				@Override
				public void failed(int code, String message) {
					
				}
				
				@Override
				public void completed(String result) {
					JSONObject	mJSONObject = JSON.parseObject(result);
					status = mJSONObject.getString("status");
					if (status.equals("success")) {
						Toast.makeText(AddCustomerActivity.this, "成功", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						getTextShowDialog(mJSONObject.getString("message"), "温馨提示");
					}
				}
			});
		
	}
	
	private void deleteAlert(){
		// Deletion runs only from the positive button; the negative button does nothing beyond the
		// dialog's own dismissal.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认删除吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCustomer();
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_save://保存
			if(edit_name.getText().toString().length()<=0){
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			}else if(edit_phone.getText().toString().length()!=11){
				Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
			}else{
				if (isedit==-1) {
					editCustomer(customerId,customerName,mobile);
				}else{
					addCustomer();
				}
			}
			break;
		
		case R.id.rl_delete://删除
			//删除顾客信息
			deleteAlert();
			break;

		case R.id.bt_back:
			finish();
			break;
			
		default:
			break;
		}
	}

}
