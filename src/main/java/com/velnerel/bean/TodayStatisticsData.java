/*
 * Holds a day's summary: the order count, income, subsidy and turnover, plus the per-order
 * TodayStatItem list. The totals are stored as given and are never recomputed from the items, so
 * they can disagree with the list if they are set separately. An items field that was never set
 * stays null rather than empty.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TodayStatisticsData implements Serializable
{
    private int orders;
    private double income;
    private double subsidy;
    private double turnover;
    private ArrayList<TodayStatItem> items;


    public int getOrders()
    {
        return orders;
    }


    public double getTurnover()
    {
        return turnover;
    }


    public double getSubsidy()
    {
        return subsidy;
    }


    public double getIncome()
    {
        return income;
    }


    public ArrayList<TodayStatItem> getItems()
    {
        return items;
    }


    public void setOrders(int orders)
    {
        this.orders = orders;
    }


    public void setTurnover(double turnover)
    {
        this.turnover = turnover;
    }


    public void setSubsidy(double subsidy)
    {
        this.subsidy = subsidy;
    }


    public void setIncome(double income)
    {
        this.income = income;
    }


    public void setItems(ArrayList<TodayStatItem> items)
    {
        this.items = items;
    }

}
