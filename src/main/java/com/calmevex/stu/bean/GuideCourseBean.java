/*
 * Subclass of BaseBean that carries one PopupInfoBean as data, which is null until it is assigned.
 */
package com.calmevex.stu.bean;

public class GuideCourseBean extends BaseBean {
    public PopupInfoBean data;
}
