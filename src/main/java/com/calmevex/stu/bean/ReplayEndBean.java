/*
 * Wraps a single award count in its data object.
 */
package com.calmevex.stu.bean;

public class ReplayEndBean extends BaseBean {

    public ReplayAward data;

    public class ReplayAward {
        public int awardCnt;
    }
}
