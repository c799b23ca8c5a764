/*
 * Wraps one English and Chinese name pair; RandomInfo is static, so it needs no outer instance.
 */
package com.calmevex.stu.bean;

/**
 * 功能：随机英文名
 */
public class RandomResultBean extends BaseBean {

    public RandomInfo data;

    public static class RandomInfo {
        public String enName;
        public String cnName;
    }
}
