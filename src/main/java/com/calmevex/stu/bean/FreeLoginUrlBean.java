/*
 * Subclass of BaseBean whose only added field is one string, data, which is null until it is set.
 */
package com.calmevex.stu.bean;

public class FreeLoginUrlBean extends BaseBean {

    public String data;
}
