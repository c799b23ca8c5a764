/*
 * Holds a list of CourseAwardDetail records. Each record has ids for the award, course, student
 * course and student, an award index and count, and audit strings.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class ListCourseAwardDetailBean extends BaseBean {

    public ArrayList<CourseAwardDetail> data;

    public class CourseAwardDetail {
        public long id;
        public int awardIndex;
        public int awardCnt;
        public long courseId;
        public long stuCourseId;
        public long stuId;
        public String createTime;
        public String creator;
        public String updater;
        /**
         * versions is a String here, while KnowledgePoint declares it as an int.
         */
        public String versions;
        public int isDel;
        public String attach;
    }
}
