package com.calmevex.stu.data.models;

public class RecommendCourse {


    /**
     * stuStatus : 4
     * courseCnName : 艾特英语
     * stuLevel : 2
     * appointType : 1
     * courseId : 524
     * courseTagType : 1
     * expireDate : 2019-01-02
     * courseType : 1        //课程类型
     */

    public int stuStatus;
    public String courseCnName;
    public int stuLevel;
    public int appointType;
    public long courseId;
    public int courseTagType;
    /**
     * Kept as a plain string; nothing in this class parses it.
     */
    public String expireDate;
    public int courseType;        //课程类型

}
