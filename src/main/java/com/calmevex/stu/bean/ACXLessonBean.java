/*
 * Standalone lesson-unit bean, not based on BaseBean, shaped like the ACC unit beans, but its
 * ACXCourseBean entries box testScore and classSchStartTime. It also holds a list of its own type,
 * starts totalIndex at -1, and equals another only by id.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class ACXLessonBean {

    public long id;
    public String enTitle;
    public String cnTitle;
    public int unit;
    public int level;
    // 课程内的总索引（可能为空），如果为负数表示是一课
    public int totalIndex = -1;
    public String videoUrl;
    public String coverPhoto;
    public String backgroundPhoto;
    public int courseBeLeft;
    public ACXCourseBean[] list;
    public int localType;
    public ArrayList<ACXLessonBean> copyDataList;
    // 判断是否是level test课程，1是，0否
    public int isLevelTest;

    /**
     * Exact-class match with an equal id returns true; otherwise Object identity decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != ACXLessonBean.class) {
            return false;
        }
        ACXLessonBean other = (ACXLessonBean)obj;
        if(this.id == other.id){
            return true;
        }
        return super.equals(obj);
    }

    public static class ACXCourseBean {
        public int type;
        public String cnName;
        public String enName;
        public String description;
        public int courseDetailId;
        // 课程内的索引（可能为空）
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
        /**
         * Boxed Double that starts null, so unboxing it into a double before it is set throws
         * NullPointerException; classSchStartTime instead starts at 0L.
         */
        public Double testScore;
        public boolean isNowProgress;
        public Long classSchStartTime = 0L;
        public boolean animDone = false;
        public int lockAnimationStatus = 0;
    }
}
