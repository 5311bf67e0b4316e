/*
 * Plain serializable holder for one room type in a nearby guest's intention: its id, its display
 * name and its price.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 附近客人意向里的一种房型
 */
public class NearRoomInfo implements Serializable {
    private int roomId;    //房型id
    private String roomName;    //房型名称
    /**
     * A double rather than a BigDecimal like the prices in RoomOrder; it reads 0.0 until set.
     */
    private double roomPrice;    //价格

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public double getRoomPrice() {
        return roomPrice;
    }

    public void setRoomPrice(double roomPrice) {
        this.roomPrice = roomPrice;
    }
}
