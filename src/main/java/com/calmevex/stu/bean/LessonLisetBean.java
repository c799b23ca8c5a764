/*
 * Holds a total and a list of LessonInfo entries. Each entry covers one scheduled class: its date
 * and time as strings, the course, detail and teacher names, award and MVP values, lesson and
 * prepare status, homework URL, template, score and status, and the availability flags.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class LessonLisetBean extends BaseBean {

    /**
     * total : 0
     */

    public int total;

    /**
     * Non-static inner class, so creating an instance with new needs an enclosing LessonLisetBean.
     */
    public class LessonInfo {
        public long classSchId;
        public String classDate;
        public String classTime;
        public String courseCnName;
        public String courseEnName;
        public String className;
        public int isMvp;
        public int totalAwardCnt;
        public String courseDetailCnName;
        public String courseDetailEnName;
        public int isReplay;
        public int courseDetailLevel;
        public String courseDetailCoverHPhoto;
        public String courseDetailWorkUrl;
        public int courseDetailWorkTemplate;
        public int workStatus;
        public float workScore;
        public String tchCnName;
        public String tchEnName;

        public int lessonStatus;
        public int prepareStatus;
        public long courseDetailId;

        public String courseDetailGroupPcPhoto;
        public String courseDetailGroupMpPhoto;

        /**
         * These three int flags are separate from isReplay and prepareStatus above, and nothing
         * here keeps them in step.
         */
        public int isHasPrepare;
        public int isHasReplay;
        public int isHasClassAfter;
    }

    /**
     * Null until it is assigned, and its size need not equal total.
     */
    public ArrayList<LessonInfo> data;
}
