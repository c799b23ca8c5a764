package com.calmevex.stu.data.models;

import lib.datetime.core.LessonDateTime;

/**
 * 系统课程信息
 */

public class LessonDetailSystem extends LessonDetail {

    public int courseDetailIndex;

    public String courseDetailLevelCnTitle;

    /**
     * Live expiry kept as LessonDateTime, not as a date string.
     */
    public LessonDateTime liveExpireDate;

    public int buyStatus;
}
