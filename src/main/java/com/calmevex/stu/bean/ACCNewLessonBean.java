/*
 * One unit of lessons as a top-level response: unit and level numbers, titles, media, and an array
 * of courses with their buy, study, lock and completion state. Course entries add an isAvailable
 * flag, and totalIndex starts at -1 so an unfilled value reads as negative.
 */
package com.calmevex.stu.bean;

public class ACCNewLessonBean extends BaseBean {

    public long id;
    public String enTitle;
    public String cnTitle;
    public int unit;
    public int level;
    /** 课程内的总索引（可能为空），如果为负数表示是一课 */
    public int totalIndex = -1;
    public String videoUrl;
    public String coverPhoto;
    public String backgroundPhoto;
    public int courseBeLeft;
    public ACCCourseBean[] list;
    public int localType;
    /** 判断是否是level test课程，1是，0否 */
    public int isLevelTest;

    /**
     * Only exact ACCNewLessonBean instances can match; equal ids return true (two beans with id 12
     * but different titles are equal), and otherwise the result is whatever BaseBean's equals
     * gives.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != ACCNewLessonBean.class) {
            return false;
        }
        ACCNewLessonBean other = (ACCNewLessonBean)obj;
        if(this.id == other.id){
            return true;
        }
        return super.equals(obj);
    }

    public static class ACCCourseBean {
        public int type;
        public String enName;
        public String cnName;
        public String description;
        public int courseDetailId;
        /** 课程内的索引（可能为空） */
        public int courseIndex;
        public int buyStatus;
        public int studyStatus;
        public int lockStatus;
        public int totalSectionCnt;
        public int finishSectionCnt;
        public int sectionId = -1;
        public String coverPhoto;
        public String coverHPhoto;
        public String thumbnailsPhoto = "";
        public String completeThumbnailsPhoto = "";
        public String companionUrl;
        public int isHasReplay;
        public int completeStatus;
        public double testScore;
        public boolean isNowProgress;
        public long classSchStartTime = 0;
        public boolean animDone = false;
        public int lockAnimationStatus = 0;
        public int isAvailable = 0;
    }
}
