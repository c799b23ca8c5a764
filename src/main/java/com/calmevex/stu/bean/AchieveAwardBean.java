/*
 * Response bean holding a list of achievement awards, each with a name, icons, status, award type
 * and count, threshold and id.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class AchieveAwardBean extends BaseBean {
    public ArrayList<AchieveAward> data;

    public static class AchieveAward {
        public String name;
        public String pcIcon;
        public String mpIcon;
        public int status;
        public int awardType;
        public int awardCnt;
        public int threshold;
        public long achieveAwardId;
    }
}
