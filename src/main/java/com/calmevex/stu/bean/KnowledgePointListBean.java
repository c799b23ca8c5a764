/*
 * Holds a total and a list of KnowledgePoint records. Each record has create and update times
 * stored as longs, author fields, description and word text, a picture link, use and delete flags
 * and a version.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class KnowledgePointListBean extends BaseBean {

    /**
     * total : 5
     */

    public int total;
    /**
     * The total is a separate field, so nothing makes it equal to this list's size; the sample
     * gives 5.
     */
    public ArrayList<KnowledgePoint> data;

    public static class KnowledgePoint {
        /**
         * createTime : 1557137218000
         * creator :
         * description : 测试知识点卡片-5/6
         * id : 73
         * isDel : 0
         * isUse : 1
         * pictureUrl :
         * updateTime : 1557137218000
         * updater :
         * versions : 1
         * word : 测试知识点卡片-5/6
         */
        public long createTime;
        public long updateTime;
        public String creator;
        public String description;
        public long id;
        public int isDel;
        public int isUse;
        public String pictureUrl;
        public String updater;
        public int versions;
        public String word;
        /**
         * courseDetailId is an int here, while LateStLessonRecord and LessonInfo declare it as a
         * long.
         */
        public int courseDetailId;
    }
}
