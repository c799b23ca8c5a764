/*
 * Response bean for one achievement. Its data holds the description, begin and end time strings,
 * current level and progress, and a list of per-level configs, each with its own threshold, award
 * points, gain count and obtained flag.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class AchieveInfoResultBean extends BaseBean {
    public Achieve data;

    public class Achieve {
        public long id;
        public String description;
        public String icon;
        public String name;
        public int isTimeLimit;
        public String endTime;
        public int isUse;
        public String beginTime;
        public long achieveId;
        public int currentLevel;
        public int currentProgress;
        public ArrayList<AchieveLevel> achieveConfigList;
        public int awardPoint;
    }

    public class AchieveLevel {
        public int isObtained;
        public String description;
        public int level;
        public int gainCnt;
        public String icon;
        public int awardPoint;
        public int threshold;
    }
}
