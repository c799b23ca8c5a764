/*
 * Holds an award's on-screen centre, count, title, style code and message tag.
 */
package com.calmevex.stu.bean;

public class Award {
    public float centerX;
    public float centerY;
    public int awardCount;
    public String title;
    public int style;
    public String msgTag;
}
