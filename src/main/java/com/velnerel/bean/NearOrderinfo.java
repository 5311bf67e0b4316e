/*
 * Holds the detail of one recent order: a room count, a booking-notify status string, a list of
 * NearRoomInfo entries and a NearOrderListItemDesc summary, each exposed through plain getters and
 * setters. Because it implements Serializable, the list and its elements must also be serializable
 * for an instance to be written out; roomCount stays 0 when never set.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 最近订单详情数据实体
 */
public class NearOrderinfo implements Serializable{
    private int roomCount;
    private String bookNotifyStatus;
    private List<NearRoomInfo> roomList;
    private NearOrderListItemDesc order;



    public int getRoomCount() {
        return roomCount;
    }

    public String getBookNotifyStatus() {
        return bookNotifyStatus;
    }

    public List<NearRoomInfo> getRoomList() {
        return roomList;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setBookNotifyStatus(String bookNotifyStatus) {
        this.bookNotifyStatus = bookNotifyStatus;

    }

    public void setRoomList(List<NearRoomInfo> roomList) {
        this.roomList = roomList;
    }



    public NearOrderListItemDesc getOrder() {
        return order;
    }

    public void setOrder(NearOrderListItemDesc order) {
        this.order = order;
    }

}
