package com.calmevex.stu.bean;

public class H5ShareNewBean {

    /**
     * type : 0
     * description : glink descdd
     * icon : glink4
     * id : 33
     * longTitle : 可以的id33
     * resource : ddres_id010
     * shortTitle : icon字段id33
     */

    public int type;
    public String description;
    public String icon;
    public int id;
    public String longTitle;
    public String resource;
    public String shortTitle;
    /**
     * Named shareByUrl here, whereas H5ShareBean uses isShareByUrl.
     */
    public boolean shareByUrl;
    public String image;
    public String imageUrl;
    public int grade;
    public String shareUrl;

    /**
     * key is not in the sample above; it stays null unless set.
     */
    public String key;
}
