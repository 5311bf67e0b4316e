/*
 * Serializable record of one nearby customer request: customer and request ids, a contact number,
 * the room count, the customer's distance from the hotel, the creation time and notify status as
 * strings, and the total price. It has plain accessors only and no validation, so unset numbers
 * stay at 0 or 0.0 and unset strings stay null.
 */
package com.velnerel.bean;

import java.io.Serializable;

public class NearOrderData implements Serializable {
    private int customerId;             //顾客id
    private int intentionId;            //订单id
    /**
     * The field and accessor names are spelled customerMobild, so any code that maps data by field
     * name must use that spelling.
     */
    private String customerMobild;      //电话号码
    private int roomNum;                //房间数
    /**
     * Stored as a double; no unit is given or converted here.
     */
    private double distance;         //顾客和酒店的距离
    private String createTime;          //创建时间
    /**
     * A free string; this class enforces no set of status values.
     */
    private String notifyStatus;       //订单状态
    private double totalPrice;          //订单总额

    public int getCustomerId() {
        return customerId;
    }

    public int getIntentionId() {
        return intentionId;
    }

    public String getCustomerMobild() {
        return customerMobild;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public double getDistance() {
        return distance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setIntentionId(int intentionId) {
        this.intentionId = intentionId;
    }

    public void setCustomerMobild(String customerMobild) {
        this.customerMobild = customerMobild;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(String notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
