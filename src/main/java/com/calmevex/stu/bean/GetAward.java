/*
 * Holds a WebSocketResultBean.Student, a room id, a real room id, a count and an int message tag.
 */
package com.calmevex.stu.bean;

public class GetAward {

    /** 摧毁者对象 */
    public WebSocketResultBean.Student student;
    /** 教室对象 */
    public long roomId;
    /** 实际教室ID */
    public long realRoomId;
    public int count;
    /** 消息标识码 */
    public int msgTag;

}
