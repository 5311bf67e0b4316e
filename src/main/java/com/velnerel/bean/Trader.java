/*
 * Merchant details from a successful login: hotel id, login account, hotel name and the token for
 * later requests. All four are strings, matching the four arguments MySession.login takes.
 */
package com.velnerel.bean;

/**
 * 登录成功后返回的商家信息
 */
public class Trader {
    private String hotelId;    //酒店id，也用作推送别名
    private String userName;    //登录账号（手机号）
    private String hotelName;    //酒店名称
    private String token;    //之后请求所带的令牌

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
