/*
 * Plain holder of public award fields, with no methods or validation.
 */
package com.calmevex.stu.ui.live.bean;

public class H5AwardBean {

    public int style;

    public int pageIndex;

    public String title;

    public float centerX;

    public float centerY;

    public int awardCount;

    public String msgTag;
}
