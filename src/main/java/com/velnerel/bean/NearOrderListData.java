/*
 * Serializable wrapper for a list of NearOrderData entries. The list is null until set and is
 * returned by reference.
 */
package com.velnerel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单信息
 */

public class NearOrderListData implements Serializable {
    private List<NearOrderData> notifyList;

    public List<NearOrderData> getNotifyList() {
        return notifyList;
    }

    public void setNotifyList(List<NearOrderData> notifyList) {
        this.notifyList = notifyList;
    }

}
