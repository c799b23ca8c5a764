/*
 * Describes a detailed singing exercise record: DetailInfo in data holds course ids, counts, score
 * and status, plus a loosely typed sectionItemMap. SectionItemMap gives those entries a typed
 * shape, and each one may carry a list of AnswerListBean entries with scores and sound or video
 * URLs. localSectionItemMapList sits beside the raw map so typed entries can be kept next to it.
 */
package com.calmevex.stu.bean;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class SingingDetailInfoBean extends BaseBean {

    public DetailInfo data;

    /**
     * Static, unlike the other nested types here, so it can be created without a DetailInfo
     * instance.
     */
    public static class AnswerListBean {

        public double score;
        public String studentSoundUrl;
        /**
         * Holds a list of standard sound URLs, while studentSoundUrl is a single string.
         */
        public List<String> standardSoundUrl;
        public String words;
        public String musicVideo;
        public String compositionVideo;
    }

    public class DetailInfo {
        /**
         * Starts as an empty ArrayList rather than null, so callers can add to it or loop over it
         * at once.
         */
        public List<SectionItemMap> localSectionItemMapList = new ArrayList<>();


        public int id;
        public int unit;
        public int level;
        public int courseLevelId;
        public int courseSectionId;
        public int courseId;
        public int courseDetailId;
        public int type;
        public int awardCnt;
        public int starsCnt;
        public int stuId;
        public double score;
        public int progress;
        public int status;
        public int rightCnt;
        /**
         * A Gson LinkedTreeMap of String to Object; with Gson's default handling, any JSON number
         * inside it comes out as a Double, not an int.
         */
        public LinkedTreeMap<String, Object> sectionItemMap;
        public int isDel;
        public String creator;
        public String updater;
        public int versions;
        public long createTime;
        public String attach;
        public int courseUnitId;
    }

    public class SectionItemMap {

        /**
         * Every numeric field is a double, which matches the Double values found in the raw
         * sectionItemMap, so values move across without a cast.
         */
        public double id;
        public double stuCourseSectionDetailId;
        public double rightCnt;
        public double isRight;
        public double totalCnt;
        public double type;
        public double createTime;
        public double isDel;
        public String creator;
        public String updater;
        public double versions;
        public double courseStudyExercisesId;
        public double exercisesType;
        public double index;
        public String attach;
        public double score;
        public double courseStudyExercisesDetailId;
        public List<AnswerListBean> answerList;
    }
}
