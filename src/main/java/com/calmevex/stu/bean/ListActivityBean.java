package com.calmevex.stu.bean;

/**
 * A plain bean, not a BaseBean; jumpType is an int and jumpTarget a String.
 */
public class ListActivityBean {

    /**
     * id : 28
     * type : 1
     * name : banner页面(新)
     * picUrl :
     * jumpType : 1
     * jumpTarget :
     * wechatOriginalId :
     */

    public int id;
    public int type;
    public String name;
    public String picUrl;
    public int jumpType;
    public String jumpTarget;
    public String wechatOriginalId;
}
