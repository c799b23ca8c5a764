/*
 * Holds a student's achievements in data, split into activityAchieve and personalAchieve lists of
 * the same AchieveBean shape.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class StuAchieveBean extends BaseBean{


    public StuAchieve data;

    public class StuAchieve{
        public ArrayList<AchieveBean> activityAchieve;
        public ArrayList<AchieveBean> personalAchieve;
    }

    public class AchieveBean{
        public String name;
        public String icon;
        public int currentLevel;
        public int levelCnt;
        public long id;
        public String beginTime;
        public String endTime;
        /**
         * isTimeLimit is an int flag; beginTime and endTime are unparsed strings.
         */
        public int isTimeLimit;
    }


}
