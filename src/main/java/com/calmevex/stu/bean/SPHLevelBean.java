/*
 * Same shape as PhonicsLevelBean but with SPHLevel entries. Its inner PhonicsLevelClass is a
 * separate class from the one in PhonicsLevelBean, so the two are not interchangeable.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：sph等级data bean
 */
public class SPHLevelBean extends BaseBean {

    public PhonicsLevelClass data;

    public class PhonicsLevelClass {
        public int curLevel;
        public ArrayList<SPHLevel> levels;
    }

    public class SPHLevel {
        public int level;
        public int curProgress;
        public int totalProgress;
        public int lockStatus;
        public int buyStatus;
    }
}
