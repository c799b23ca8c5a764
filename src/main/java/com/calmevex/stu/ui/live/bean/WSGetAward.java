/*
 * Data holder pairing a WebSocketResultBean.Student with two room ids, an int msgTag and a count.
 */
package com.calmevex.stu.ui.live.bean;

import com.calmevex.stu.bean.WebSocketResultBean;

public class WSGetAward {

    public WebSocketResultBean.Student student;

    public int msgTag;

    public long roomId;

    public long realRoomId;

    public int count;

}
