/*
 * Records one order line in a day's statistics: its type and time as strings and its order price,
 * subsidy and income as doubles. It is the element type of TodayStatisticsData's item list, and it
 * only stores these values; income is not derived from price and subsidy here.
 */
package com.velnerel.bean;

import java.io.Serializable;

public class TodayStatItem implements Serializable
{
    private String orderType;
    private double orderPrice;
    private double subsidy;
    private double income;
    private String orderTime;


    public String getOrderType()
    {
        return orderType;
    }


    public double getOrderPrice()
    {
        return orderPrice;
    }


    public double getSubsidy()
    {
        return subsidy;
    }


    public double getIncome()
    {
        return income;
    }


    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }


    public void setSubsidy(double subsidy)
    {
        this.subsidy = subsidy;
    }


    public void setOrderPrice(double orderPrice)
    {
        this.orderPrice = orderPrice;
    }


    public void setIncome(double income)
    {
        this.income = income;
    }


    public String getOrderTime()
    {
        return orderTime;
    }


    public void setOrderTime(String orderTime)
    {
        this.orderTime = orderTime;
    }

}
