/*
 * Pairs a local image's Uri with a selection flag that starts false, so each new item is
 * unselected until setChecked(true) is called.
 */
package com.velnerel.bean;

import android.net.Uri;

/**
 * 本地图片列表里的一张图片
 */
public class ImageBean {
    private Uri uri;    //图片文件地址
    private boolean checked;    //是否选中

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
