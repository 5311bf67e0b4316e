/*
 * Data holder for a room when it is added or edited: the room's own id, its room number as text,
 * and the id of its room type.
 */
package com.velnerel.bean;

/**
 * 添加或修改房间时提交的房间信息
 */
public class RoomInfo {
    private int roomId;    //房间id
    private String roomNo;    //房间号
    private int roomTypeId;    //房型id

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
}
