/*
 * Holds a position (centre x and top), an award count and a message tag.
 */
package com.calmevex.stu.bean;

public class ChoiceWin {
    public float centerX;
    public float top;
    public int awardCount;
    public String msgTag;
}
