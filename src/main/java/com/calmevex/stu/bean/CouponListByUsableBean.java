package com.calmevex.stu.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券列表
 */
public class CouponListByUsableBean extends BaseBean implements Serializable{
    public ArrayList<CouponInfo> data;

    /**
     * Amounts are in fen, so a couponAmount of 500 means a 5.00 yuan discount. beginTime and
     * endTime are in seconds, not milliseconds.
     */
    public class CouponInfo implements Serializable{
        public long id;// 优惠券id,
        public long stuId;// 用户id,
        public int couponCourseType;// 优惠券课程类型 0-微信亲启课; 3-V课; 4-用户定制优惠券; 6-直播课; 10-打卡课程(不针对课程),
        public int couponChannelId;// 优惠券渠道id 2-老带新; 6-用户体验卡; 52-运营定制优惠券,
        public long couponAmount;// 优惠券减免金额(依据分为单位),
        public long couponConditionAmount;// 优惠券使用条件(依据分为单位),
        public String couponName;// 优惠券名称,
        public long beginTime;// 开始时间(时间戳单位为秒),
        public long endTime;// 截止时间(时间戳单位为秒),
        public int status;// 优惠券状态 0-待开始; 1-使用中 2-暂不可用; 3-过期; 4-已绑定; （本地新增）,
        public ArrayList<CouponCourseInfos> couponCourseInfos;

        public String couponDescription;  // 优惠券描述
        /**
         * Local display state only; the setter toggles whether the description is shown.
         */
        public boolean showDescription;   //本地修改加的字段

        public void setShowDescription(boolean showDescription) {
            this.showDescription = showDescription;
        }
    }

    /**
     * Also a Serializable inner class, so serializing one writes its enclosing bean as well.
     */
    public class CouponCourseInfos implements Serializable{
        public long id;// 课程id,
        public String cnName;// 课程中文名称,
        public String description;// 课程描述,
        public String enName;// 课程名称,
        public String shortName;// 课程短名称,
        public int level;// 课程等级,
    }
}
