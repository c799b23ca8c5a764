package com.calmevex.stu.data.models;

import org.threeten.bp.LocalDateTime;

/**
 * 系统课程信息
 */

public class LessonDetailSystem extends LessonDetail {

    public int courseDetailIndex;

    public String courseDetailLevelCnTitle;

    /**
     * Live expiry kept as LocalDateTime, not as a date string.
     */
    public LocalDateTime liveExpireDate;

    public int buyStatus;
}
