/*
 * Bundles the two lesson lists, one per lesson subtype, side by side.
 */
package com.calmevex.stu.data.models;

import java.util.List;

public class StuLessonWrapper {

    public List<StuLessonAbstract.SchLesson> classSch;// 连续班课表

    public List<StuLessonAbstract.StickLesson> stickClassSch;// 排课表
}
