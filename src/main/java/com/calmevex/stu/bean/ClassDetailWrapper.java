/*
 * Flattens a scheduled lesson into one Serializable record of course, teacher, schedule and link
 * fields. One get factory combines a LessonDetail with one of its ClassSch slots, and the other
 * maps a StuLessonAbstract.SchLesson. Each factory fills a different subset of fields and leaves
 * the rest at null or zero. Both turn the source start and end times into epoch milliseconds using
 * the device's default time zone. accIndexInfo is private and is set through setAccIndexInfo,
 * which logs each value it stores.
 */
package com.calmevex.stu.bean;

import com.calmevex.stu.data.models.LessonDetail;
import com.calmevex.stu.data.models.LessonDetailPlatform;
import com.calmevex.stu.data.models.LessonDetailSystem;
import com.calmevex.stu.data.models.StuLessonAbstract;
import com.calmevex.stu.util.StatEventTracker;

import app.core.common.log.Logger;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.ZoneId;

public class ClassDetailWrapper implements Serializable {
    public long id;
    public String courseDetailEnName;
    public String courseDetailCnName;
    public int courseTagType;
    public int courseType;
    public long courseId;
    public int courseDetailLevel;
    public int tchId;
    public int courseDetailIndex;
    public String courseDetailPrepareUrl;
    public String courseDetailWorkUrl;
    public int courseDetailWorkTemplate;
    public long courseDetailId;
    public long classDate;
    public int replayStatus;
    public String tchCnName;
    public String tchEnName;
    public int isHasLevel; // 0 代表没有
    public int isHasClassAfter; // 1 代表上课后已经有完课报告
    public String videoUrl;
    public String tchDescription;
    public String tchPortrait;
    /**
     * 结合上课链接，区分上下课
     */
    public String actionUrl;
    /**
     * 此时间是保留原始时间字符串
     */
    public String startTime;
    /**
     * 此时间是保留原始时间字符串
     */
    public String endTime;
    /**
     * 此时间是时间戳,为了课程排序使用
     */
    public long classStartTime;
    /**
     * 此时间是时间戳,为了课程排序使用
     */
    public long classEndTime;
    /**
     * Neither factory here sets this field or the startTime and endTime strings, so they stay null
     * unless assigned directly.
     */
    public String classTimeSpan;
    public String courseCnName;
    public String courseEnName;
    public String courseCoverHPhoto;
    public String courseThumbnailsPhoto;
    public String courseDescription;
    public String shortName;
    /**
     * Only the SchLesson factory sets this, by assigning the source's list reference, so both
     * objects point to the same list.
     */
    public List<StuLessonAbstract.SchLesson.TeamMember> teamMembers;
    public int debug;//调试问题进入 PU 2 体验
    public String courseDetailCoverHPhoto;
    public String courseDetailDescription;
    private String accIndexInfo;
    public int appointType;
    public int stuStatus;
    public int teamStatus;
    public int status;
    public String courseDetailCompanionUrl;
    /*课程组*/
    public String courseDetailGroupMpPhoto;
    public String courseDetailGroupPcPhoto;

    public String getAccIndexInfo() {
        return accIndexInfo;
    }

    public void setAccIndexInfo(String accIndexInfo) {
        Logger.debug("-----> setAccIndexInfo " + accIndexInfo);
        this.accIndexInfo = accIndexInfo;
    }


