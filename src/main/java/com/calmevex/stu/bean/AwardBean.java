/*
 * Response bean whose data carries a single award (trophy) count.
 */
package com.calmevex.stu.bean;

//奖杯
public class AwardBean extends BaseBean {
    public Award data;

    public class Award {
        public int awardCnt;
    }
}
