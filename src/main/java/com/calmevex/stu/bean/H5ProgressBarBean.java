/*
 * Describes a progress bar's layout and style: duration, tag, call interval, float position and
 * size, border, colours and one nested Number box.
 */
package com.calmevex.stu.bean;

public class H5ProgressBarBean {
    public int duration;
    public String msgTag;
    public String borderColor;
    public float callInterval;
    public float borderWidth;
    public float top;
    public float height;
    public float left;
    public float width;
    public Number number;
    public String foregroundColor;
    public String backgroundColor;

    /**
     * This inner Number shadows java.lang.Number inside this class, so code here that needs the
     * library type must write its full name.
     */
    public class Number {
        public float top;
        public float height;
        public float left;
        public float width;
        public String color;
    }
}
