package com.calmevex.stu.data.models;

/**
 * Only 0 and 100 are documented for remindLevel; other values have no stated meaning.
 */
public class PTRecommendLevel {

    /**
     * remindLevel : 0 0——不弹窗 100——弹窗
     */

    public int remindLevel;
}
