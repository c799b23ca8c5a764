/*
 * Holds one phonics course detail response: course names, cover and prepare URLs, the scheduled
 * class and teacher, prepare and lesson status with award counts, and sub-schedule fields.
 */
package com.calmevex.stu.bean;

/**
 * 功能：phonic课程详情data bean
 */
public class PUCourseDetailBean extends BaseBean {

    public PUCourseDetail data;

    /**
     * This is a non-static inner class, so creating one directly needs an enclosing
     * PUCourseDetailBean instance.
     */
    public class PUCourseDetail {
        public int buyStatus;
        public String courseDetailCnName;
        public String courseDetailEnName;
        public String courseDetailPrepareUrl;
        public String courseDetailCoverHPhoto;
        public long classSchId;
        public String classTime;
        public String tchEnName;
        public String tchCnName;
        public String tchPortrait;
        public int prepareStatus;
        public int prepareAwardCnt;
        public int lessonStatus;
        public int lessonAwardCnt;
        public int totalAwardCnt;
        public long subClassSchId;
        public String subClassSchDate;
        public String subClassSchTime;
        public boolean isSub;
        public int isMvp;
    }
}
