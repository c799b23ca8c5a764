/*
 * Wraps one invite status record: an int award status and three URL strings for the picture, the
 * referral and the app push.
 */
package com.calmevex.stu.bean;

public class InviteStatusResultBean extends BaseBean {

    public class InviteStatusBean {
        public int awardStatus;
        public String invitePictureUrl;
        public String mayReferralUrl;
        public String mayReferralAppPushUrl;
    }

    public InviteStatusBean data;
}
