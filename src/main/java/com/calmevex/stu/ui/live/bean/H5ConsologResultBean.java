/*
 * Holds two public strings, time and msg, with no logic.
 */
package com.calmevex.stu.ui.live.bean;

public class H5ConsologResultBean {

    public String time;

    public String msg;
}
