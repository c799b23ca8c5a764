/*
 * Public-field data holder in which every numeric field, count included, is a float.
 */
package com.calmevex.stu.ui.live.bean;

public class H5MonitorVolume {

    public float centerX;

    public float centerY;

    public float count;

    public float interval;

    public float prepare;

    public float gap;

    public String prompt;

    public String msgTag;

}
