package com.velnerel.network;

import com.velnerel.framework.base.net.ApiCallBack;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Every call is asynchronous. It reports through the callback: completed receives the response
 * body as a string, and failed receives a code and message. Callers in this code read the "data"
 * field for lists and details, and the "status" field for actions.
 */
public interface RequestDataApi {

    void getUser(ApiCallBack callBack);

    void updateUserDesc(String userDesc, ApiCallBack callBack);

    void getIntroduction(ApiCallBack callBack);

    void getVersion(ApiCallBack callBack);

    void getMessage(int index, ApiCallBack callBack);

    void getOrderList(int page, String month, ApiCallBack callBack);

    void getRoomTypeList(ApiCallBack callBack);

    void getBillStatList(int year, ApiCallBack callBack);

    void getBillList(int year, ApiCallBack callBack);

    void getBillInfo(String id, ApiCallBack callBack);

    void getRoomOrderList(ApiCallBack callBack);

    void getOrderInfo(String orderId, ApiCallBack callBack);

    /**
     * Callers read "data" as an array of OrderData. A missing or empty array means no orders
     * today.
     */
    void getTodayOrderList(ApiCallBack callBack);

    void closeNearOrder(ApiCallBack callBack);

    void openNearOrder(ApiCallBack callBack);

    void getAccountRoomList(ApiCallBack callBack);

    void getMyCustomersList(ApiCallBack callBack);

    void updateCustomer(String tag, String name, String phone, ApiCallBack callBack);

    void deleteCustomer(String tag, ApiCallBack callBack);

    void addCustomer(String tel, String customer, ApiCallBack callBack);

    void importCustomers(String stringUploads, ApiCallBack callBack);

    void getAccount(int id, ApiCallBack callBack);

    void deleteAccount(int id, ApiCallBack callBack);

    /**
     * editAccount and addAccount take org.json's JSONObject, not the fastjson type used to parse
     * responses elsewhere.
     */
    void editAccount(int id, JSONObject jo, ApiCallBack callBack);

    void addAccount(JSONObject jo, ApiCallBack callBack);

    /**
     * Callers treat status "success" as accepted and then reload today's list.
     */
    void confirmOrder(String orderID, ApiCallBack callBack);

    void saveOrder(String id, Integer passageway, String customers, String phone, BigDecimal accountsTotal, String beginDate, String endDate, String name, ApiCallBack callBack);

    void setHolidayPrice(String data, ApiCallBack callBack);

    void getPriceCalendar(ApiCallBack callBack);

    /**
     * Callers treat status "success" as rejected and then reload today's list.
     */
    void cancelOrder(String orderID, ApiCallBack callBack);

    void getNearOrderList(String order, int page, int pageSize, ApiCallBack callBack);

    void getNearOrderInfo(String orderId, ApiCallBack callBack);

    void getTodayBillList(ApiCallBack callBack);

    void getHotelPictures(ApiCallBack callBack);

    void getBookList(final int index, ApiCallBack callBack);

    void getHomeData(ApiCallBack callBack);

    void getTodayStatData(String type1, ApiCallBack callBack);

    void getAccountingList(int index, int size, ApiCallBack callBack);

    void getMonthStatData(String type, ApiCallBack callBack);

    void pushWeekPrice(long week, String day, double value, ApiCallBack callBack);

    void setPwd(String pwd, String pwdNew, String pwdConfirm, ApiCallBack callBack);

    void byPwdLogin(String account, String password, ApiCallBack loginCallBack);

    void byCodeLogin(String account, String password, ApiCallBack loginCallBack);

    void getCode(String account, ApiCallBack backCallBack);

    void getRoomManagerRoomList(ApiCallBack callBack);

    void delRoomManagerRoom(int roomID, ApiCallBack callBack);

    void editRoomManagerRoom(int roomIndex, String roomName, ApiCallBack callBack);

    void addRoomManagerRoom(String name, ApiCallBack callBack);

    void hasRoom(int roomTypeId, String date, ApiCallBack callBack);

    void getNoticeById(int id, ApiCallBack voidApiCallBack);

    void getHomeCount(ApiCallBack callBack);

    void getRoom(ApiCallBack callBack);
}
