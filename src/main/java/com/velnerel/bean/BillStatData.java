/*
 * Serializable holder for one bill statistic: the order count, the creation time as text, and the
 * order price, subsidy and income amounts. It only stores values through getters and setters and
 * computes nothing from them.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 账单对象
 */
public class BillStatData implements Serializable {
    private int orders;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String createTime;
    private double orderPrice;
    private double subsidy;
    private double income;

    public int getOrders() {
        return orders;
    }

    public String getCreateTime() {
        return createTime;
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

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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
