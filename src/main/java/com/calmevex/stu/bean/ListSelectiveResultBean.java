/*
 * Holds a total and a list of CourseCalss entries. Each entry has an id and a course id, a cover,
 * the names, a description, a companion URL, a prepare URL and an int use flag.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class ListSelectiveResultBean extends BaseBean {


    /**
     * total : 4
     */

    public int total;
    /**
     * Kept apart from total, so the list's size and total can differ; the sample total is 4.
     */
    public ArrayList<CourseCalss> data;


    /**
     * Non-static inner class, so an instance always belongs to an enclosing
     * ListSelectiveResultBean.
     */
    public class CourseCalss {

        /**
         * description : 描述1
         * id : 3
         * coverHPhoto : 1321321321
         * cnName : 动力系统
         * enName : translation examination
         * companionUrl :
         * isUse : 1
         * courseId : 168
         * courseDetailPrepareUrl :
         */

        public String description;
        public long id;
        public String coverHPhoto;
        public String cnName;
        public String enName;
        public String companionUrl;
        public int isUse;
        public long courseId;
        public String courseDetailPrepareUrl;
    }
}
