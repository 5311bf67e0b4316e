/*
 * Carries one order as the fragments receive it: ids, room name, remark, price, times, status,
 * room and night counts, contact details, order type and a list of RoomItem cost entries.
 * AllOrderListFragment fills a list of these by handing the reply's "data" array to fastjson's
 * JSON.parseArray, which maps JSON keys onto setters by property name, so renaming a setter
 * changes which key is read. Every field is set on its own and nothing is checked.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderData implements Serializable
{
    private String orderId;
    private String orderNumber;
    private String roomName;
    private String remark;
    /**
     * Price is kept as the text received, not as a number, so any arithmetic on it needs parsing
     * first and must cope with a missing or blank value.
     */
    private String totalPrice;
    private String orderTime;
    private String status;
    private String arriveTime;
    private String leaveTime;
    /**
     * The two counts are primitives, so a key absent from the JSON leaves them at 0 rather than
     * null.
     */
    private int    roomCount;
    private int    nights;
    private String contactName;
    private String contactMobile;
    private String orderType;
    /**
     * Declared as ArrayList rather than List, so any list passed to the setter must be that class
     * or a subclass.
     */
    private ArrayList<RoomItem> costDetail;



    public String getOrderId()
    {
        return orderId;
    }


    public String getOrderNumber()
    {
        return orderNumber;
    }


    public String getRoomName()
    {
        return roomName;
    }


    public String getRemark()
    {
        return remark;
    }


    public String getTotalPrice()
    {
        return totalPrice;
    }


    public String getOrderTime()
    {
        return orderTime;
    }


    public String getStatus()
    {
        return status;
    }


    public String getArriveTime()
    {
        return arriveTime;
    }


    public String getLeaveTime()
    {
        return leaveTime;
    }


    public int getRoomCount()
    {
        return roomCount;
    }


    public int getNights()
    {
        return nights;
    }


    public String getContactName()
    {
        return contactName;
    }


    public String getContactMobile()
    {
        return contactMobile;
    }


    public ArrayList<RoomItem> getCostDetail()
    {
        return costDetail;
    }


    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }


    public void setOrderNumber(String orderNumber)
    {
        this.orderNumber = orderNumber;
    }


    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }


    public void setRemark(String remark)
    {
        this.remark = remark;
    }


    public void setTotalPrice(String totalPrice)
    {
        this.totalPrice = totalPrice;
    }


    public void setOrderTime(String orderTime)
    {
        this.orderTime = orderTime;
    }


    public void setStatus(String status)
    {
        this.status = status;
    }


    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }


    public void setLeaveTime(String leaveTime)
    {
        this.leaveTime = leaveTime;
    }


    public void setRoomCount(int roomCount)
    {
        this.roomCount = roomCount;
    }


    public void setNights(int nights)
    {
        this.nights = nights;
    }


    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }


    public void setContactMobile(String contactMobile)
    {
        this.contactMobile = contactMobile;
    }


    public void setCostDetail(ArrayList<RoomItem> costDetail)
    {
        this.costDetail = costDetail;
    }


    public String getOrderType()
    {
        return orderType;
    }


    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }
}
