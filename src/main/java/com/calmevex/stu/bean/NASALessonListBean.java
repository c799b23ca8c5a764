/*
 * Carries a NASA lesson list response: a total count plus a list of LessonInfo entries. Each entry
 * has ids, names, description, cover and group photos, award count, use flag, prepare and
 * companion URLs, MVP and sub-schedule fields.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：NASA Lesson list
 */
public class NASALessonListBean extends BaseBean {

    public int total;
    public ArrayList<LessonInfo> data;

    public class LessonInfo {
        public long id;
        public long courseId;
        public String coverHPhoto;
        public String cnName;
        public String enName;
        public String description;
        public int awardCnt;
        public int isUse;
        public String prepareUrl;
        public String companionUrl;
        public long subClassSchId;
        public String subClassSchDate;
        public String subClassSchTime;
        public String groupMpPhoto;
        public int isMvp;
        public boolean isSub;
    }
}
