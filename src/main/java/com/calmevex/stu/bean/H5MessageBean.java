/*
 * Holds float sizes, a float array named tabItem and a title string; the array is null until it is
 * set.
 */
package com.calmevex.stu.bean;

public class H5MessageBean {
    public float offsetWidth;
    public float offsetHeight;
    public float[] tabItem;
    public String htmlTitle;
}
