/*
 * Lists the hotel's rooms from the server and lets the user add, edit or delete a room through one
 * reused dialog. initView builds that dialog and fills it with one checkbox row per room type
 * fetched from the server, and initData loads the room list and wires list clicks. A list click or
 * the add button sets the shared fields dialogType, roomId and roomTypeId, then opens the dialog.
 * The confirm and delete handlers read those fields and send the request. After a successful add,
 * edit or delete, the dialog closes and initData reloads the list.
 */
package com.velnerel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.adapter.RoomManagerListAdapter;
import com.velnerel.bean.RoomInfo;
import com.velnerel.bean.RoomItem;
import com.velnerel.content.DialogFlag;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**客房管理*/
public class RoomManagerActivity extends BaseActivity {
	//房间列表
	private ListView lv_rooms ;
	//房间类型列表
	private LinearLayout ll_type_list;
	private RoomManagerListAdapter adapter;
	private ArrayList<RoomItem> list ;
	private TextView text_delete,text_sure;
	
	/**
	 * One CheckBox per room type, kept in the same order as the rows in ll_type_list; each tag
	 * holds that type's id, which showDialog and the checkbox listener read back as an Integer.
	 */
	private List<CheckBox> listCheckBox;
	private CustomDialog customDialog;
	private ImageButton btnImgCancel;
	private EditText edit_roomNo;
	/**
	 * Read from the dialog's edit box each time confirm is pressed, before the add check or
	 * editRoom uses it.
	 */
	private String roomNo = "";
	/**
	 * roomTypeId is -1 while adding as long as no type box is checked. The add check treats any negative
	 * value as no type chosen.
	 */
	private int roomId,roomTypeId = 0;
	/**
	 * Either "edit" or "add". It must be set before showDialog or the confirm listener runs, since
	 * both call equals on it.
	 */
	private String dialogType;  //只是编辑与添加  点确定时用到
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_manager);
		// initView must run first, because initData uses list, adapter and lv_rooms, which
		// initView creates.
		initView();
		initData();
	}

	private void initView(){
		lv_rooms = (ListView) findViewById(R.id.lv_rooms);
		adapter = new RoomManagerListAdapter(this);
		lv_rooms.setAdapter(adapter);
		list = new ArrayList<RoomItem>();
		listCheckBox = new ArrayList<CheckBox>();
		// initData refills this same list in place and then calls notifyDataSetChanged, so the
		// list object is never replaced.
		adapter.setData(list);

		// The dialog is built once and reused for every add and edit; its child views are looked
		// up only here.
		customDialog = CustomDialog.createLocationDialog(this, DialogFlag.ROOMMANAGER_EDIT.name());
		ll_type_list = (LinearLayout)customDialog.findViewById(R.id.ll_type_list);
		text_delete = (TextView)customDialog.findViewById(R.id.text_delete);
		text_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delRoom();
			}
		});
		text_sure = (TextView)customDialog.findViewById(R.id.text_sure);
		text_sure.setOnClickListener(onClickListener);
		edit_roomNo = (EditText)customDialog.findViewById(R.id.edit_roomNo);
		btnImgCancel = (ImageButton)customDialog.findViewById(R.id.img_cancle);
		btnImgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});

		// Room types are fetched once per activity, and each checkbox row is appended when the
		// response arrives.
		getRoomTypeList();
	}

	// 确认时获取控件中的信息
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			roomNo = edit_roomNo.getText().toString();
			if(dialogType.equals("edit")){  //编辑
				editRoom();
			}else if(dialogType.equals("add")){  //添加
				// Example for add: the add button set roomTypeId to -1, so with room number "101"
				// and no box ticked the second toast shows and nothing is sent.
				if(roomNo.length() <= 0){
					Toast.makeText(RoomManagerActivity.this, "请输入房间号", Toast.LENGTH_SHORT).show();
				}else if(roomTypeId < 0 ){
					Toast.makeText(RoomManagerActivity.this, "请选择房间类型", Toast.LENGTH_SHORT).show();
				}else{
					addRoom();
				}
			}
		}
	};
	
	private void initData() {
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getRoomManagerRoomList(new ApiCallBack() {
			@Override
			public void completed(String result) {
				// Cleared before parsing, so a reload replaces the rows, and a response with no
				// rooms leaves the list empty.
				list.clear();
				JSONObject mJSONObject = JSON.parseObject(result);
				String mData = mJSONObject.getString("data");
				Gson  gson = new Gson();
				RoomList roomListData = gson.fromJson(mData,RoomList.class);
				// Gson returns null when "data" is missing, and leaves roomList null when the
				// "roomList" key is missing, hence the null checks.
				if(roomListData != null && roomListData.roomList != null && roomListData.roomList.size() > 0){
					list.addAll(roomListData.roomList);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void failed(int code, String message) {
				
			}
		});
		
		// Re-set on every initData call; the new listener replaces the previous one.
		lv_rooms.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dialogType = "edit"; //编辑时点击确定
    			// Copied into the fields so that editRoom and delRoom send the clicked room's id
    			// and type even if no box is clicked.
    			roomId = list.get(position).getRoomId();
    			roomTypeId = list.get(position).getRoomTypeId();
				showDialog(list.get(position).getRoomTypeId(),list.get(position).getRoomNo());
			}
		});
	}
	
	private void getRoomTypeList(){
		RequestDataApi request = new RequestDataApiImpl(this);
		request.getRoomTypeList(new ApiCallBack() {
			@Override
			public void completed(String result) {
				JSONObject mJSONObject = JSON.parseObject(result);
				String mData = mJSONObject.getString("data");
				Gson gson = new Gson();
				RTList rtlist = gson.fromJson(mData,RTList.class);
				
				// Each type adds an inflated row with its name and base price, followed by a 0.5dp
				// grey divider TextView.
				for(int i=0; i< rtlist.roomTypeList.size(); i++){
					View v = View.inflate(RoomManagerActivity.this, R.layout.item_room_manager_type_list, null);
					((TextView)v.findViewById(R.id.text_roomTypeName)).setText(rtlist.roomTypeList.get(i).getRoomTypeName());
					((TextView)v.findViewById(R.id.price)).setText(""+rtlist.roomTypeList.get(i).getBasePrice());
					TextView text_line  = new TextView(RoomManagerActivity.this);
					text_line.setHeight(SystemUtils.dip2px(RoomManagerActivity.this, Float.valueOf("0.5")));
					text_line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
					text_line.setBackgroundColor(Color.parseColor("#d8d8d8"));
					CheckBox checkBox = (CheckBox)v.findViewById(R.id.check);
					checkBox.setTag(rtlist.roomTypeList.get(i).getRoomTypeId());
					checkBox.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Single choice: the clicked box supplies roomTypeId (-1 once it is
							// unchecked again) and every other box is unchecked.
							for(int i=0;i<listCheckBox.size(); ++i){
								if(listCheckBox.get(i).equals(arg0))
									roomTypeId = ((CheckBox)arg0).isChecked() ? (Integer) arg0.getTag() : -1;
								else listCheckBox.get(i).setChecked(false);
							}
							
						}
					});
					// Added in the same order as the rows, so index i in listCheckBox is the i-th
					// type row.
					listCheckBox.add(checkBox);
					ll_type_list.addView(v);
					ll_type_list.addView(text_line);
				}
			}
			@Override
			public void failed(int code, String message) {
				
			}
		});
	}
	
	/**
	 * Sends only the room number and type id as Gson JSON. A "success" status closes the dialog
	 * and reloads the list; any other status toasts the server's message. The failed callback does
	 * nothing, so the dialog stays open.
	 */
	private void addRoom(){
		RequestDataApi request = new RequestDataApiImpl(this);
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.setRoomNo(roomNo);
		roomInfo.setRoomTypeId(roomTypeId);
		Gson gson = new Gson();
		String json = gson.toJson(roomInfo);
		request.addRoomManagerRoom(json, new ApiCallBack() {
			@Override
			public void completed(String result) {
				JSONObject mJSONObject = JSON.parseObject(result);
				if(mJSONObject.getString("status").equals("success")){
					Toast.makeText(RoomManagerActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					customDialog.cancel();
					initData();
				}else{
					String message = mJSONObject.getString("message");
					Toast.makeText(RoomManagerActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void failed(int code, String message) {
			}
		});
	}

	/**
	 * Like addRoom, but roomId also goes into the body and is passed to the request as a separate
	 * argument. Its value comes from the last list click.
	 */
	private void editRoom(){
		RequestDataApi request = new RequestDataApiImpl(this);
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.setRoomId(roomId);
		roomInfo.setRoomNo(roomNo);
		roomInfo.setRoomTypeId(roomTypeId);
		Gson gson = new Gson();
		String json = gson.toJson(roomInfo);
		request.editRoomManagerRoom(roomId, json, new ApiCallBack() {
			@Override
			public void completed(String result) {
				JSONObject mJSONObject = JSON.parseObject(result);
				if(mJSONObject.getString("status").equals("success")){
					Toast.makeText(RoomManagerActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
					customDialog.cancel();
					initData();
				}else{
					String message = mJSONObject.getString("message");
					Toast.makeText(RoomManagerActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void failed(int code, String message) {
			}
		});
	}
	
	/**
	 * Uses roomId from the last list click; the delete button is visible only in edit mode, which
	 * is opened from a list click.
	 */
	private void delRoom(){
		RequestDataApi request = new RequestDataApiImpl(this);
		request.delRoomManagerRoom(roomId, new ApiCallBack() {
			@Override
			public void completed(String result) {
				JSONObject mJSONObject = JSON.parseObject(result);
				if(mJSONObject.getString("status").equals("success")){
					Toast.makeText(RoomManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					customDialog.cancel();
					initData();
				}else{
					String message = mJSONObject.getString("message");
					Toast.makeText(RoomManagerActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void failed(int code, String message) {
					
			}
		});
	}
	
	/**
	 * Handles the back and add buttons by view id. Add sets roomTypeId to -1, so the add check
	 * refuses until a type box is ticked.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_addromm:
			dialogType = "add"; //添加是点击确定   其他信息为空显示
			roomTypeId = -1;
			showDialog(-1,"");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The roomTypeId parameter shadows the field. Example: in edit mode with 3, the box tagged 3
	 * is checked and the others are unchecked. setChecked does not fire the boxes' click
	 * listeners, so the field keeps the value set by the caller.
	 */
	private void showDialog(int roomTypeId,String roomNo){
		if(dialogType.equals("edit")){  //编辑
			text_delete.setVisibility(View.VISIBLE);
			text_sure.setBackgroundResource(R.drawable.room_manager_text_rinline);
			for(int i=0;i<listCheckBox.size();++i){
				if(roomTypeId == ((Integer)listCheckBox.get(i).getTag()).intValue())
					listCheckBox.get(i).setChecked(true);
				else listCheckBox.get(i).setChecked(false);
			}
			edit_roomNo.setText(roomNo);
		}else{  //添加
			text_delete.setVisibility(View.GONE);
			text_sure.setBackgroundResource(R.drawable.room_manager_text_inline);
			edit_roomNo.setText("");
			for(int i=0;i<listCheckBox.size();++i){
				listCheckBox.get(i).setChecked(false);
			}
		}
		customDialog.show();
	}
	
	/**
	 * Gson target for the "data" object of the room-list response; the field name must match the
	 * JSON key "roomList".
	 */
	class RoomList{
		ArrayList<RoomItem> roomList;
	}
	/**
	 * Gson target for the room-type response; each type is read into a RoomItem, from which only
	 * the name, base price and type id are used.
	 */
	class RTList{
		ArrayList<RoomItem> roomTypeList;
	}
	
}
