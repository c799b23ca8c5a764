/*
 * Public-field data holder with no behavior; fields start at Java defaults.
 */
package com.calmevex.stu.ui.live.bean;

public class H5ChoiceWin {

    public float centerX;

    public float top;

    public int awardCount;

    public String msgTag;

}
