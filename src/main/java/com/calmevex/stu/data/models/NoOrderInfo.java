/*
 * Pairs a list of lesson summaries with one drainage configuration.
 */
package com.calmevex.stu.data.models;

import com.calmevex.stu.bean.DrainageInfoBean;

import java.util.List;

public class NoOrderInfo {
    public List<NoOrderLessonInfo> list;
    public DrainageInfoBean drainageConfig;
}
