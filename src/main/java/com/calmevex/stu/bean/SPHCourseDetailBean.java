/*
 * Holds one sph course detail response: course names, cover and prepare URLs, the scheduled class
 * and teacher, prepare and lesson status with award counts, and sub-schedule fields.
 */
package com.calmevex.stu.bean;

/**
 * 功能：sph课程详情data bean
 */
public class SPHCourseDetailBean extends BaseBean {

    public SPHCourseDetail data;

    /**
     * This is a non-static inner class, so creating one directly needs an enclosing
     * SPHCourseDetailBean instance.
     */
    public class SPHCourseDetail {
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
