/*
 * Room type with its weekday prices, which can travel between components either as a Parcelable or
 * through Java serialization. The Parcel constructor and writeToParcel must handle the fields in
 * one order, and CREATOR is what Android calls to rebuild the object from a Parcel.
 */
package com.velnerel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 房型及其一周七天的价格
 */
public class RoomBean implements Parcelable, Serializable {
    public int roomId;                  //房型id
    public String name;                 //房型名称
    public BasePriceBean basePrice;     //周一到周日的价格

    public RoomBean() {

    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BasePriceBean getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BasePriceBean basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * Reads int, string, then the nested parcelable, exactly the order writeToParcel writes them;
     * changing one side alone misaligns every later read.
     */
    protected RoomBean(Parcel in) {
        roomId = in.readInt();
        name = in.readString();
        // BasePriceBean's class loader lets the nested object's class be found when unparcelled; a
        // null basePrice written out reads back as null.
        basePrice = in.readParcelable(BasePriceBean.class.getClassLoader());
    }

    public static final Creator<RoomBean> CREATOR = new Creator<RoomBean>() {
        @Override
        public RoomBean createFromParcel(Parcel in) {
            return new RoomBean(in);
        }

        @Override
        public RoomBean[] newArray(int size) {
            return new RoomBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeString(name);
        dest.writeParcelable(basePrice, flags);
    }
}
