/*
 * Wraps one SharedPreferences store holding the logged-in merchant's id, account, hotel name and
 * token, plus a few saved flags and strings, each under its own key constant. The single lazily
 * created instance is shared; BaseActivity hands it the default shared preferences when each
 * screen is first created. Login state comes from the token alone, and every write commits at
 * once.
 */
package com.velnerel.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The logged-in merchant and the app's small saved states, kept in SharedPreferences. One instance
 * serves the whole app; initialize must run before the first read (MyApplication does it).
 */
public class MySession {
    private static final String HOTEL_ID = "hotelId";
    private static final String USER_NAME = "userName";
    private static final String HOTEL_NAME = "hotelName";
    private static final String TOKEN = "token";
    private static final String USER_DESC = "userDesc";
    private static final String RED_LIGHT = "redLight";
    private static final String CHANGE_HEAD = "changeHead";
    private static final String DATE = "date";
    private static final String BASE_PRICE = "basePrice";
    private static final String NEAR_STAT = "nearStat";

    private static MySession instance;
    private SharedPreferences preferences;

    private MySession() {
    }

    /**
     * Synchronized so two threads that both see null cannot create two instances; the store is not
     * set here.
     */
    public static synchronized MySession getInstance() {
        if (instance == null) {
            instance = new MySession();
        }
        return instance;
    }

    /**
     * Replaces the store on every call, so until this runs the field is null and any getter or
     * setter throws.
     */
    public void initialize(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A missing token reads as the empty string, so any saved non-empty token counts as logged in,
     * with no check against the server.
     */
    public boolean isLogin() {
        return !"".equals(getToken());
    }

    /**
     * All four values go through one editor and commit writes them synchronously, so a read right
     * after this sees the new login.
     */
    public void login(String hotelId, String userName, String hotelName, String token) {
        preferences.edit().putString(HOTEL_ID, hotelId).putString(USER_NAME, userName)
                .putString(HOTEL_NAME, hotelName).putString(TOKEN, token).commit();
    }

    /**
     * Clears everything saved for the merchant, so the next login starts clean.
     */
    public void logout() {
        // Removes each of the ten key constants; a key added to this class must also be removed
        // here, or it outlives logout.
        preferences.edit().remove(HOTEL_ID).remove(USER_NAME).remove(HOTEL_NAME).remove(TOKEN)
                .remove(USER_DESC).remove(RED_LIGHT).remove(CHANGE_HEAD).remove(DATE)
                .remove(BASE_PRICE).remove(NEAR_STAT).commit();
    }

    public String getToken() {
        return preferences.getString(TOKEN, "");
    }

    public String getHotelName() {
        return preferences.getString(HOTEL_NAME, "");
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public String getUserDesc() {
        return preferences.getString(USER_DESC, "");
    }

    public void saveUserDesc(String userDesc) {
        preferences.edit().putString(USER_DESC, userDesc).commit();
    }

    // 新消息红点
    public boolean getRedLight() {
        return preferences.getBoolean(RED_LIGHT, false);
    }

    public void setRedLight(boolean redLight) {
        preferences.edit().putBoolean(RED_LIGHT, redLight).commit();
    }

    // 头像是否已修改
    public boolean isChangeHead() {
        return preferences.getBoolean(CHANGE_HEAD, false);
    }

    public void setChangeHead(boolean changeHead) {
        preferences.edit().putBoolean(CHANGE_HEAD, changeHead).commit();
    }

    // 营业额日期 yyyy-MM-dd，没有时为""
    public String getDate() {
        return preferences.getString(DATE, "");
    }

    public void saveDate(String date) {
        preferences.edit().putString(DATE, date).commit();
    }

    // 房型基础价格 "roomId=周日,...,周六;"
    public void saveBasePrice(String basePrice) {
        preferences.edit().putString(BASE_PRICE, basePrice).commit();
    }

    /**
     * 附近游客接单状态: "open" or "close". The server is never asked, so a new merchant starts
     * as taking guests ("open").
     */
    public String getNearStat() {
        return preferences.getString(NEAR_STAT, "open");
    }

    public void setNearStat(String nearStat) {
        preferences.edit().putString(NEAR_STAT, nearStat).commit();
    }

    /**
     * Reads the context's default shared preferences instead of the stored field and returns 0 for
     * an absent key; it is the only accessor that works before initialize.
     */
    public int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
}
