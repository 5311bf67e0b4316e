/*
 * Carries a whole nearby-guest order detail as fields with getters and setters. The class is
 * Serializable, and its costDetail elements are the Serializable NearOrderDetail, so the full
 * order can be put in an Intent, per-night list included. No method in this class checks that the
 * per-night prices add up to totalPrice.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 附近客人下单后的订单详情
 */
public class NearOrderListItemDesc implements Serializable {
    private String roomName;    //房型名称
    private int roomCount;    //房间数
    /**
     * A plain string; this class attaches no fixed set of values to it.
     */
    private String status;    //订单状态
    private String arriveTime;    //入住时间
    private String leaveTime;    //离店时间
    /**
     * A double, unlike Account's BigDecimal prices, so the amount is kept as a binary
     * floating-point value.
     */
    private double totalPrice;    //总价
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it change
     * this object.
     */
    private List<NearOrderDetail> costDetail;    //每晚费用
    private String contactName;    //联系人
    private String contactMobile;    //联系电话
    private String orderNumber;    //订单号
    private String orderTime;    //下单时间

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<NearOrderDetail> getCostDetail() {
        return costDetail;
    }

    public void setCostDetail(List<NearOrderDetail> costDetail) {
        this.costDetail = costDetail;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
