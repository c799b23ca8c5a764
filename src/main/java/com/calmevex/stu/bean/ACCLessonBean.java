/*
 * Describes one course level as returned with a lesson request: course and level info,
 * per-platform URLs, and the level's units, each listing its courses with buy, study, lock and
 * completion state, plus a unit list kept beside the response. Units serve as items for a
 * multi-type list adapter, take their view type from localType, and compare equal by id. A unit's
 * totalIndex starts at -1, so an unfilled value reads as negative, which its comment treats as a
 * single lesson.
 */
package com.calmevex.stu.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class ACCLessonBean extends BaseBean {

    public InfoBean data;
    public ArrayList<ACCUnitBean> copyDataList;

    public static class InfoBean {
        public long id;
        public String courseEnName;
        public String courseCnName;
        public String courseLevelId;
        public String trailLevel;
        public int isPermanent;
        public long courseExpireDate;
        public int courseId;
        public int levelLockStatus;
        public int level;
        public String levelEnTitle;
        public String levelCnTitle;
        public String ptUrl;
        public ServerUrlBean serverAccounts;
        public ACCUnitBean[] units;
        public int stuId;
        public int stuStatus;
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing ACCLessonBean; every URL
     * starts as an empty string rather than null.
     */
    public class ServerUrlBean {
        public String androidUrl = "";
        public String iPhoneUrl = "";
        public String iPadUrl = "";
        public String padUrl = "";
        public String pcUrl = "";
    }

    public static class ACCUnitBean implements MultiItemEntity {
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
         * Only exact ACCUnitBean instances can match, never subclasses; equal ids return true
         * whatever else differs (id 7 against id 7 with different titles is true), and otherwise
         * Object identity decides.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || obj.getClass() != ACCUnitBean.class) {
                return false;
            }
            ACCUnitBean other = (ACCUnitBean)obj;
            if(this.id == other.id){
                return true;
            }
            return super.equals(obj);
        }

        /**
         * Hands localType to the adapter as the view type, so units sharing a localType share one
         * item layout.
         */
        @Override
        public int getItemType() {
            return localType;
        }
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
    }
}
