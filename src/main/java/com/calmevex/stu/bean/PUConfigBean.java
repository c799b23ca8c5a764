/*
 * Wraps a data object with three int counts: total, trail and residue.
 */
package com.calmevex.stu.bean;

/**
 * 功能：第一次课程配置
 */
public class PUConfigBean extends BaseBean {

    public PUConfig data;

    public class PUConfig {
        public int total;
        public int trail;
        public int residue;
    }
}
