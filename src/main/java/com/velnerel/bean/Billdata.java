/*
 * Serializable record of one direct-pay bill: ids, customer and hotel details, the consumption
 * time and status as strings, and four amounts. It has only getters and setters. None of the
 * amounts is derived from another, so whatever fills the record decides how consumption, the
 * customer payment, income and subsidy relate. Numeric fields that are never set stay at 0 or 0.0,
 * and string fields stay null.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 账单对象
 */
public class Billdata implements Serializable {
    /**
     * An int id of 0 cannot be told apart from an unset one.
     */
    private int directPayId;                      //买单id
    private String directPayNumber;             //订单号

    private int hotelId;                        //入住酒店id
    private String customerName;                //客人名字
    private String customerMobile;               //客人电话号码
    private String hotelName;                     //入住酒店
    /**
     * Stored as text with no format checked here.
     */
    private String consumeTime;                   //消费时间
    /**
     * The status is a free string; no values are enforced in this class.
     */
    private String directPayStatus;               //账单状态

    /**
     * The four amounts are independent doubles, so summing them can carry binary rounding before
     * display formatting.
     */
    private double consumption;                  //消费金额
    private double customerPayFee;               //顾客实付款
    private double income;                       //本店实到账收款
    private double subsidy;                      //奖励

    public void setDirectPayId(int directPayId) {
        this.directPayId = directPayId;
    }

    public void setDirectPayNumber(String directPayNumber) {
        this.directPayNumber = directPayNumber;
    }

    public void setHotelId(int hotelId) {
        this.hotelId = hotelId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setDirectPayStatus(String directPayStatus) {
        this.directPayStatus = directPayStatus;
    }

    public int getDirectPayId() {
        return directPayId;
    }

    public String getDirectPayNumber() {
        return directPayNumber;
    }

    public int getHotelId() {
        return hotelId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public String getDirectPayStatus() {
        return directPayStatus;
    }

    public double getConsumption() {
        return consumption;
    }

    public double getCustomerPayFee() {
        return customerPayFee;
    }

    public double getIncome() {
        return income;
    }

    public double getSubsidy() {
        return subsidy;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public void setCustomerPayFee(double customerPayFee) {
        this.customerPayFee = customerPayFee;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setSubsidy(double subsidy) {
        this.subsidy = subsidy;
    }

}
