/*
 * Plain holder for one notification's fields, all kept as strings, including sendTime and type.
 * The field named context carries the notice text, not an Android Context.
 */
package com.velnerel.bean;

/**
 * 消息中心的一条通知，对应本地 Message 表的一行
 */
public class Message {
    private String noticeId;    //通知id
    private String context;    //通知内容
    private String sendTime;    //发送时间
    private String type;    //通知类型

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
