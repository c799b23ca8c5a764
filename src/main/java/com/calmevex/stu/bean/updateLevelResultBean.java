/*
 * Holds the result of a level change: data carries a full student record, not only the level
 * fields, including profile, counts, status ints and an accessToken string.
 */
package com.calmevex.stu.bean;

/**
 * 修改难易度
 */
public class updateLevelResultBean extends BaseBean {
    /**
     * A non-static inner class, so a new updateLevel can only be built through an existing
     * updateLevelResultBean instance.
     */
    public class updateLevel{

        public long id;
        public long channelId;
        public String cnName;
        public String enName;
        public int level;
        public int levelStatus;
        public int sex;
        public int age;
        public String portrait;
        public String phone;
        public int hasLessonCnt;
        public int awardCnt;
        public int mvpCnt;
        public int refundLessonCnt;
        public String lastLoginTime;
        public int vip;
        public int status;
        public int isUse;
        public String creator;
        public String createTime;
        public String updater;
        public String birDate;
        public int isPt;
        public String deviceRemark;
        public int traceId;
        public int totalLessonCnt;
        public String accessToken;
        public int ptSmsReceipt;
        public int ptSmsCnt;
        /**
         * An int count held beside level and levelStatus; this code neither checks nor changes it.
         */
        public int residueLevelModifyCnt;
    }

    public updateLevelResultBean.updateLevel data;
}
