package com.velnerel.bean;

/**
 * 酒店介绍
 */

public class HotelIntroductionBean {
}
