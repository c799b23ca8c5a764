/*
 * Holds the user record returned by the token refresh call: id, names, portrait, phone, audit
 * times and names, use flag, last login time, the new accessToken, and coupon and achievement
 * fields.
 */
package com.calmevex.stu.bean;

/**
 * 功能：token刷新接口
 */
public class RefreshResultBean extends BaseBean {

    public RefreshData data;

    public class RefreshData {
        public long id;
        public String enName;
        public String cnName;
        public String portrait;
        public String phone;
        public String createTime;
        public String updateTime;
        public String creator;
        public String updater;
        public int isUse;
        public String lastLoginTime;
        public String accessToken;
        public int firstCouponStatus;         //-1:未领取优惠券，0:未购买nest，1:已购买nest
        public int achievePointCnt;           //领取了成就点奖励	 0:没领 大于0 领了多少
    }
}
