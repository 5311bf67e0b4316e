/*
 * Constant event keys for clicks on the bill list, message center and login screens; changing a
 * value changes the key callers use.
 */
package com.velnerel.umeng;

public class ClickKey {
	public static final String BILL_LIST_CLICK = "bill_list_activity_click";
	public static final String MESSAGE_CENTER_CLICK = "messageCenterClick";
	public static final String BTN_LOGIN_CLICK = "login_click_btn";
	public static final String BTN_LOGIN_BY_PWD_CLICK = "login_by_pwd_click_btn";
	public static final String GET_CODE = "get_login_code";
}
