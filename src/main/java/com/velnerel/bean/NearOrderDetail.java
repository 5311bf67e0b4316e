/*
 * Holds one night's date and price within a nearby-guest order, and is Serializable so it can
 * travel inside NearOrderListItemDesc's costDetail list.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 附近客人订单的一晚费用
 */
public class NearOrderDetail implements Serializable {
    private String date;    //日期
    private double price;    //单价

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
}
