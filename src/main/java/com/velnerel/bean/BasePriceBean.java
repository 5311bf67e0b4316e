/*
 * Holds one price per weekday as public doubles, read directly or through the getters and setters.
 * It can cross process or component boundaries either as a Parcelable or through Java
 * serialization. The Parcel constructor reads the seven values in the same Monday-to-Sunday order
 * that writeToParcel writes them. toString joins them with commas in that same order.
 */
package com.velnerel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasePriceBean implements Parcelable, java.io.Serializable {
    public double MONDAY;
    public double TUESDAY;
    public double WEDNESDAY;
    public double THURSDAY;
    public double FRIDAY;
    public double SATURDAY;
    public double SUNDAY;

    /**
     * Every day starts at 0.0 until set.
     */
    public BasePriceBean() {

    }

    public double getWEDNESDAY() {
        return WEDNESDAY;
    }

    public void setWEDNESDAY(double WEDNESDAY) {
        this.WEDNESDAY = WEDNESDAY;
    }

    public double getTHURSDAY() {
        return THURSDAY;
    }

    public void setTHURSDAY(double THURSDAY) {
        this.THURSDAY = THURSDAY;
    }

    public double getMONDAY() {
        return MONDAY;
    }

    public void setMONDAY(double MONDAY) {
        this.MONDAY = MONDAY;
    }

    public double getTUESDAY() {
        return TUESDAY;
    }

    public void setTUESDAY(double TUESDAY) {
        this.TUESDAY = TUESDAY;
    }

    public double getFRIDAY() {
        return FRIDAY;
    }

    public void setFRIDAY(double FRIDAY) {
        this.FRIDAY = FRIDAY;
    }

    public double getSATURDAY() {
        return SATURDAY;
    }

    public void setSATURDAY(double SATURDAY) {
        this.SATURDAY = SATURDAY;
    }

    public double getSUNDAY() {
        return SUNDAY;
    }

    public void setSUNDAY(double SUNDAY) {
        this.SUNDAY = SUNDAY;
    }

    /**
     * The reads must keep the exact order of writeToParcel; swapping two lines would shift prices
     * onto the wrong days.
     */
    protected BasePriceBean(Parcel in) {
        MONDAY = in.readDouble();
        TUESDAY = in.readDouble();
        WEDNESDAY = in.readDouble();
        THURSDAY = in.readDouble();
        FRIDAY = in.readDouble();
        SATURDAY = in.readDouble();
        SUNDAY = in.readDouble();
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<BasePriceBean> CREATOR = new Creator<BasePriceBean>() {
        @Override
        public BasePriceBean createFromParcel(Parcel in) {
            return new BasePriceBean(in);
        }

        @Override
        public BasePriceBean[] newArray(int size) {
            return new BasePriceBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is Monday to Sunday, matching the Parcel constructor.
        dest.writeDouble(MONDAY);
        dest.writeDouble(TUESDAY);
        dest.writeDouble(WEDNESDAY);
        dest.writeDouble(THURSDAY);
        dest.writeDouble(FRIDAY);
        dest.writeDouble(SATURDAY);
        dest.writeDouble(SUNDAY);
    }

    /**
     * e.g. weekdays at 100 and the weekend at 120 give
     * "100.0,100.0,100.0,100.0,100.0,120.0,120.0".
     */
    public String toString() {
        return MONDAY + "," + TUESDAY + "," + WEDNESDAY + "," + THURSDAY + "," + FRIDAY + "," + SATURDAY + "," + SUNDAY;
    }
}
