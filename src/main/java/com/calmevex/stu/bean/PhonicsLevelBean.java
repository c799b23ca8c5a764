/*
 * Wraps the current level and a list of PhonicsLevel entries, each with a level number, current
 * and total progress, and lock and buy status.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：phonic等级data bean
 */
public class PhonicsLevelBean extends BaseBean {

    public PhonicsLevelClass data;

    public class PhonicsLevelClass {
        public int curLevel;
        public ArrayList<PhonicsLevel> levels;
    }

    public class PhonicsLevel {
        public int level;
        public int curProgress;
        public int totalProgress;
        public int lockStatus;
        public int buyStatus;
    }
}
