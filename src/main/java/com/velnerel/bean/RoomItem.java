/*
 * Serializable row for several views: a room with its type and unit price, the nights already
 * recorded against it, or one night of an order's cost breakdown with its date, price and room
 * count. Fields that are never set stay null or zero.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 客房条目：客房管理的房间和房型、记账表格的一行，也是订单费用明细的一晚
 */
public class RoomItem implements Serializable {
    private int roomId;    //房间id
    private String roomNo;    //房间号
    private int roomTypeId;    //房型id
    private String roomTypeName;    //房型名称
    /**
     * A BigDecimal unit price, kept apart from the double breakdown price below; neither field is
     * computed from the other.
     */
    private BigDecimal basePrice;    //单价
    /**
     * Declared as ArrayList rather than List so the field's type is Serializable; serializing a
     * RoomItem also needs each Account to be Serializable.
     */
    private ArrayList<Account> accountingList;    //该房间已记账的每一晚
    private String date;    //费用明细的日期
    /**
     * A double, unlike basePrice, and 0.0 when the row is not a breakdown night.
     */
    private double price;    //费用明细的单价
    private int remain;    //费用明细的房间数

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public int getRoomTypeId() {
        return roomTypeId;
    }

    public void setRoomTypeId(int roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public ArrayList<Account> getAccountingList() {
        return accountingList;
    }

    public void setAccountingList(ArrayList<Account> accountingList) {
        this.accountingList = accountingList;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
