/*
 * Serializable statistics summary with total orders, turnover, subsidy and income, plus a list of
 * MonthStatItem rows. Nothing here sums the rows into the totals, so the two are stored
 * independently and can disagree.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 账单对象
 */
public class MonthStatisticsData implements Serializable {
    private int orders;
    private double turnover;
    private double subsidy;
    private double income;
    /**
     * Null until set; the getter returns the stored list itself.
     */
    private ArrayList<MonthStatItem> items;

    public int getOrders() {
        return orders;
    }

    public double getTurnover() {
        return turnover;
    }

    public double getSubsidy() {
        return subsidy;
    }

    public double getIncome() {
        return income;
    }

    public ArrayList<MonthStatItem> getItems() {
        return items;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public void setSubsidy(double subsidy) {
        this.subsidy = subsidy;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setItems(ArrayList<MonthStatItem> items) {
        this.items = items;
    }
}
