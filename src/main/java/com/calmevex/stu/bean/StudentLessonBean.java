/*
 * Holds one student course record in data, with names, dates, counts, status ints and links, plus
 * a nested SchedSpan carrying only a start time. Dates are kept as strings, and the status fields
 * are plain ints whose values this code leaves uninterpreted.
 */
package com.calmevex.stu.bean;

/**
 * 获取单个课程信息
 */
public class StudentLessonBean extends BaseBean {

    /**
     * This static SchedSpan holds only startTime and is a different type from
     * SchedSpanListBean.SchedSpan, so the two cannot be assigned to each other.
     */
    public static class SchedSpan{
        public String startTime;
    }

    public class StudentLesson{
        public long id;
        public long stuId;
        public String courseEnName;
        public String courseCnName;
        public long courseId;
        public int courseType;
        public String courseDetailEnName;
        public int studyProgress;
        public String courseFirstClassDate;
        public String expireDate;
        public String replayExpireDate;
        public String coverHPhoto;
        public int lessonedCnt;
        public int totalLessonCnt;
        public int isPermanent;
        public int noticeStatus;
        public int hasLessonCnt;
        public int isMoreTime;
        public int trialLevel;
        public int stuLevel;
        public String certificateDate;
        public int certificateStatus;
        public int versions;
        public int guideStatus;
        public int stuStatus;
        public String entranceIconUrl;
        public String entranceLinkUrl;
        public String courseShortName;
        public String thumbnailsPhoto;
        public int appointType;
        /**
         * Null when no span object is set, so read startTime only after checking schedSpan.
         */
        public SchedSpan schedSpan;
    }

    public StudentLesson data;
}
