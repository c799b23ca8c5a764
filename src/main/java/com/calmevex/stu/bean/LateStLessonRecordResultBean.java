/*
 * Holds a list of LateStLessonRecord entries. Each entry has the schedule and course ids, the
 * student's names and portrait, the class date and time as strings, the award and MVP values, the
 * course detail names, level and photos, and the homework template, type, URL, score and status.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class LateStLessonRecordResultBean extends BaseBean {

    public ArrayList<LateStLessonRecord> data;

    /**
     * Non-static inner class, so every instance is tied to an enclosing
     * LateStLessonRecordResultBean.
     */
    public class LateStLessonRecord {
        public long id;
        public long classSchId;
        public String stuCnName;
        public String stuEnName;
        public String stuPortrait;
        public int courseTagType;
        public long courseId;
        public String classDate;
        public String classTime;
        public int isMvp;
        public int totalAwardCnt;
        public String courseDetailCnName;
        public String courseDetailEnName;
        public int courseDetailLevel;
        public int lessonStatus;
        public String courseDetailCoverHPhoto;
        public int courseDetailWorkTemplate;
        /**
         * workScore is a float, while the status and template fields around it are ints.
         */
        public float workScore;
        public int workStatus;

        public int courseType;
        public String url;

        public int courseDetailWorkType;
        public String courseDetailWorkUrl;

        /**
         * courseDetailId is a long here, while KnowledgePoint declares it as an int.
         */
        public long courseDetailId;
        public String courseDetailGroupPcPhoto;
        public String courseDetailGroupMpPhoto;
    }
}
