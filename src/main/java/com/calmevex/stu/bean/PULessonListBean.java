/*
 * Carries a lesson list response with a total and LessonInfo entries. Unlike the NASA and phonics
 * lesson lists, each entry here also has a tag, an index, buy and study status, and work type and
 * URL fields.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：Phonics Lesson list
 */
public class PULessonListBean extends BaseBean {

    public int total;
    public ArrayList<LessonInfo> data;

    /**
     * This is a non-static inner class, so direct construction needs an enclosing
     * PULessonListBean.
     */
    public class LessonInfo {
        public long id;
        public long courseId;
        public String coverHPhoto;
        public String cnName;
        public String enName;
        public String description;
        public String tag;
        public int index;
        public int awardCnt;
        public String prepareUrl;
        public String companionUrl;
        public long subClassSchId;
        public String subClassSchDate;
        public String subClassSchTime;
        public String groupMpPhoto;
        public int isMvp;
        public boolean isSub;
        public int buyStatus;
        public int studyStatus;
        public int workType;
        public String workUrl;
    }
}
