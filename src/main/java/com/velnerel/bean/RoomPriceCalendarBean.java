/*
 * Pairs a date string with a map from Integer keys to Double prices; the fields are public, so
 * callers can read or replace them without the accessors.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.Map;

public class RoomPriceCalendarBean implements Serializable
{
    public String date;
    public Map<Integer, Double> price;


    public void setDate(String date)
    {
        this.date = date;
    }


    public void setPrice(Map<Integer, Double> price)
    {
        this.price = price;
    }


    public String getDate()
    {
        return date;
    }


    public Map<Integer, Double> getPrice()
    {
        return price;
    }
}
