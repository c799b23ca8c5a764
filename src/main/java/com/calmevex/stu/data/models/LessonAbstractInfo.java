/*
 * Short summary of one lesson: course ids and type, level, names, cover image and tag type.
 */
package com.calmevex.stu.data.models;

/**
 * 课次简要信息
 */
public class LessonAbstractInfo {

    public long courseId;
    public int courseType;
    public String shortName;
    public long courseDetailId;
    public int courseDetailLevel;
    // 课次的中文名称
    public String courseDetailCnName;
    // 课次的英文名称
    public String courseDetailEnName;
    public String courseDetailCoverHPhoto;

    /**
     * 课程技术类型
     * 1 飞云
     * 2 CC
     */
    public int courseTagType;

    public LessonAbstractInfo() {

    }
}
