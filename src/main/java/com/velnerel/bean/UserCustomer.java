/*
 * One customer, also used as one phone-book entry: id, name, mobile number, the letter it is
 * grouped under, and whether its row is ticked in a list.
 */
package com.velnerel.bean;

/**
 * 一位客户，也是电话簿里的一个号码
 */
public class UserCustomer {
    private int customerId;    //客户id
    private String customerName;    //姓名
    private String mobile;    //手机号
    private String sortLetters;    //拼音首字母，非字母为 #
    /**
     * Starts false; it is read and written only through getisChecked and setisChecked.
     */
    private boolean isChecked;    //列表里是否勾选

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean getisChecked() {
        return isChecked;
    }

    public void setisChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
