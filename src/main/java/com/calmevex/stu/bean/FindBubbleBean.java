package com.calmevex.stu.bean;

/**
 * Both flags default to 0, so an unfilled bean reads as having no bubble.
 */
public class FindBubbleBean {

    /** 是否存在 0：不存在，1：存在
     * */
    public int isExist;

    /** 文案
     * */
    public String copywriting;

    /** 是否有活动气泡 0：没有，1：有*/
    public int isExistActivity;
}
