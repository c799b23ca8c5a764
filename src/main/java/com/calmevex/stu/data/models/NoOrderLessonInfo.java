/*
 * Summary of one lesson, like LessonAbstractInfo, but with an int courseId and its own drainage
 * configuration attached.
 */
package com.calmevex.stu.data.models;

import com.calmevex.stu.bean.DrainageInfoBean;

public class NoOrderLessonInfo {
    public long courseDetailId;

    public String shortName;

    public int courseId;

    public int courseDetailLevel;
    // 课次的中文名称
    public String courseDetailCnName;
    // 课次的英文名称
    public String courseDetailEnName;

    public String courseDetailCoverHPhoto;

    public DrainageInfoBean drainageConfig;
}
