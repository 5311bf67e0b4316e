/*
 * Holds an album's cover image string and its list of picture entries. The list is stored and
 * returned as the same reference, so changes made through either side are visible in this object.
 */
package com.velnerel.bean;

import java.util.List;

/**
 * 酒店相册
 */

public class HotelPictureBean {

    private String cover;
    private List<PicturesEntity> pictures;

    public HotelPictureBean() {
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPictures(List<PicturesEntity> pictures) {
        this.pictures = pictures;
    }

    public String getCover() {
        return cover;
    }

    public List<PicturesEntity> getPictures() {
        return pictures;
    }
}
