/*
 * BASE_URL is a non-final static, so a reassignment is seen by every later read, while
 * ABOUT_US_URL stays fixed.
 */
package com.velnerel.content;

public class Constants {
    // 服务器地址（含上下文路径，结尾无"/"）；关于我们页面的环境切换会修改它
    public static String BASE_URL = "http://127.0.0.1:8080/app-server";
    // 关于我们页面
    public static final String ABOUT_US_URL = "http://127.0.0.1:8080/app-server/about";
}
