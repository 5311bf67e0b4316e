/*
 * Data holder for one booking recorded at check-in: the room type name, the stay's start and end
 * as date-time strings, and the total price as a BigDecimal.
 */
package com.velnerel.bean;

import java.math.BigDecimal;

/**
 * 入住管理登记的一条订单
 */
public class RoomOrder {
    private String roomName;    //房型名称
    /**
     * Stored as text, so any ordering or night count needs it parsed first.
     */
    private String startDate;    //入住日期 yyyy-MM-dd 00:00:00
    private String endDate;    //离店日期 yyyy-MM-dd 00:00:00
    private BigDecimal totalPrice;    //总价

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }
}
