/*
 * Serializable profile of the current account: the avatar's address and the personal signature,
 * both strings that stay null until set.
 */
package com.velnerel.bean;

import java.io.Serializable;

/**
 * 当前账号的资料
 */
public class User implements Serializable {
    private String picture;    //头像地址
    private String description;    //个性签名

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
