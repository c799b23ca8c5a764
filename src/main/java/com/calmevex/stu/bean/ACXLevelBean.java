/*
 * Pairs a course level's details with a flag telling whether the student is studying it; the flag
 * goes through plain accessors and the level details are public fields.
 */
package com.calmevex.stu.bean;

public class ACXLevelBean {

    /**
     * 课程等级信息
     */
    private LevelInfo levelInfo;

    /**
     * 当前课程等级是否在学习中，1-学习中，2-未学习中
     */
    private int isStudyIng;

    public int getIsStudyIng() {
        return isStudyIng;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setIsStudyIng(int isStudyIng) {
        this.isStudyIng = isStudyIng;
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    /**
     * studyStatus uses 1 and 0 but isUse uses 1 and -1, so an isUse left unset reads 0, matching
     * neither documented code.
     */
    public static class LevelInfo {

        public long id;
        /**
         * 级别
         */
        public int level;
        /**
         * 英文标题
         */
        public String enTitle;
        /**
         * 中文标题
         */
        public String cnTitle;
        /**
         * 宣传视频
         */
        public String videoUrl;
        /**
         * 宣传封面
         */
        public String coverPhoto;
        /**
         * 宣传封面2
         */
        public String coverPhotoSecond;
        /**
         * 所属机构
         */
        public long courseId;
        /**
         * 该级别是否可用，1-可用，0-不可用
         */
        public int studyStatus;

        /**
         *该级别是否在用，1-在用，-1不在用
         */
        public int isUse;

        /**
         * Has no documented codes and defaults to 0 when unset.
         */
        public int isAvailable;
    }
}
