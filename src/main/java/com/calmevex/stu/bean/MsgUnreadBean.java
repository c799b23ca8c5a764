package com.calmevex.stu.bean;

/**
 * The number of unread messages.
 */
public class MsgUnreadBean extends BaseBean {

    public int data;

    public int getData() {
        return data;
    }
}