    /**
     * Level and index depend on the LessonDetail subtype. A LessonDetailPlatform supplies
     * courseDetailLevel unchanged. A LessonDetailSystem has its level title mapped to an int code
     * and also supplies courseDetailIndex. Any other subtype leaves both at 0. Teacher and
     * companion fields come from lessonDetail, while id, video URL, action URL, replay status and
     * times come from classSch, so one detail can give one wrapper per slot. Neither argument may
     * be null.
     */
    public static ClassDetailWrapper get(LessonDetail lessonDetail, LessonDetail.ClassSch classSch) {
        ClassDetailWrapper wrapper = new ClassDetailWrapper();
        wrapper.id = classSch.classSchId;
        wrapper.courseDetailEnName = lessonDetail.courseDetailEnName;
        wrapper.courseDetailCnName = lessonDetail.courseDetailCnName;
        wrapper.courseTagType = lessonDetail.courseTagType;
        wrapper.courseType = lessonDetail.courseType;
        wrapper.courseId = lessonDetail.courseId;
        if (lessonDetail instanceof LessonDetailPlatform) {
            wrapper.courseDetailLevel = ((LessonDetailPlatform) lessonDetail).courseDetailLevel;
        } else if (lessonDetail instanceof LessonDetailSystem) {
            // The system subtype holds its level as a title, so StatEventTracker converts it to an
            // int code before it is stored.
            wrapper.courseDetailLevel = StatEventTracker.Companion.levelToCode(((LessonDetailSystem) lessonDetail).courseDetailLevelCnTitle);
            wrapper.courseDetailIndex = ((LessonDetailSystem) lessonDetail).courseDetailIndex;
        }
        wrapper.courseDetailId = lessonDetail.courseDetailId;
        wrapper.id = classSch.classSchId;
        wrapper.videoUrl = classSch.videoUrl;
        wrapper.actionUrl = classSch.actionUrl;
        wrapper.courseDetailCompanionUrl = lessonDetail.courseDetailCompanionUrl;
        wrapper.courseId = lessonDetail.courseId;
        wrapper.courseCoverHPhoto = lessonDetail.courseDetailCoverHPhoto;
        wrapper.courseDetailDescription = lessonDetail.courseDetailDescription;
        wrapper.courseDetailCoverHPhoto = lessonDetail.courseDetailCoverHPhoto;
        wrapper.replayStatus = classSch.replayStatus;
        wrapper.tchCnName = lessonDetail.tchCnName;
        wrapper.tchEnName = lessonDetail.tchEnName;
        wrapper.tchPortrait = lessonDetail.tchPortrait;
        wrapper.tchDescription = lessonDetail.tchDescription;
        wrapper.isHasClassAfter = lessonDetail.isHasClassAfter;
        // Converted to epoch milliseconds through a ZonedDateTime in the device's default zone. A
        // null start or end time throws NullPointerException.
        wrapper.classStartTime = org.threeten.bp.Instant.from(classSch.classStartTime.atZone(ZoneId.systemDefault())).toEpochMilli();
        wrapper.classEndTime = org.threeten.bp.Instant.from(classSch.classEndTime.atZone(ZoneId.systemDefault())).toEpochMilli();
        // Goes through the setter rather than the field, so the value is logged at debug level.
        wrapper.setAccIndexInfo(lessonDetail.accIndexInfo);
        return wrapper;
    }

    /**
     * Fills a smaller set than the other factory. Level is copied directly without any subtype
     * mapping, and classDate and teamMembers are set only here. Teacher fields, video and action
     * URLs, replay status, courseDetailIndex and accIndexInfo stay null or 0.
     */
    public static ClassDetailWrapper get(StuLessonAbstract.SchLesson schLesson) {
        ClassDetailWrapper wrapper = new ClassDetailWrapper();
        wrapper.id = schLesson.id;
        wrapper.classDate = schLesson.classDate;
        wrapper.courseDetailCompanionUrl = schLesson.courseDetailCompanionUrl;
        wrapper.courseDetailEnName = schLesson.courseDetailEnName;
        wrapper.courseDetailCnName = schLesson.courseDetailCnName;
        wrapper.courseDetailWorkTemplate = schLesson.courseDetailWorkTemplate;
        wrapper.courseTagType = schLesson.courseTagType;
        wrapper.courseType = schLesson.courseType;
        wrapper.courseId = schLesson.courseId;
        wrapper.courseDetailLevel = schLesson.courseDetailLevel;
        wrapper.courseDetailId = schLesson.courseDetailId;
        wrapper.teamMembers = schLesson.teamMembers;
        wrapper.isHasClassAfter = schLesson.isHasClassAfter;
        wrapper.classStartTime = org.threeten.bp.Instant.from(schLesson.classStartTime.atZone(ZoneId.systemDefault())).toEpochMilli();
        wrapper.classEndTime = org.threeten.bp.Instant.from(schLesson.classEndTime.atZone(ZoneId.systemDefault())).toEpochMilli();
        return wrapper;
    }
}
