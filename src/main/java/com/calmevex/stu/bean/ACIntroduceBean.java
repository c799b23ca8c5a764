/*
 * Plain holder for one introduction item: an int portrait value, an id, and picture and video
 * URLs.
 */
package com.calmevex.stu.bean;

public class ACIntroduceBean {
    public int portrait;
    public int id;
    public String picUrl;
    public String videoUrl;
}
