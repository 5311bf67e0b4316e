/*
 * Shows a table of rooms against dates and runs one shared dialog for adding, editing or deleting
 * a booking record. initView builds the layout and the dialog and wires its widgets, and initData
 * attaches AccountAdapter over roomList. onResume and each completed add, edit or delete call
 * getRoomList, which refills roomList from the server and redraws the table. The adapter calls
 * addAccount or editAccount for a cell; these store the row, column, room id, base price, arrival
 * date and flag that onClick and the confirm and delete handlers then read. Those fields and the
 * dialog widgets are shared state, so one of the two callbacks must run before the dialog's
 * buttons are used.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inqbarna.tablefixheaders.OnFirstCellChangeListener;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.velnerel.R;
import com.velnerel.adapter.AccountAdapter;
import com.velnerel.bean.Account;
import com.velnerel.bean.RoomItem;
import com.velnerel.content.DialogFlag;
import com.velnerel.fragment.BaseFragment;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.AccountUtils;
import com.velnerel.view.CustomDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账主界面
 */
public class KeepAccountsActivityFragment extends BaseFragment implements
		AccountAdapter.AccountCallBack, View.OnClickListener {

	/**
	 * Table rows index into roomList, and columns are turned into dates through
	 * AccountUtils.getDate; the first visible column drives the year-month title.
	 */
	private TableFixHeaders tableFixHeaders;

	private AccountAdapter accountAdapter;

	private TextView btn_Records;
	private TextView btn_toRoomManage;
	private TextView titleYearMonth;

	/**
	 * The same list instance is handed to the adapter and refilled in place by getRoomList, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<RoomItem> roomList;

	/** 入住 时间，离店时间，间隔天数，单价，实付等 **/
	private TextView arriveTimeTv, leaveTimeTv, durationTv, basePriceTv,
			roomNoTv;
	private EditText realPayTv;
	private ImageView minusView, plusView;
	private EditText contactNameTv, contactMobileTv, remarkTv;
	private TextView btnDel, btnConfirm;
	private TextView realPriceTitle;
	private CustomDialog customDialog;
	/**
	 * currentColumn is the arrival column in ADD mode; currentRow picks the room whose bookings
	 * isRangeAlreadyBooked checks.
	 */
	private int currentColumn, currentRow;
	private int addRoomId;
	/**
	 * In ADD mode this is the price passed by the adapter, in Edit mode the base price loaded from
	 * the server; minus and plus in Edit mode multiply it by the stay length to refill the paid
	 * amount.
	 */
	private BigDecimal addBasePrice;
	/**
	 * Set in editAccount and sent by both the delete and edit requests.
	 */
	private int editAccountId;
	private ImageButton imgCancel;
	private SimpleDateFormat format;
	/**
	 * Arrival date of the loaded record; in Edit mode leave dates are computed from it instead of
	 * from a column.
	 */
	private Date editArriveTime;
	private SimpleDateFormat simpleDateFormat;
	private View v;
	/**
	 * 控制dialog根据flag显示不同样式，flag分别是
	 * <p>
	 * ADD 添加记账信息
	 * </p>
	 * <p>
	 * Edit 编辑预定信息
	 * </p>
	 */
	private String flag;
	/**
	 * The dialog is created once here and its widgets looked up once, so the fields stay valid for
	 * every later add or edit; this fragment is the single click listener for all of the dialog's
	 * buttons.
	 */
	@Override
	public View initView() {
		 v = View.inflate(myActivity,
				R.layout.activity_keep_accounts_fragment, null);
		btn_Records = (TextView) v.findViewById(R.id.btn_to_record);
		btn_toRoomManage = (TextView) v.findViewById(R.id.btn_room_manage);

		titleYearMonth = (TextView) v.findViewById(R.id.year_month);

		tableFixHeaders = (TableFixHeaders) v.findViewById(R.id.table_accounts);
		// One dialog with the ACCOUNT_NEW style serves both ADD and Edit; only its contents
		// change.
		customDialog = CustomDialog.createLocationDialog(myActivity,
				DialogFlag.ACCOUNT_NEW.name());



		imgCancel = (ImageButton) customDialog.findViewById(R.id.img_cancle);
		roomNoTv = (TextView) customDialog.findViewById(R.id.room_no);
		arriveTimeTv = (TextView) customDialog
				.findViewById(R.id.arrive_time);
		leaveTimeTv = (TextView) customDialog
				.findViewById(R.id.leave_time);
		minusView = (ImageView) customDialog
				.findViewById(R.id.minus);
		plusView = (ImageView) customDialog
				.findViewById(R.id.plus);
		durationTv = (TextView) customDialog
				.findViewById(R.id.duration);
		basePriceTv = (TextView) customDialog
				.findViewById(R.id.base_price);
		realPayTv = (EditText) customDialog
				.findViewById(R.id.real_price);
		contactNameTv = (EditText) customDialog
				.findViewById(R.id.contactName);
		contactMobileTv = (EditText) customDialog
				.findViewById(R.id.contact_mobile);
		remarkTv = (EditText) customDialog
				.findViewById(R.id.remark);

		btnDel = (TextView) customDialog
				.findViewById(R.id.text_delete);
		btnConfirm = (TextView) customDialog
				.findViewById(R.id.text_sure);
		realPriceTitle = (TextView) customDialog
				.findViewById(R.id.real_price_title);

		imgCancel.setOnClickListener(this);
		minusView.setOnClickListener(this);
		plusView.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {
		// format (yyyy-MM-dd) is used for request dates and for matching booked dates;
		// simpleDateFormat shows month and day in the dialog.
		format = new SimpleDateFormat("yyyy-MM-dd");
		simpleDateFormat = new SimpleDateFormat("MM月dd日");
		SpannableString spannable = new SpannableString("实付：¥");
		ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF5656);
		// Indexes 3 to 4 cover only the currency sign of the label, so just that character is
		// colored.
		spannable.setSpan(span, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		realPriceTitle.setText(spannable);

		btn_Records.setOnClickListener(this);
		btn_toRoomManage.setOnClickListener(this);

		roomList = new ArrayList<RoomItem>();
		// Passing this fragment as the AccountCallBack is what routes cell taps to addAccount and
		// editAccount.
		accountAdapter = new AccountAdapter(roomList,
				myActivity.getLayoutInflater(), this);
		tableFixHeaders.setAdapter(accountAdapter);

		// Each time scrolling changes the first visible column, the title shows that column's date
		// as year and month.
		tableFixHeaders
				.setOnFirstCellChangeListener(new OnFirstCellChangeListener() {
					@Override
					public void onFirstCellChange(int aCurrentFirstRow,
							int aCurrentFirstColumn, int aNewFirstRow,
							int aNewFirstColumn) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy年MM月");
						Date date = AccountUtils.getDate(aNewFirstColumn);
						titleYearMonth.setText(simpleDateFormat.format(date));
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the table, including after returning from screens
		// opened by jumpTo.
		getRoomList();

	}

	/**
	 * 获取 房间信息，以及对应房间的记账信息
	 */
	private void getRoomList() {
		// A failed call does nothing, so the table keeps its current rows.
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		requestDataApi.getAccountRoomList(new ApiCallBack() {
			@Override
			public void failed(int error, String message) {

			}

			@Override
			public void completed(String result) {
				try {
					// optString turns an object value into its JSON text, which is parsed again,
					// so data may be an object or a string holding one; roomList is then read from
					// it.
					String data = new JSONObject(result).optString("data");
					JSONObject dataObject = new JSONObject(data);
					Gson gson = new Gson();
					ArrayList<RoomItem> templists = gson.fromJson(
							dataObject.optString("roomList"),
							new TypeToken<ArrayList<RoomItem>>() {
							}.getType());
					// Clearing comes after parsing, so a response that fails to parse leaves the
					// previous rows in place.
					roomList.clear();
					roomList.addAll(templists);
					accountAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The stay length in days is read for every click, whichever button was pressed.
		int duration = Integer.parseInt(durationTv.getText().toString());
		switch (v.getId()) {
		case R.id.btn_to_record:
			jumpTo(KeepAccountRecordActivity.class);

			break;
		case R.id.btn_room_manage:
			jumpTo(RoomManagerActivity.class);

			break;
		case R.id.img_cancle:
			customDialog.cancel();
			break;
		case R.id.minus:
			// The stay never drops below one day.
			if (duration != 1) {
				durationTv.setText(String.valueOf(duration - 1));
				if ("ADD".equals(flag)) {
					initDate(duration - 1);
				}
				// Edit mode also refills the paid amount as base price times days, e.g. base 200
				// going from 3 to 2 days gives 400; ADD mode leaves the paid amount as typed.
				if ("Edit".equals(flag)) {
					realPayTv.setText(""
							+ addBasePrice.multiply(new BigDecimal(
									duration - 1)));
					Date leave = AccountUtils.getLeaveTime(editArriveTime,
							duration - 1);
					leaveTimeTv.setText("离店:" + simpleDateFormat.format(leave));
				}
			}
			break;
		case R.id.plus:
			// ADD mode first checks that the longer stay is free; on a clash it breaks before the
			// day count changes.
			if ("ADD".equals(flag)) {
				List<String> orderDates = new ArrayList<>();
				// 计算要定的时间区间
				for (int i = 0; i < duration + 1; i++) {
					// Covers the arrival column through the new leave column, e.g. column c at 2
					// days tested for 3 gives dates c, c+1, c+2 and c+3.
					Date date = AccountUtils.getDate(currentColumn + i);
					orderDates.add(format.format(date));
				}
				// 该时间段已有预定房间
				if (isRangeAlreadyBooked(orderDates)) {
					Toast.makeText(myActivity, "该时间段内已有预定房间",
							Toast.LENGTH_SHORT).show();
					break;
				}
				initDate(duration + 1);
			}
			// Edit mode recomputes the amount and the leave date from editArriveTime, with no
			// booking check.
			if ("Edit".equals(flag)) {
				realPayTv.setText(""
						+ addBasePrice.multiply(new BigDecimal(duration + 1)));
				Date leave = AccountUtils.getLeaveTime(editArriveTime,
						duration + 1);
				leaveTimeTv.setText("离店:" + simpleDateFormat.format(leave));
			}
			// Reached in both modes unless the ADD clash check broke out above.
			durationTv.setText(String.valueOf(duration + 1));
			break;

		case R.id.text_delete:
			// In ADD mode delete just closes the dialog; in Edit mode it asks for confirmation,
			// and operateDelAccount runs only on the positive button.
			if ("ADD".equals(flag)) {
				customDialog.cancel();
			}
			if ("Edit".equals(flag)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("是否删除记账信息?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								operateDelAccount();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
			break;
		case R.id.text_sure:
			// Confirm sends an add or an edit request depending on the flag set by the last
			// callback.
			if ("ADD".equals(flag)) {
				operateAddAccount();
			}
			if ("Edit".equals(flag)) {
				operateEditAccount();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据要记账的天数设置离店时间
	 * 
	 * @param duration
	 *            间隔天数
	 */
	private void initDate(int duration) {
		// The leave date is the arrival column moved by the stay length, e.g. column c and 3 days
		// give the date of column c+3.
		Date leave = AccountUtils.getDate(currentColumn + duration);
		leaveTimeTv.setText("离店:" + simpleDateFormat.format(leave));
	}

	private void operateDelAccount() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		// On completion the dialog closes and the table reloads whatever the response says; on
		// failure the dialog stays open.
		requestDataApi.deleteAccount(editAccountId, new ApiCallBack() {
			@Override
			public void failed(int error, String message) {

			}

			@Override
			public void completed(String v) {
				customDialog.cancel();
				getRoomList();

			}
		});
	}

	/**
	 * Validates the paid amount and mobile, then posts the new record with dates derived from
	 * currentColumn and the day count.
	 */
	private void operateAddAccount() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		JSONObject jsonObject = new JSONObject();
		try {
			// Any amount above 0 is taken, 0.5 too.
			if (realPayTv.getText().toString().trim().length() == 0
					|| new BigDecimal(realPayTv.getText().toString())
							.signum() <= 0) {
				Toast.makeText(myActivity, "实付价格应大于0", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			BigDecimal totalPrice = new BigDecimal(realPayTv.getText()
					.toString());
			String mobile = contactMobileTv.getText().toString();
			// An empty mobile passes; a non-empty one needs at least 11 characters after trimming,
			// so "138" is refused and longer input is accepted.
			if (mobile.trim().length() > 0 && mobile.trim().length() < 11) {
				Toast.makeText(myActivity, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}

			int duration = Integer.parseInt(durationTv.getText().toString());
			jsonObject.put("roomId", addRoomId);
			// Arrival is the tapped column's date and leave is that column moved by the day count.
			Date arrive = AccountUtils.getDate(currentColumn);
			jsonObject.put("arriveDate", format.format(arrive));
			Date leave = AccountUtils.getDate(currentColumn + duration);
			jsonObject.put("leaveDate", format.format(leave));
			jsonObject.put("duration", duration);
			// addBasePrice is the unit price from addAccount, while totalPrice is the amount typed
			// by the user.
			jsonObject.put("basePrice", addBasePrice);
			jsonObject.put("totalPrice", totalPrice);
			jsonObject.put("contactName", contactNameTv.getText().toString());
			jsonObject.put("contactMobile", mobile);
			jsonObject.put("remark", remarkTv.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// A paid amount that is no number, such as a lone ".", is refused like 0.
			Toast.makeText(myActivity, "实付价格应大于0", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		requestDataApi.addAccount(jsonObject, new ApiCallBack() {
			@Override
			public void failed(int error, String message) {

			}

			@Override
			public void completed(String result) {
				try {
					// On a "failed" status the dialog stays open with the entered data.
					JSONObject object = new JSONObject(result);
					String status = object.optString("status");
					// A "failed" status shows the server's message; any other status closes the
					// dialog and reloads the table.
					if ("failed".equals(status)) {
						Toast.makeText(myActivity, object.optString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						customDialog.cancel();
						getRoomList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Same checks as operateAddAccount, but dates come from editArriveTime and the record id
	 * travels as an argument, not in the body.
	 */
	private void operateEditAccount() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		JSONObject jsonObject = new JSONObject();
		try {
			if (realPayTv.getText().toString().trim().length() == 0
					|| new BigDecimal(realPayTv.getText().toString())
							.signum() <= 0) {
				Toast.makeText(myActivity, "实付价格应大于0", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			BigDecimal totalPrice = new BigDecimal(realPayTv.getText()
					.toString());
			String mobile = contactMobileTv.getText().toString();
			if (mobile.trim().length() > 0 && mobile.trim().length() < 11) {
				Toast.makeText(myActivity, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}

			int duration = Integer.parseInt(durationTv.getText().toString());
			// This local formatter hides the field of the same name and uses the same pattern.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			jsonObject.put("arriveDate", format.format(editArriveTime));
			Date leave = AccountUtils.getLeaveTime(editArriveTime, duration);
			jsonObject.put("leaveDate", format.format(leave));
			jsonObject.put("duration", duration);
			// No roomId or basePrice is put in the edit body, only dates, day count, amount and
			// contact fields.
			jsonObject.put("totalPrice", totalPrice);
			jsonObject.put("contactName", contactNameTv.getText().toString());
			jsonObject.put("contactMobile", mobile);
			jsonObject.put("remark", remarkTv.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// A paid amount that is no number, such as a lone ".", is refused like 0.
			Toast.makeText(myActivity, "实付价格应大于0", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The response is handled as in operateAddAccount: "failed" keeps the dialog open with the
		// message.
		requestDataApi.editAccount(editAccountId, jsonObject, new ApiCallBack() {
			@Override
			public void failed(int error, String message) {

			}

			@Override
			public void completed(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String status = object.optString("status");
					if ("failed".equals(status)) {
						Toast.makeText(myActivity, object.optString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						customDialog.cancel();
						getRoomList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * 判断要预定的时间段是否已有预定房间
	 * 
	 * @param orderDates
	 *            要预定的时间段 yyyy-MM-dd
	 */
	private boolean isRangeAlreadyBooked(List<String> orderDates) {
		// Compares yyyy-MM-dd strings with each record's accountingDate in the currentRow room; it
		// returns true on the first match and false for a room with no records.
		ArrayList<Account> accountArrayList = roomList.get(currentRow)
				.getAccountingList();
		for (int i = 0; i < accountArrayList.size(); i++) {
			String accountingDate = accountArrayList.get(i).getAccountingDate();
			if (orderDates.contains(accountingDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Switches the dialog to ADD mode for the tapped cell and fills it with a one-day stay from
	 * aColumn to aColumn+1, the paid amount set to the base price and the contact fields cleared.
	 */
	@Override
	public void addAccount(int aRow, int aColumn,
			int roomId, BigDecimal basePrice) {
		currentRow = aRow;
		flag = "ADD";
		currentColumn = aColumn;
		addRoomId = roomId;
		addBasePrice = basePrice;
		roomNoTv.setText(roomList.get(aRow).getRoomNo());
		SpannableString spannable1 = new SpannableString("单价：¥" + basePrice);
		ForegroundColorSpan span1 = new ForegroundColorSpan(0xFF666666);
		// Indexes 0 to 3 cover the "单价：" label, so only the label gets the grey color and the
		// price keeps the default.
		spannable1.setSpan(span1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		basePriceTv.setText(spannable1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM月dd日");
		Date arrive = AccountUtils.getDate(aColumn);
		Date leave = AccountUtils.getDate(aColumn + 1);

		arriveTimeTv.setText("入住:"
				+ simpleDateFormat.format(arrive));
		leaveTimeTv.setText("离店:"
				+ simpleDateFormat.format(leave));
		// Starting at 1 matches the one-day leave date set just above and the minus button's lower
		// bound.
		durationTv.setText("1");
		realPayTv
				.setText("" + basePrice);
		contactNameTv.setText("");
		contactMobileTv.setText("");
		remarkTv.setText("");
		customDialog.show();

	}

	/**
	 * The flag and id are set at once, but the dialog is shown only after the record loads, so a
	 * failed load leaves it closed.
	 */
	@Override
	public void editAccount(int aRow, int aColumn, Account account) {
		currentRow = aRow;
		flag = "Edit";
		editAccountId = account.getAccountingId();
		RequestDataApi requestDataApi = new RequestDataApiImpl(myActivity);
		requestDataApi.getAccount(editAccountId, new ApiCallBack() {
			@Override
			public void failed(int error, String message) {

			}

			@Override
			public void completed(String result) {
				try {
					JSONObject object = new JSONObject(result);
					Gson gson = new Gson();
					// A response without a data object throws here; the catch prints it and the
					// dialog is not shown.
					Account editAccount = gson.fromJson(
							object.optJSONObject("data").toString(),
							Account.class);
					// The loaded base price replaces the one left from an earlier add, so Edit
					// recalculations use this record's price.
					addBasePrice = editAccount.getBasePrice();
					roomNoTv.setText(editAccount.getRoomNo());
					SpannableString spannable1 = new SpannableString("单价：¥"
							+ editAccount.getBasePrice());
					ForegroundColorSpan span1 = new ForegroundColorSpan(
							0xFF666666);
					spannable1.setSpan(span1, 0, 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					basePriceTv.setText(spannable1);

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					// Only the arrival date is kept in a field; the leave date is parsed just for
					// display, and later changes recompute it from arrival and day count.
					editArriveTime = simpleDateFormat.parse(editAccount
							.getArriveDate());
					Date leaveDate = simpleDateFormat.parse(editAccount
							.getLeaveDate());

					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
							"MM月dd日");
					arriveTimeTv.setText("入住:"
							+ simpleDateFormat2.format(editArriveTime));
					leaveTimeTv.setText("离店:"
							+ simpleDateFormat2.format(leaveDate));

					durationTv.setText("" + editAccount.getDuration());
					realPayTv.setText("" + editAccount.getTotalPrice());
					contactNameTv.setText(editAccount.getContactName());
					contactMobileTv.setText(editAccount.getContactMobile());
					remarkTv.setText(editAccount.getRemark());
					customDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
