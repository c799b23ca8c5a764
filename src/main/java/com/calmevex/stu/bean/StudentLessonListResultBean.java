/*
 * Holds one page of student course records in data, alongside a separate total count. Each
 * StudentLesson keeps names, dates, lesson counts, level titles and several int status flags; the
 * dates are left as strings.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 系级中心 学生课程列表
 */
public class StudentLessonListResultBean extends BaseBean{

    /**
     * Static, so list entries can be created without an enclosing StudentLessonListResultBean.
     */
    public static class StudentLesson{
        public long id;
        /**
         * stuId is an int here but a long in StudentLessonBean, so copying it from there needs a
         * narrowing cast.
         */
        public int stuId;
        public long courseId;
        public String courseCnName;
        public int lessonedCnt;
        public int totalLessonCnt;
        public String firstClassDate;
        public String expireDate;
        public String replayExpireDate;
        public String coverHPhoto;
        public int courseDetailCnt;
        public int stuStatus;
        public int studyProgress;
        public int courseType;
        public int isPermanent;
        public int remainLessonCnt;
        public String coverVPhoto;
        public int preparationStatus;
        public int classSchSubStatus;
        public int stuLevel;
        public int trialLevel;
        public String thumbnailsPhoto;
        public String stuLevelCnTitle;
        public String stuLevelEnTitle;
        public String portrait;
        public int sex;
        public String phone;
        public int clickStatus;
        public int trailNoticeStatus;
        public int tagType;
        public int getStatus;
        public int guideStatus;
    }

    /**
     * Stored apart from data, so it can differ from data.size() and should be read directly rather
     * than counted from the list.
     */
    public int total;

    public ArrayList<StudentLesson> data;
}
