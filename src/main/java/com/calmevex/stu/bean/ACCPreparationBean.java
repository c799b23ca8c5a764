/*
 * Response wrapping one preparation record: preparation status, course and student ids, guide
 * video, recommended and pt levels, and a teacher link.
 */
package com.calmevex.stu.bean;

public class ACCPreparationBean extends BaseBean {

    public ACCPreparation data;

    /**
     * Inner class, so each instance belongs to an enclosing bean; a preparationStatus left unset
     * stays 0, the start-preparation code.
     */
    public class ACCPreparation {

        /**
         * 假到准备状态，0-开始准备，1-已准备，2-等同于1状态，不显示召开状态
         */
        public int preparationStatus;
        /**
         * 课程等级ID
         */
        public long courseId;
        /**
         * 学生ID
         */
        public long stuId;
        /**
         * 课程概况视频
         */
        public String courseGuideVideoUrl;
        /**
         * 推荐上课PT等级
         */
        public int recommendLevel;
        /**
         * pt等级
         */
        public int ptLevel;
        /**
         * 外教链接
         */
        public String ptUrl;
    }

}
