/*
 * Wraps one studenInfo account record and a separate int total. The record mixes profile strings,
 * an access token string, counters for awards, MVPs, achievements and lessons, and int flags such
 * as vip and privacy confirmation. None of the fields are checked or converted here.
 */
package com.calmevex.stu.bean;

public class GetTokenByPhoneAndSmsResultBean extends BaseBean {

    public class studenInfo {
        /** 用户名  */
        public String  enName;
        /** 用户id  */
        public long id;
        /** 是否付费用户 1：yes；0：no  */
        public int vip;
        /** 头像  */
        public String portrait;
        /** token  */
        public String accessToken;

        /**
         * The date and time fields are plain strings, so any code that needs them as dates must
         * parse them itself.
         */
        public String updater;
        public String birDate; // 出生年月
        public String createTime; // 建立时间
        public String lastLoginTime; // 最近登陆时间
        public String phone;
        public String creator;
        public int age;
        public int sex;
        public int channelId;
        public int level;
        public String cnName;
        public int awardCnt;
        public int status;
        public int mvpCnt;
        public int ptSmsReceipt;
        public int ptSmsCnt;
        public int isUse;
        public int traceId;
        public int isPt;
        public int achievePointCnt;
        public String deviceRemark;
        public int residueLevelModifyCnt;
        public int privacyPolicyConfirmed;   //是否确认了隐私协议
        /**
         * These three lesson counters sit side by side, and nothing here links them or checks that
         * they add up.
         */
        public int totalLessonCnt;
        public int hasLessonCnt;
        public int refundLessonCnt;
    }

    public studenInfo data;
    public int total;
}
