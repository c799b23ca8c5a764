/*
 * Describes one course a student has: ids, status and level values, expiry dates, cover images,
 * progress counts and a few student profile fields.
 */
package com.calmevex.stu.data.models;

import org.threeten.bp.LocalDateTime;

/**
 * 学生课程
 * 每周的stuCourseList, 以及我的课程选择那里，都以此为基础
 * 用于desPage
 */

public class StuCourse {
    public long id;
    public int stuId;
    public long courseId;
    public int stuStatus;
    public int stuLevel;
    public int trialLevel;
    public int appointType;
    public int isPermanent;
    /**
     * expireDate and replayExpireDate are strings here, while courseFirstClassDateTimestamp uses
     * LocalDateTime.
     */
    public String expireDate;
    public String replayExpireDate;
    public int courseType;
    public String courseCnName;
    public String coverHPhoto;
    public String coverVPhoto;
    public String coverPhoto;
    public int studyProgress;
    public int classSchSubStatus;
    /**
     * Unlike the expiry strings, this value is a zoneless LocalDateTime.
     */
    public LocalDateTime courseFirstClassDateTimestamp;

    public int getStatus;
    public int lessonedCnt;
    public int courseDetailCnt;
    // 点读图片mp图片
    public String thumbnailsPhoto;

    // transfer到des来使用的.且profile也是用这个的。
    public int clickStatus;

    /**
     * 课程技术类型
     * 1 飞云
     * 2 CC
     */
    public int tagType;
    /**
     * Student profile values kept on the course record itself: sex as an int, and phone and
     * portrait as strings.
     */
    public int sex;
    public String phone;
    public String portrait;
}
