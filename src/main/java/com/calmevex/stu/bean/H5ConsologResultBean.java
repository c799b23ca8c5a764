/*
 * A pair of strings, a time and a message, kept with no conversion or checks.
 */
package com.calmevex.stu.bean;

public class H5ConsologResultBean {
    public String time;
    public String msg;
}
