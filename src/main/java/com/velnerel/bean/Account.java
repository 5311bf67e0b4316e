/*
 * Holds one bookkeeping record as plain fields with getters and setters and no logic. It is
 * Serializable, so a record can travel in an Intent or Bundle. The same class also serves as a
 * month header row in the record list, and a header and a record are told apart only by itemType.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 一条记账（预定）记录；itemType 为 1 时是记账记录列表里的月份标题行
 */
public class Account implements Serializable {
    private int accountingId;    //记账id
    private String accountingDate;    //占用的某一晚 yyyy-MM-dd
    private String roomNo;    //房间号
    /**
     * Prices use BigDecimal, so amounts keep their exact decimal digits instead of becoming binary
     * fractions.
     */
    private BigDecimal basePrice;    //单价
    private String arriveDate;    //入住日期
    private String leaveDate;    //离店日期
    /**
     * Stored as given; nothing in this class derives it from arriveDate and leaveDate.
     */
    private int duration;    //晚数
    /**
     * Kept separately from basePrice × duration, and no method in this class links the two.
     */
    private BigDecimal totalPrice;    //实付价格
    private String contactName;    //联系人
    private String contactMobile;    //联系电话
    private String remark;    //备注
    private String createTime;    //记账时间
    /**
     * Defaults to 0, so a record built without setting it counts as a normal entry.
     */
    private int itemType;    //0 记录，1 月份标题

    public int getAccountingId() {
        return accountingId;
    }

    public void setAccountingId(int accountingId) {
        this.accountingId = accountingId;
    }

    public String getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(String accountingDate) {
        this.accountingDate = accountingDate;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(String arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
