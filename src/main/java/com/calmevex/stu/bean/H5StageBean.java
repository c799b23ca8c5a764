package com.calmevex.stu.bean;

public class H5StageBean {

    /**
     * stageIndex : 0
     * userId :
     * width : 667
     * height : 375
     * top : 0
     * left : -0
     */

    public int stageIndex;
    public int userId;
    public int width;
    public int height;
    public int top;
    /**
     * The sample gives left as -0; an int has no negative zero, so it holds 0.
     */
    public int left;
}
