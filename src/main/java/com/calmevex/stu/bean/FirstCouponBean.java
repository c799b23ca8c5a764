package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * All nested types are non-static inner classes, so creating any of them by hand needs a
 * FirstCouponBean: bean.new Coupon().
 */
public class FirstCouponBean extends BaseBean {

    /**
     * success : true
     * errorCode :
     * message : null
     */

    public class FirstCoupon {
        public CoverUrl coverUrl;
        public ArrayList<Coupon> coupons;
    }

    public class CoverUrl {
        /**
         * phone :
         * pad :
         * windows :
         */

        public String phone;
        public String pad;
        public String windows;
    }

    public class Coupon {
        /**
         * stuId :
         * couponChannelId : 9
         * couponCourseType : 0
         * couponName : 首单满减券
         * couponDescription : 购买真人课(灵犬AI课)适用
         * couponAmount : 100
         * couponConditionAmount : 0
         * status : 1
         * id : 745675
         * beginTime : 1557467822000
         * couponCourseInfos : [{"attach":"","cnName":"固定主题课","enName":"FOUNDATION course","id":2,"description":"地道的美式口语、丰富的游戏环节有趣的主题故事，帮助你全面培养运用英语的能力。","shortName":"初级"},{"attach":"","cnName":"预科课程","enName":"PRE-K","id":7,"description":"English engagement to fuel the word potential of your child.","shortName":"预科"},{"attach":"","cnName":"Bibo课程","enName":"BIBO course","id":13,"description":"难度低，所需的口语表达不多，但能确保孩子对目标语的理解。孩子可以轻而易举掌握的英语，也让家长感受到分享乐趣。","shortName":"Bibo"},{"attach":"","cnName":"美语语言艺术课程","enName":"Malt Course","id":14,"description":null,"shortName":"美语"}]
         * couponCoverUrl :
         * endTime : 1562479822000
         */

        public long stuId;
        public long couponChannelId;
        public long couponCourseType;
        public String couponName;
        public String couponDescription;
        public long couponAmount;
        public long couponConditionAmount;
        public long status;
        public long id;
        /**
         * Must stay a long: sample values such as 1557467822000 are far above Integer.MAX_VALUE
         * (2147483647).
         */
        public long beginTime;
        public String couponCoverUrl;
        /**
         * The sample endTime minus beginTime is 5012000000, which is 58 days if counted in
         * milliseconds.
         */
        public long endTime;
        public ArrayList<CouponCourseInfo> couponCourseInfos;
    }

    public class CouponCourseInfo {
        /**
         * attach :
         * cnName : 固定主题课
         * enName : FOUNDATION course
         * id : 2
         * description : 地道的美式口语、丰富的游戏环节有趣的主题故事，帮助你全面培养运用英语的能力。
         * shortName : 初级
         */

        public String attach;
        public String cnName;
        public String enName;
        public long id;
        /**
         * May be null; one sample course info carries "description":null.
         */
        public String description;
        public String shortName;
    }

    public FirstCoupon data;
}
