/*
 * Declares the app's server requests, one method per request; the shown callers create it as
 * RequestDataApiImpl with a Context. No method returns a value. Each one takes an ApiCallBack, and
 * the result arrives later through completed with the response text, or through failed with a code
 * and message. Paths, encoding and threading are left to the implementation.
 */
package com.velnerel.network;

import com.velnerel.framework.base.net.ApiCallBack;

import java.math.BigDecimal;

import org.json.JSONObject;

public interface RequestDataApi {

    void getUser(ApiCallBack callBack);

    void updateUserDesc(String userDesc, ApiCallBack callBack);

    void getIntroduction(ApiCallBack callBack);

    void getVersion(ApiCallBack callBack);

    void getMessage(int page, ApiCallBack callBack);

    void getOrderList(int page, String orderStatus, ApiCallBack callBack);

    void getRoomTypeList(ApiCallBack callBack);

    void getBillStatList(int page, ApiCallBack callBack);

    void getBillList(int page, ApiCallBack callBack);

    void getBillInfo(String id, ApiCallBack callBack);

    void getRoomOrderList(ApiCallBack callBack);

    void getOrderInfo(String orderId, ApiCallBack callBack);

    /**
     * TodayOrderListFragment reads this response as an object whose data field is an array of
     * orders.
     */
    void getTodayOrderList(ApiCallBack callBack);

    void closeNearOrder(ApiCallBack callBack);

    void openNearOrder(ApiCallBack callBack);

    void getAccountRoomList(ApiCallBack callBack);

    void getMyCustomersList(ApiCallBack callBack);

    void updateCustomer(String customerId, String customerName, String mobile, ApiCallBack callBack);

    void deleteCustomer(String customerId, ApiCallBack callBack);

    void addCustomer(String customerName, String mobile, ApiCallBack callBack);

    void importCustomers(String customers, ApiCallBack callBack);

    void getAccount(int id, ApiCallBack callBack);

    void deleteAccount(int id, ApiCallBack callBack);

    /**
     * Takes org.json's JSONObject, not the fastjson type that callers use to parse responses.
     */
    void editAccount(int id, JSONObject accountingInfo, ApiCallBack callBack);

    void addAccount(JSONObject accountingInfo, ApiCallBack callBack);

    /**
     * TodayOrderListFragment treats a status field equal to "success" as done and then reloads its
     * order list; it reads cancelOrder's response the same way.
     */
    void confirmOrder(String orderID, ApiCallBack callBack);

    /**
     * The total price is a BigDecimal, which keeps exact decimal amounts, while pushWeekPrice
     * takes its price as a double.
     */
    void saveOrder(String roomName, Integer roomNum, String startDate, String endDate, BigDecimal totalPrice, String userName, String mobile, String remark, ApiCallBack callBack);

    void setHolidayPrice(String data, ApiCallBack callBack);

    void getPriceCalendar(ApiCallBack callBack);

    void cancelOrder(String orderID, ApiCallBack callBack);

    /**
     * Unlike getOrderList, this request takes an explicit page size along with the page number.
     */
    void getNearOrderList(String bookNotifyStatus, int page, int pageSize, ApiCallBack callBack);

    void getNearOrderInfo(String orderId, ApiCallBack callBack);

    void getTodayBillList(ApiCallBack callBack);

    void getHotelPictures(ApiCallBack callBack);

    void getBookList(int page, ApiCallBack callBack);

    void getHomeData(ApiCallBack callBack);

    void getTodayStatData(String date, ApiCallBack callBack);

    void getAccountingList(int page, int count, ApiCallBack callBack);

    void getMonthStatData(String month, ApiCallBack callBack);

    void pushWeekPrice(long roomId, String weekDay, double price, ApiCallBack callBack);

    void setPwd(String userName, String pwd, String code, ApiCallBack callBack);

    void byPwdLogin(String account, String password, ApiCallBack loginCallBack);

    void byCodeLogin(String phone, String code, ApiCallBack loginCallBack);

    void getCode(String phone, ApiCallBack callBack);

    void getRoomManagerRoomList(ApiCallBack callBack);

    void delRoomManagerRoom(int roomID, ApiCallBack callBack);

    void editRoomManagerRoom(int roomId, String roomInfo, ApiCallBack callBack);

    void addRoomManagerRoom(String roomInfo, ApiCallBack callBack);

    void hasRoom(int intentionId, String roomIds, ApiCallBack callBack);

    void getNoticeById(int id, ApiCallBack callBack);

    /**
     * HomeCountProtocol parses the data field of this response into a HomeCount.
     */
    void getHomeCount(ApiCallBack callBack);

    void getRoom(ApiCallBack callBack);
}
