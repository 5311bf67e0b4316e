/*
 * Serializable statistic row keyed by a date string, with an order count and the order price,
 * subsidy and income amounts. It only stores values and converts none of them.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 账单对象
 */
public class MonthStatItem implements Serializable {
    /**
     * The date is a raw string; no format is checked here.
     */
    private String date;
    private int orders;
    private double orderPrice;
    private double subsidy;
    private double income;

    public String getDate() {
        return date;
    }

    public int getOrders() {
        return orders;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public double getSubsidy() {
        return subsidy;
    }

    public double getIncome() {
        return income;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setSubsidy(double subsidy) {
        this.subsidy = subsidy;
    }

    public void setIncome(double income) {
        this.income = income;
    }
}
