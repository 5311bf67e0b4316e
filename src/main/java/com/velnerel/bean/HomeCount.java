/*
 * Home screen counters: today's and pending order counts as longs, today's turnover and subsidy as
 * doubles, and unread message and order counts as ints. The fields are public and also have plain
 * accessors, and the class is not Serializable, unlike the other beans here.
 */
package com.velnerel.bean;

public class HomeCount {
    /**
     * Because the fields are public, code can change them without going through the setters.
     */
    public long todayOrder;  //今日订单
    public long bookingOrder;  //待确认订单
    public double todayTurnover; //今日营业额
    public double todaySubsidy; //今日奖励

    public int messages; //待回复留言
    public int orders; //未读订单

    public long getTodayOrder() {
        return todayOrder;
    }

    public void setTodayOrder(long todayOrder) {
        this.todayOrder = todayOrder;
    }

    public long getBookingOrder() {
        return bookingOrder;
    }

    public void setBookingOrder(long bookingOrder) {
        this.bookingOrder = bookingOrder;
    }

    public double getTodayTurnover() {
        return todayTurnover;
    }

    public void setTodayTurnover(double todayTurnover) {
        this.todayTurnover = todayTurnover;
    }

    public double getTodaySubsidy() {
        return todaySubsidy;
    }

    public void setTodaySubsidy(double todaySubsidy) {
        this.todaySubsidy = todaySubsidy;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;

    }
}
