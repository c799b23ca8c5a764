package com.calmevex.stu.bean;

/**
 * The log-in response: the student and the access token.
 */
public class LoginBean extends BaseBean {

    public StudenInfo data;

    public static class StudenInfo {
        public long id;
        public String phone;
        public String cnName;
        public String enName;
        public int traceId;
        public String portrait;
        public int mvpCnt;
        public int awardCnt;
        public int hasLessonCnt;
        public String accessToken;
        /** 0 sends the student to complete the profile. */
        public int isCompleteInfo;
        public int firstCouponStatus;
        public int achievePointCnt;
        public String firstLoginTime;
        /** 1 for a new registration. */
        public int operate;
    }
}
