/*
 * Builds themed dialogs whose content layout, gravity and size depend on a flag string matched
 * against DialogFlag constant names. createLocationDialog compares the flag with each name in
 * turn. A matching branch creates the dialog, sets its layout and then places and sizes the
 * window. The result is set to close on a touch outside, and the built dialog is kept in a static
 * field shared by all callers.
 */
package com.velnerel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.velnerel.R;
import com.velnerel.content.DialogFlag;

/**
 * 自定义Dialog对话框，加载不同的layout布局 1.选择日期行程 2．切换环境 3.房源管理的编辑 4.家庭账单新增 5.账单记录
 */
public class CustomDialog extends Dialog {
	/**
	 * Holds the last dialog built by the factory; each call that matches a flag overwrites it, and
	 * the dialog keeps a reference to the context it was given.
	 */
	private static CustomDialog dialog = null;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * 创建布局的对话框
	 * 
	 * @param context
	 * @param flag
	 * @return
	 */
	public static CustomDialog createLocationDialog(Context context,
			String flag) {
		// The flag must be the exact enum name, such as DialogFlag.CALENDAR.name(); a null flag
		// throws NullPointerException at this first equals.
		if (flag.equals(DialogFlag.CALENDAR.name())) {
			dialog = new CustomDialog(context, R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_calendar);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			// Only the calendar dialog spans the full screen width; the others wrap their content.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.CHANGE_ENVIRONMENT.name())) {
			dialog = new CustomDialog(context, R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_change_environment);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;// 使得在居中的位置
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.ROOMMANAGER_EDIT.name())) {
			dialog = new CustomDialog(context, R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_room_manager_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.TOP;// 使得在顶部的位置
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.ACCOUNT_NEW.name())) {
			dialog = new CustomDialog(context, R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_new_account_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.TOP;// 使得在顶部的位置
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.ACCOUNT_RECORD.name())) {
			dialog = new CustomDialog(context, R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_new_accout_record_dialog);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;// 使得在居中的位置
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		dialog.setCanceledOnTouchOutside(true);// 设置点击其他地方消失
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (dialog == null) {
			return;
		}
	}
}
